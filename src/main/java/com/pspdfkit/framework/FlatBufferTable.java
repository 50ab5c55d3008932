/*
 * Provides the offset arithmetic that table readers use to pull fields out of a FlatBuffers byte
 * buffer. A subclass sets tablePosition and byteBuffer and then calls getFieldOffset with a vtable
 * slot to learn whether a field is present and where it lies relative to the table. It follows
 * references with getIndirectOffset, getString, the vector helpers or initTable; initTable points
 * another reader at a nested table in the same buffer. String decoding reuses a UTF-8 decoder and
 * a char buffer kept per thread, so threads never share them.
 */
package com.pspdfkit.framework;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.CharBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CoderResult;

/**
 * Base class for reading FlatBuffers tables.
 * The CharsetDecoder and CharBuffer used for reading strings are cached per thread.
 */
public class FlatBufferTable {
   private static final ThreadLocal<CharsetDecoder> decoderCache = new ThreadLocal<CharsetDecoder>() {
      @Override
      protected CharsetDecoder initialValue() {
         return Charset.forName("UTF-8").newDecoder();
      }
   };
   private static final ThreadLocal<CharBuffer> charBufferCache;
   protected int tablePosition;
   protected ByteBuffer byteBuffer;

   static {
      new ThreadLocal<Charset>() {
         @Override
         protected Charset initialValue() {
            return Charset.forName("UTF-8");
         }
      };
      charBufferCache = new ThreadLocal<>();
   }

   protected int getIndirectOffset(int offset) {
      // Stored offsets are relative to the position they are stored at, so adding that position
      // turns them into absolute buffer positions.
      return this.byteBuffer.getInt(offset) + offset;
   }

   protected int getFieldOffset(int vtableOffset) {
      // The table begins with a signed 32-bit offset back to its vtable, and the code subtracts it
      // from the table position. The vtable's first 16-bit value is its size in bytes. Slots at or
      // past that size belong to fields the buffer lacks, and they read as 0, meaning absent. For
      // example, an 8-byte vtable holds slots 4 and 6, so a request for slot 8 returns 0.
      int vtable = this.tablePosition;
      vtable -= this.byteBuffer.getInt(vtable);
      int fieldOffset;
      if(vtableOffset < this.byteBuffer.getShort(vtable)) {
         fieldOffset = this.byteBuffer.getShort(vtable + vtableOffset);
      } else {
         fieldOffset = 0;
      }

      return fieldOffset;
   }

   protected String getString(int offset) {
      CharsetDecoder decoder = decoderCache.get();
      decoder.reset();
      // offset points at a 32-bit reference to the string. The code follows it to a 32-bit length
      // prefix, and the UTF-8 bytes come right after that prefix.
      offset += this.byteBuffer.getInt(offset);
      // duplicate gives a separate position and limit, so the shared buffer's own state stays
      // untouched. The byte order is set to little-endian, the FlatBuffers layout, because a
      // duplicate does not keep the source's order.
      ByteBuffer source = this.byteBuffer.duplicate().order(ByteOrder.LITTLE_ENDIAN);
      int length = source.getInt(offset);
      int start = offset + 4;
      ((Buffer)source).position(start);
      ((Buffer)source).limit(start + length);
      // The capacity bound is the byte length times the decoder's maximum chars per byte. The
      // cached buffer is replaced only when it is too small, so each thread's buffer only grows.
      int maxChars = (int)((float)length * decoder.maxCharsPerByte());
      CharBuffer destination = charBufferCache.get();
      if(destination == null || destination.capacity() < maxChars) {
         destination = CharBuffer.allocate(maxChars);
         charBufferCache.set(destination);
      }

      ((Buffer)destination).clear();

      try {
         CoderResult result = decoder.decode(source, destination, true);
         // Underflow means all input was consumed. Overflow or malformed bytes are raised as a
         // CharacterCodingException and rethrown unchecked.
         if(!result.isUnderflow()) {
            result.throwException();
         }
      } catch (CharacterCodingException e) {
         throw new RuntimeException(e);
      }

      // flip limits the buffer to the chars just written, and the result is copied into a new
      // String, so the next call can reuse the cached buffer.
      return ((Buffer)destination).flip().toString();
   }

   protected int getVectorDataOffset(int offset) {
      offset += this.tablePosition;
      int vectorOffset = this.byteBuffer.getInt(offset);
      // Adding 4 skips the vector's 32-bit length prefix, so the result points at the first
      // element. For example, a field at absolute position 100 that holds 20 gives a vector start
      // of 120 and data at 124.
      return offset + vectorOffset + 4;
   }

   protected int getVectorLength(int offset) {
      offset += this.tablePosition;
      int vectorOffset = this.byteBuffer.getInt(offset);
      // The length is the 32-bit prefix found at the vector's start.
      int length = this.byteBuffer.getInt(vectorOffset + offset);
      return length;
   }

   protected FlatBufferTable initTable(FlatBufferTable flatBufferTable, int offset) {
      offset += this.tablePosition;
      // The nested reader shares this buffer, and its position is found by following the reference
      // stored in the field.
      flatBufferTable.tablePosition = offset + this.byteBuffer.getInt(offset);
      flatBufferTable.byteBuffer = this.byteBuffer;
      return flatBufferTable;
   }
}
