/*
 * Reads three fields from a flat buffer table: a count, a payload vector table and a label. A zero
 * field offset counts as an absent field, giving 0 or null.
 */
package com.pspdfkit.framework;

public final class SerializedTable extends FlatBufferTable {
    public VectorTable getPayload() {
        final VectorTable tmp = new VectorTable();
        final int offset = getFieldOffset(6);
        return offset != 0 ? tmp.init(getIndirectOffset(offset + tablePosition), byteBuffer) : null;
    }

    public String getLabel() {
        final int offset = getFieldOffset(8);
        return offset != 0 ? getString(offset + tablePosition) : null;
    }

    public int getCount() {
        final int offset = getFieldOffset(4);
        return offset != 0 ? byteBuffer.getInt(offset + tablePosition) : 0;
    }
}
