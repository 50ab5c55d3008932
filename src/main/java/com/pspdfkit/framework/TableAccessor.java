/*
 * Reads two optional fields of a FlatBuffers table, a nested table and a string, each returned as
 * null when absent.
 */
package com.pspdfkit.framework;

public final class TableAccessor extends FlatBufferTable {
    public VectorTable getNestedTable() {
        VectorTable obj = new VectorTable();
        int o = this.__offset(4);
        return o != 0 ? obj.__init(this.__indirect(o + this.bb_pos), this.bb) : null;
    }

    public String getStringField() {
        int o = this.__offset(6);
        return o != 0 ? this.__string(o + this.bb_pos) : null;
    }
}
