/*
 * A view onto a point stored as two floats in a ByteBuffer. Call init first to set the buffer and
 * offset. X is read at the offset and Y four bytes after it, in the buffer's byte order.
 */
package com.pspdfkit.framework;

import java.nio.ByteBuffer;

public final class NativePoint extends NativeStruct {
    public NativePoint init(int _i, ByteBuffer _bb) {
        offset = _i;
        this.buffer = _bb;
        return this;
    }

    public float getY() { return this.buffer.getFloat(offset + 4); }
    public float getX() { return this.buffer.getFloat(offset + 0); }
}
