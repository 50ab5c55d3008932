/*
 * Header label built on TextView; the constructors only forward to it, and a single override
 * removes its touch behaviour.
 */
package com.ixtazo.twpublishing.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.TextView;

/**
 * Header text button that ignores touch events.
 */
public class DSHeaderTextButton extends TextView {

    public DSHeaderTextButton(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public DSHeaderTextButton(final Context context) {
        super(context);
    }

    public DSHeaderTextButton(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean onTouchEvent(final MotionEvent event) {
        // Skipping TextView's own handling means click listeners never fire from touches and no
        // pressed state shows; the event goes back to the parent.
        return false;
    }
}
