/*
 * Reads one annotation-properties record in place from a FlatBuffers buffer, and offers static
 * builder helpers that write the vectors it reads. wrap fixes the table position from the root
 * offset. Every getter then asks getFieldOffset for the field's vtable entry and, when it is
 * present, reads at tablePosition plus that entry or follows it to a vector, string, struct or
 * subtable. Nested accessors are positioned inside the same wrapped buffer. Several getters share
 * a slot, with a length method giving the bound for an indexed one.
 */
package com.pspdfkit.framework;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Read-only accessor over a FlatBuffers table in a little-endian buffer; each getter looks up a
 * vtable slot and returns the type's default (0, false or null) when the field is absent.
 */
public final class AnnotationPropertiesTable extends FlatBufferTable {
    /**
     * The root offset is read at the buffer's current position without moving it, so the caller
     * must position the buffer first; for example, position 16 holding root offset 24 puts the
     * table at 40.
     */
    public static AnnotationPropertiesTable wrap(ByteBuffer byteBuffer) {
        AnnotationPropertiesTable result = new AnnotationPropertiesTable();
        // FlatBuffers data is little-endian, so the buffer's byte order is changed here; this also
        // affects every other reader of the same buffer.
        byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
        // The first int at the current position is the root offset, relative to that position,
        // pointing at the table start.
        int offset = byteBuffer.getInt(byteBuffer.position());
        result.tablePosition = byteBuffer.position() + offset;
        result.byteBuffer = byteBuffer;
        return result;
    }

    /**
     * Vtable offset 8 is slot 2, since slots start at offset 4 and are 2 bytes apart.
     */
    public int getId() {
        int o = this.getFieldOffset(8);
        // A zero slot offset means the field was not written, so the schema default 0 is returned
        // instead of reading the buffer.
        return o != 0 ? this.byteBuffer.getInt(o + this.tablePosition) : 0;
    }

    /**
     * The value is read as a full 8-byte long, and an absent date reads as 0L, the same as a
     * stored zero.
     */
    public long getDate() {
        int o = this.getFieldOffset(100);
        return o != 0 ? this.byteBuffer.getLong(o + this.tablePosition) : 0L;
    }

    /**
     * A new accessor is allocated on every call, even when the field is absent and null is
     * returned.
     */
    public ByteBufferTable getFooter() {
        ByteBufferTable obj = new ByteBufferTable();
        int o = this.getFieldOffset(32);
        // Struct fields are stored inline, so the struct starts directly at the field position
        // with no indirection.
        return o != 0 ? obj.init(o + this.tablePosition, this.byteBuffer) : null;
    }

    /**
     * getItemCount reads the same slot 20, and the builder helper addInt starts a vector with the
     * same 32-byte stride, so reader and writer must change together.
     */
    public NativeQuad getFloatItem(int j) {
        NativeQuad obj = new NativeQuad();
        int o = this.getFieldOffset(20);
        // Inline struct vector: elements are 32 bytes apart, so index 2 starts 64 bytes after the
        // vector data. The index is not bounds-checked against getItemCount().
        return o != 0 ? obj.init(this.getVectorDataOffset(o) + j * 32, this.byteBuffer) : null;
    }

    public int getStyle() {
        int o = this.getFieldOffset(48);
        // Returns the length of the vector at slot 48, the same vector getIntAt reads, not a
        // scalar value.
        return o != 0 ? this.getVectorLength(o) : 0;
    }

    /**
     * The RectBounds is positioned at the field itself, inside this table's inline data, just like
     * getHeader at slot offset 16.
     */
    public RectBounds getLayout() {
        RectBounds obj = new RectBounds();
        int o = this.getFieldOffset(18);
        return o != 0 ? obj.init(o + this.tablePosition, this.byteBuffer) : null;
    }

    public int getIntAt(int j) {
        int o = this.getFieldOffset(48);
        // Elements are 4 bytes wide; j is not checked against getStyle(), so out-of-range indices
        // read unrelated bytes or throw.
        return o != 0 ? this.byteBuffer.getInt(this.getVectorDataOffset(o) + j * 4) : 0;
    }

    /**
     * Java shorts are signed, so stored values above 32767 come back negative.
     */
    public short getShortField() {
        int o = this.getFieldOffset(134);
        return o != 0 ? this.byteBuffer.getShort(o + this.tablePosition) : 0;
    }

    public ByteBufferTable getNested() {
        ByteBufferTable obj = new ByteBufferTable();
        int o = this.getFieldOffset(34);
        return o != 0 ? obj.init(o + this.tablePosition, this.byteBuffer) : null;
    }

