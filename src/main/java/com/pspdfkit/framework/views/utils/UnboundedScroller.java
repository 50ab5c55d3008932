/*
 * Adds a fling to Android's Scroller whose position is never clamped on either axis.
 */
package com.pspdfkit.framework.views.utils;

import android.content.Context;
import android.widget.Scroller;

public class UnboundedScroller extends Scroller {
    public UnboundedScroller(Context context) {
        super(context);
    }

    public void flingUnbounded(int startX, int startY, int initialVelocityX, int initialVelocityY) {
        // Full int bounds leave velocity and friction alone to end the fling.
        super.fling(startX, startY, initialVelocityX, initialVelocityY, Integer.MIN_VALUE, Integer.MAX_VALUE, Integer.MIN_VALUE, Integer.MAX_VALUE);
    }
}
