/*
 * Reads and builds a one-field FlatBuffers table that holds a single string. init points the
 * reader at a table in a buffer. getValue reads vtable slot 4, which is field 0, and returns null
 * when that field is absent. addStringOffset wraps a string that was already written into such a
 * table and returns the table's offset.
 */
package com.pspdfkit.framework;

import com.google.flatbuffers.FlatBufferBuilder;

import java.nio.ByteBuffer;

public final class StringTable extends FlatBufferTable {
   public StringTable init(int tablePosition, ByteBuffer byteBuffer) {
      this.tablePosition = tablePosition;
      this.byteBuffer = byteBuffer;
      return this;
   }

   public String getValue() {
      int fieldOffset = this.getFieldOffset(4);
      String value;
      if(fieldOffset != 0) {
         value = this.getString(fieldOffset + this.tablePosition);
      } else {
         value = null;
      }

      return value;
   }

   public static int addStringOffset(FlatBufferBuilder flatBufferBuilder, int valueOffset) {
      flatBufferBuilder.startObject(1);
      flatBufferBuilder.addOffset(0, valueOffset, 0);
      return flatBufferBuilder.endObject();
   }
}
