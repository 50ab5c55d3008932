/*
 * Holds two mutable int positions, one moved from and one to.
 */
package com.pspdfkit.framework.views.document.editor;

public class DragPositions {
    public int fromPosition;
    public int toPosition;
}