    /**
     * String fields hold an offset rather than the text, so getString gets the field's absolute
     * position; an absent note gives null, which differs from a stored empty string.
     */
    public String getNote() {
        int o = this.getFieldOffset(120);
        return o != 0 ? this.getString(o + this.tablePosition) : null;
    }

    public RectBounds getHeader() {
        RectBounds obj = new RectBounds();
        int o = this.getFieldOffset(16);
        return o != 0 ? obj.init(o + this.tablePosition, this.byteBuffer) : null;
    }

    public float getFloatValue() {
        int o = this.getFieldOffset(54);
        return o != 0 ? this.byteBuffer.getFloat(o + this.tablePosition) : 0.0F;
    }

    public short getMode() {
        int o = this.getFieldOffset(50);
        return o != 0 ? this.byteBuffer.getShort(o + this.tablePosition) : 0;
    }

    public String getPath() {
        int o = this.getFieldOffset(84);
        return o != 0 ? this.getString(o + this.tablePosition) : null;
    }

    /**
     * Slot offset 138 is slot 67, one of the highest used, so it must stay within the 70 slots
     * that startTable reserves.
     */
    public ByteBufferTable getOrigin() {
        ByteBufferTable obj = new ByteBufferTable();
        int o = this.getFieldOffset(138);
        return o != 0 ? obj.init(o + this.tablePosition, this.byteBuffer) : null;
    }

    public ByteBufferTable getSize() {
        ByteBufferTable obj = new ByteBufferTable();
        int o = this.getFieldOffset(36);
        return o != 0 ? obj.init(o + this.tablePosition, this.byteBuffer) : null;
    }

    public String getCreator() {
        int o = this.getFieldOffset(92);
        return o != 0 ? this.getString(o + this.tablePosition) : null;
    }

    public String getKeywords() {
        int o = this.getFieldOffset(90);
        return o != 0 ? this.getString(o + this.tablePosition) : null;
    }

    public boolean isHidden() {
        int o = this.getFieldOffset(110);
        // Booleans are stored as one byte; any non-zero value counts as true and an absent field
        // reads as false.
        return o != 0 && this.byteBuffer.get(o + this.tablePosition) != 0;
    }

    /**
     * Slot offset 6 is slot 1, directly after getLevel's slot 0.
     */
    public int getVersion() {
        int o = this.getFieldOffset(6);
        return o != 0 ? this.byteBuffer.getInt(o + this.tablePosition) : 0;
    }

    public long getLongField() {
        int o = this.getFieldOffset(10);
        return o != 0 ? this.byteBuffer.getLong(o + this.tablePosition) : 0L;
    }

    /**
     * Elements are 8-byte inline structs, so element 3 starts 24 bytes into the vector data;
     * getPageCount reads the same slot 22 and gives the bound for j, and addOffset starts a vector
     * with this stride.
     */
    public NativePointF getShortItem(int j) {
        NativePointF obj = new NativePointF();
        int o = this.getFieldOffset(22);
        return o != 0 ? obj.init(this.getVectorDataOffset(o) + j * 8, this.byteBuffer) : null;
    }

    public String getFormat() {
        int o = this.getFieldOffset(102);
        return o != 0 ? this.getString(o + this.tablePosition) : null;
    }

    /**
     * getCount reads the same slot 24 and gives the element count, and createOffsetVector builds
     * this kind of 4-byte offset vector.
     */
    public NativeInkLine getItem(int j) {
        NativeInkLine obj = new NativeInkLine();
        int o = this.getFieldOffset(24);
        // Table vector: each 4-byte slot holds a relative offset that is followed to reach the
        // element table.
        return o != 0 ? obj.init(this.getIndirectOffset(this.getVectorDataOffset(o) + j * 4), this.byteBuffer) : null;
    }

    public static int createIntVector(FlatBufferBuilder builder, int[] data) {
        // Elements are pushed in reverse because the builder writes back to front, which leaves
        // data[0] first in the finished vector.
        builder.startVector(4, data.length, 4);

        for(int i = data.length - 1; i >= 0; --i) {
            builder.addInt(data[i]);
        }

        // endVector returns the vector's offset inside the builder, which is then stored in a
        // table field.
        return builder.endVector();
    }

    public short getDepth() {
        int o = this.getFieldOffset(46);
        return o != 0 ? this.byteBuffer.getShort(o + this.tablePosition) : 0;
    }

    public short getShortValue() {
        int o = this.getFieldOffset(52);
        return o != 0 ? this.byteBuffer.getShort(o + this.tablePosition) : 0;
    }

    public String getTitle() {
        int o = this.getFieldOffset(94);
        return o != 0 ? this.getString(o + this.tablePosition) : null;
    }

    public NativeInsets getMatrix() {
        NativeInsets obj = new NativeInsets();
        int o = this.getFieldOffset(72);
        return o != 0 ? obj.init(o + this.tablePosition, this.byteBuffer) : null;
    }

