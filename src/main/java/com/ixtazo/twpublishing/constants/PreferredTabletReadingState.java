/*
 * Tablet reading layouts, double-page or single-page, with ordinals in declaration order.
 */
package com.ixtazo.twpublishing.constants;

public enum PreferredTabletReadingState {
    DOUBLE_PAGE,
    SINGLE_PAGE;
}
