/*
 * Reads the theme's list divider drawable and uses it to reserve space for dividers and paint them
 * in a RecyclerView laid out by a LinearLayoutManager. getItemOffsets opens a gap before every
 * item except the first: on top in vertical lists and on the left in horizontal ones. onDrawOver
 * paints the drawable over the children after they are drawn. Vertical lists also get a divider
 * across the bottom of the last attached child, or of the only one. When the theme has no divider,
 * both callbacks do nothing beyond the base class.
 */
package com.pspdfkit.framework;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Draws dividers between the items of a {@link RecyclerView}.
 */
public class DividerItemDecoration extends RecyclerView.ItemDecoration {
    private Drawable divider;

    public DividerItemDecoration(Context context, AttributeSet attrs) {
        // listDivider is the only attribute requested, so it sits at index 0. getDrawable returns
        // null when the theme defines none, and a null divider turns the decoration off.
        final TypedArray styledAttributes = context.obtainStyledAttributes(attrs, new int[]{ android.R.attr.listDivider });
        divider = styledAttributes.getDrawable(0);
        styledAttributes.recycle();
    }

    /**
     * Throws IllegalStateException for any other layout manager, including a missing one, because
     * orientation is only read from LinearLayoutManager. Both callbacks call this on every pass.
     */
    private int getOrientation(RecyclerView parent) {
        if (!(parent.getLayoutManager() instanceof LinearLayoutManager)) {
            throw new IllegalStateException("DividerItemDecoration can only be used with a LinearLayoutManager.");
        }
        final LinearLayoutManager linearLayoutManager = (LinearLayoutManager) parent.getLayoutManager();
        return linearLayoutManager.getOrientation();
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        if (divider == null) {
            return;
        }
        // Positions below 1 cover the first item (0) and views with no adapter position
        // (NO_POSITION, -1). Neither gets a gap.
        if (parent.getChildAdapterPosition(view) < 1) {
            return;
        }

        // For example, a divider 2 px high sets outRect.top to 2 for the second and later items,
        // which pushes each of them down by 2 px.
        if (getOrientation(parent) == LinearLayoutManager.VERTICAL) {
            outRect.top = divider.getIntrinsicHeight();
        } else {
            outRect.left = divider.getIntrinsicWidth();
        }
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        if (divider == null) {
            super.onDrawOver(c, parent, state);
            return;
        }
        if (getOrientation(parent) == LinearLayoutManager.VERTICAL) {
            // In vertical lists the divider spans the list's width inside its left and right
            // padding.
            int left = parent.getPaddingLeft();
            int right = parent.getWidth() - parent.getPaddingRight();
            final int childCount = parent.getChildCount();

            // If this list has only one item, draw a divider below it.
            if (childCount == 1) {
                // A lone child has no gap above it, so its divider is painted inside its own
                // bottom edge. With a bottom of 300 and a 2 px divider, the bounds run from 298 to
                // 300.
                View child = parent.getChildAt(0);

                // Draw divider below the view.
                int bottom = child.getBottom();
                int top = bottom - divider.getIntrinsicHeight();
                divider.setBounds(left, top, right, bottom);
                divider.draw(c);
            } else {
                // Starting at index 1 skips the first child, which has no gap above it.
                for (int i = 1; i < childCount; i++) {
                    View child = parent.getChildAt(i);

                    RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();

                    int divHeight = divider.getIntrinsicHeight();

                    // Draw divider above the view.
                    int top = child.getTop() - params.topMargin;
                    // For example, with a child top of 100, a top margin of 4 and a divider 2 px
                    // high, the bounds run from 96 to 98.
                    int bottom = top + divHeight;
                    divider.setBounds(left, top, right, bottom);
                    divider.draw(c);

                    // If this is the last element of the list also draw a divider below.
                    if (i == childCount - 1) {
                        // The last child's closing divider is painted inside its bottom edge, the
                        // same way as in the single-child case.
                        bottom = child.getBottom();
                        top = bottom - divHeight;
                        divider.setBounds(left, top, right, bottom);
                        divider.draw(c);
                    }
                }
            }
        } else {
            // Horizontal dividers span the padded height and are drawn only to the left of the
            // second and later children. No trailing divider is added.
            int top = parent.getPaddingTop();
            int bottom = parent.getHeight() - parent.getPaddingBottom();

            final int childCount = parent.getChildCount();
            for (int i = 1; i < childCount; i++) {
                View child = parent.getChildAt(i);
                RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();

                int dividerWidth = divider.getIntrinsicWidth();

                // Draw divider on the left side.
                int left = child.getLeft() - params.leftMargin;
                int right = left + dividerWidth;

                divider.setBounds(left, top, right, bottom);
                divider.draw(c);
            }
        }
    }
}