    public static void addInt(FlatBufferBuilder builder, int x) {
        // Despite the name, this only starts a vector of 32-byte elements; the caller must add x
        // elements and end the vector.
        builder.startVector(32, x, 4);
    }

    public String getSubject() {
        int o = this.getFieldOffset(86);
        return o != 0 ? this.getString(o + this.tablePosition) : null;
    }

    public String getAuthor() {
        int o = this.getFieldOffset(140);
        return o != 0 ? this.getString(o + this.tablePosition) : null;
    }

    /**
     * Slot offset 4 is the first slot, slot 0.
     */
    public short getLevel() {
        int o = this.getFieldOffset(4);
        return o != 0 ? this.byteBuffer.getShort(o + this.tablePosition) : 0;
    }

    public StringTable getIndex() {
        StringTable obj = new StringTable();
        int o = this.getFieldOffset(14);
        // A subtable field stores an offset, so it is dereferenced before init, unlike inline
        // struct fields.
        return o != 0 ? obj.init(this.getIndirectOffset(o + this.tablePosition), this.byteBuffer) : null;
    }

    public static void startTable(FlatBufferBuilder builder) {
        // Reserves 70 vtable slots; slot offsets up to 142 map to slots 0 to 69, so this must grow
        // if a higher slot is added.
        builder.startTable(70);
    }

    /**
     * This is the number of 32-byte elements that getFloatItem reads, and it is 0 both for an
     * absent vector and for an empty one.
     */
    public int getItemCount() {
        int o = this.getFieldOffset(20);
        return o != 0 ? this.getVectorLength(o) : 0;
    }

    /**
     * Java bytes are signed, so stored values 128 to 255 read as -128 to -1.
     */
    public byte getAlign() {
        int o = this.getFieldOffset(108);
        return o != 0 ? this.byteBuffer.get(o + this.tablePosition) : 0;
    }

    /**
     * Uses the same layout as createIntVector: 4-byte elements with 4-byte alignment, written last
     * to first.
     */
    public static int createIntVector2(FlatBufferBuilder builder, int[] data) {
        builder.startVector(4, data.length, 4);

        for(int i = data.length - 1; i >= 0; --i) {
            builder.addInt(data[i]);
        }

        return builder.endVector();
    }

    /**
     * Gives the element count of the slot 28 table vector that getEntry reads, so j there must
     * stay below it.
     */
    public int getRotation() {
        int o = this.getFieldOffset(28);
        return o != 0 ? this.getVectorLength(o) : 0;
    }

    public int getCount() {
        int o = this.getFieldOffset(24);
        return o != 0 ? this.getVectorLength(o) : 0;
    }

    public float getAlpha() {
        int o = this.getFieldOffset(62);
        return o != 0 ? this.byteBuffer.getFloat(o + this.tablePosition) : 0.0F;
    }

    public String getLocale() {
        int o = this.getFieldOffset(78);
        return o != 0 ? this.getString(o + this.tablePosition) : null;
    }

    public ByteBufferTable getPadding() {
        ByteBufferTable obj = new ByteBufferTable();
        int o = this.getFieldOffset(40);
        return o != 0 ? obj.init(o + this.tablePosition, this.byteBuffer) : null;
    }

    public boolean isLocked() {
        int o = this.getFieldOffset(142);
        return o != 0 && this.byteBuffer.get(o + this.tablePosition) != 0;
    }

    /**
     * Gives the element count of the 2-byte vector at slot 74 that getShortAt reads; for example,
     * 3 means valid indices 0 to 2.
     */
    public int getFlags() {
        int o = this.getFieldOffset(74);
        return o != 0 ? this.getVectorLength(o) : 0;
    }

    public short getShortAt(int j) {
        int o = this.getFieldOffset(74);
        // Elements are 2 bytes wide, so index j is read at byte offset j * 2.
        return o != 0 ? this.byteBuffer.getShort(this.getVectorDataOffset(o) + j * 2) : 0;
    }

    public int getWidth() {
        int o = this.getFieldOffset(126);
        return o != 0 ? this.byteBuffer.getInt(o + this.tablePosition) : 0;
    }

    public String getProducer() {
        int o = this.getFieldOffset(88);
        return o != 0 ? this.getString(o + this.tablePosition) : null;
    }

    public int getRevision() {
        int o = this.getFieldOffset(132);
        return o != 0 ? this.byteBuffer.getInt(o + this.tablePosition) : 0;
    }

    public String getLabel() {
        int o = this.getFieldOffset(122);
        return o != 0 ? this.getString(o + this.tablePosition) : null;
    }

    public int getLeft() {
        int o = this.getFieldOffset(116);
        return o != 0 ? this.byteBuffer.getInt(o + this.tablePosition) : 0;
    }

