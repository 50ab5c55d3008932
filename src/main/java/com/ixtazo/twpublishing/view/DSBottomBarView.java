/*
 * Image view that keeps its place and size in the layout but shows no image content. The
 * background is still painted by View.draw before onDraw runs.
 */
package com.ixtazo.twpublishing.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * An ImageView that draws nothing and ignores touch events.
 */
public class DSBottomBarView extends ImageView {

    public DSBottomBarView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
    }

    public DSBottomBarView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public DSBottomBarView(final Context context) {
        super(context);
    }

    @Override
    public void onDraw(Canvas canvas) {
    }

    @Override
    public boolean onTouchEvent(final MotionEvent event) {
        // The event is left unconsumed, so the parent can offer it to other views under the touch
        // or handle it itself.
        return false;
    }
}
