/*
 * Purchase outcomes plus an int lookup; any out-of-range number, e.g. 3 or -1, yields CANCELED.
 */
package com.ixtazo.twpublishing.constants;

public enum PurchaseState {
    PURCHASED, CANCELED, REFUNDED;

    public static PurchaseState valueOf(int ordinal) {
        final PurchaseState[] values = PurchaseState.values();
        return (ordinal >= 0 && ordinal < values.length ? values[ordinal] : CANCELED);
    }
}
