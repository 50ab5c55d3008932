/*
 * Reads an unsigned 32-bit value from a ByteBuffer at the position set by init, which must be
 * called first.
 */
package com.pspdfkit.framework;

import java.nio.ByteBuffer;

public final class ByteBufferTable extends ByteBufferTableBase {

    public ByteBufferTable init(int _i, ByteBuffer _bb) { bb_pos = _i; bb = _bb; return this; }
    /**
     * The mask widens the signed int without sign extension, so -1 reads as 4294967295.
     */
    public long getUnsignedInt() { return bb.getInt(bb_pos + 0) & 0xFFFFFFFFL; }
}