    public boolean isEnabled() {
        int o = this.getFieldOffset(106);
        return o != 0 && this.byteBuffer.get(o + this.tablePosition) != 0;
    }

    public int getRight() {
        int o = this.getFieldOffset(118);
        return o != 0 ? this.byteBuffer.getInt(o + this.tablePosition) : 0;
    }

    public int getPageCount() {
        int o = this.getFieldOffset(22);
        return o != 0 ? this.getVectorLength(o) : 0;
    }

    /**
     * Reaches the subtable at slot 26 through its stored offset, like getIndex, and returns null
     * when it is absent.
     */
    public NativeSubTable getSubTable() {
        NativeSubTable obj = new NativeSubTable();
        int o = this.getFieldOffset(26);
        return o != 0 ? obj.init(this.getIndirectOffset(o + this.tablePosition), this.byteBuffer) : null;
    }

    /**
     * Each element is reached through its own stored offset, so element 2's offset sits 8 bytes
     * into the vector data.
     */
    public NativeAnnotationAction getEntry(int j) {
        NativeAnnotationAction obj = new NativeAnnotationAction();
        int o = this.getFieldOffset(28);
        return o != 0 ? obj.init(this.getIndirectOffset(this.getVectorDataOffset(o) + j * 4), this.byteBuffer) : null;
    }

    public int getTop() {
        int o = this.getFieldOffset(114);
        return o != 0 ? this.byteBuffer.getInt(o + this.tablePosition) : 0;
    }

    public byte getKind() {
        int o = this.getFieldOffset(66);
        return o != 0 ? this.byteBuffer.get(o + this.tablePosition) : 0;
    }

    public static void addOffset(FlatBufferBuilder builder, int offset) {
        // Starts a vector of 8-byte elements; the caller adds the elements and ends the vector.
        builder.startVector(8, offset, 4);
    }

    public float getScale() {
        int o = this.getFieldOffset(42);
        return o != 0 ? this.byteBuffer.getFloat(o + this.tablePosition) : 0.0F;
    }

    public int getBottom() {
        int o = this.getFieldOffset(112);
        return o != 0 ? this.byteBuffer.getInt(o + this.tablePosition) : 0;
    }

    public int getHeight() {
        int o = this.getFieldOffset(124);
        return o != 0 ? this.byteBuffer.getInt(o + this.tablePosition) : 0;
    }

    public NativeDate getClip() {
        NativeDate obj = new NativeDate();
        int o = this.getFieldOffset(96);
        return o != 0 ? obj.init(o + this.tablePosition, this.byteBuffer) : null;
    }

    public NativeBorderWidth getExtent() {
        NativeBorderWidth obj = new NativeBorderWidth();
        int o = this.getFieldOffset(44);
        return o != 0 ? obj.init(o + this.tablePosition, this.byteBuffer) : null;
    }

    public String getSourceName() {
        int o = this.getFieldOffset(130);
        return o != 0 ? this.getString(o + this.tablePosition) : null;
    }

    /**
     * Writes 2-byte elements with 2-byte alignment, the layout getShortAt reads, and the reverse
     * loop keeps data[0] at index 0.
     */
    public static int createShortVector(FlatBufferBuilder builder, short[] data) {
        builder.startVector(2, data.length, 2);

        for(int i = data.length - 1; i >= 0; --i) {
            builder.addShort(data[i]);
        }

        return builder.endVector();
    }

    public String getColor() {
        int o = this.getFieldOffset(60);
        return o != 0 ? this.getString(o + this.tablePosition) : null;
    }

    /**
     * Builds a vector of table offsets like the ones getItem and getEntry follow, so each entry
     * must be an offset already returned by the same builder.
     */
    public static int createOffsetVector(FlatBufferBuilder builder, int[] data) {
        builder.startVector(4, data.length, 4);

        for(int i = data.length - 1; i >= 0; --i) {
            // addOffset stores each offset relative to its own position, so entries must be added
            // in reverse order as in the other helpers.
            builder.addOffset(data[i]);
        }

        return builder.endVector();
    }

    public String getDescription() {
        int o = this.getFieldOffset(30);
        return o != 0 ? this.getString(o + this.tablePosition) : null;
    }

    public String getName() {
        int o = this.getFieldOffset(12);
        return o != 0 ? this.getString(o + this.tablePosition) : null;
    }

    /**
     * An inline NativeDate at slot offset 98, next to getClip at 96; both are null when absent.
     */
    public NativeDate getBounds() {
        NativeDate obj = new NativeDate();
        int o = this.getFieldOffset(98);
        return o != 0 ? obj.init(o + this.tablePosition, this.byteBuffer) : null;
    }
}
