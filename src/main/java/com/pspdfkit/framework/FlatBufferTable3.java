/*
 * Reads a table that holds a vector of table offsets in field slot 4 and an unsigned 32-bit value
 * in slot 6, and writes such offset vectors through a builder. Absent fields read as 0, or as null
 * for elements.
 */
package com.pspdfkit.framework;

public final class FlatBufferTable3 extends FlatBufferTable {
    public int getTypeId() {
        int fieldOffset = offset(4);
        if (fieldOffset != 0) {
            // Returns the element count of the vector in slot 4.
            return vectorLength(fieldOffset);
        }
        return 0;
    }

    public long getUnsignedValue() {
        int fieldOffset = offset(6);
        if (fieldOffset != 0) {
            // The mask turns the stored signed int into its unsigned value, e.g. -1 reads as
            // 4294967295.
            return this.byteBuffer.getInt(fieldOffset + this.tablePosition) & 4294967295L;
        }
        return 0L;
    }

    public VectorTable getElement(int i) {
        VectorTable vectorTable = new VectorTable();
        int fieldOffset = offset(4);
        if (fieldOffset == 0) {
            return null;
        }
        // Each element is a 4-byte offset, so element i sits i*4 bytes past the vector start and
        // is followed to its table.
        return vectorTable.assign(indirectOffset((i * 4) + vectorDataOffset(fieldOffset)), this.byteBuffer);
    }

    public static int createOffsetVector(FlatBufferBuilder flatBufferBuilder, int[] offsets) {
        flatBufferBuilder.startVector(4, offsets.length, 4);
        // Offsets go in last to first, the order a back-to-front FlatBuffers builder needs to
        // store them in array order.
        for (int length = offsets.length - 1; length >= 0; length--) {
            flatBufferBuilder.addOffset(offsets[length]);
        }
        return flatBufferBuilder.endVector();
    }
}
