/*
 * Paints a filled rectangle over the empty band that opens between rows while the item animator
 * slides neighbours after a swipe removal. Nothing is drawn until a fill color has been set, and
 * only while the owner reports an active swipe and the animator is running. Rows shifted up
 * (negative translationY) and rows shifted down are located, and the gap runs from the shifted
 * bottom of the upward row to the shifted top of the downward row.
 */
package com.pspdfkit.framework;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

/**
 * ItemDecoration implementation that fills the gaps left when RecyclerView's ItemAnimator's animation is running
 * during swipe-to-delete interaction.
 */
public class AnimationGapDecoration extends RecyclerView.ItemDecoration {

    private Paint paint;
    private final SwipeCallback owner;

    public AnimationGapDecoration(SwipeCallback owner) {
        this.owner = owner;
    }

    /**
     * Each call replaces the paint; before the first call onDraw returns without drawing.
     */
    public void setFillColor(int color) {
        this.paint = new Paint();
        paint.setColor(color);
        paint.setStyle(Paint.Style.FILL);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        if (paint == null || owner.getActionState() != ItemTouchHelper.ACTION_STATE_SWIPE || !parent.getItemAnimator().isRunning()) {
            return;
        }

        int childCount = parent.getLayoutManager().getChildCount();
        View prevItem = null;
        View postItem = null;
        int top = 0, bottom = 0, right;
        right = parent.getWidth();

        for (int i = 0; i < childCount; i++) {
            View viewToCheck = parent.getLayoutManager().getChildAt(i);
            // prevItem ends up as the last child moved up, because later matches overwrite it,
            // while postItem keeps the first child moved down.
            if (viewToCheck.getTranslationY() < 0) {
                prevItem = viewToCheck;
            } else if (viewToCheck.getTranslationY() > 0 && postItem == null) {
                postItem = viewToCheck;
            }
        }

        if(prevItem != null && postItem != null) {
            top = prevItem.getBottom() + (int) prevItem.getTranslationY();
            bottom = postItem.getTop() + (int) postItem.getTranslationY();
        }else if(prevItem != null) {
            top = prevItem.getBottom() +  (int) prevItem.getTranslationY();
            bottom = prevItem.getBottom();
        }else if(postItem != null) {
            top = postItem.getTop();
            bottom = postItem.getTop() + (int) postItem.getTranslationY();
        }

        // If no child is translated, top and bottom stay 0 and the rectangle is empty.
        c.drawRect(0, top, right, bottom, paint);

    }
}
