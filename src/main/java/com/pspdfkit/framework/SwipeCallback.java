/*
 * Drives RecyclerView drag and swipe for a ReorderableAdapter. When enabled, items can be
 * long-press dragged up or down and swiped left, and moves and swipes are forwarded to the adapter
 * as moveItem and removeItem. A left swipe paints an optional background colour and icon behind
 * the row. The last action state seen while drawing is kept for callers to read.
 */
package com.pspdfkit.framework;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.pspdfkit.framework.utilities.ViewUtils;

public class SwipeCallback extends ItemTouchHelper.Callback {
    private Drawable icon;
    private Paint background;
    private boolean swipeEnabled = false;
    private int actionState = ItemTouchHelper.ACTION_STATE_IDLE;
    private final SwipeListener listener;

    /**
     * The background and the icon are both optional, and neither is drawn until this is called.
     */
    public void setSwipeBackground(int color, Drawable icon) {
        this.icon = icon;
        this.background = new Paint();
        this.background.setColor(color);
        this.background.setStyle(Paint.Style.FILL);
    }

    public SwipeCallback(SwipeListener listener) {
        this.listener = listener;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // Dragging is allowed vertically and swiping only to the left; when disabled, zero flags
        // block both.
        return swipeEnabled ? makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN, ItemTouchHelper.LEFT) : makeMovementFlags(0, 0);
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        return swipeEnabled;
    }

    @Override
    public boolean isLongPressDragEnabled() {
        return swipeEnabled;
    }

    @Override
    public void onChildDraw(
            Canvas c,
            RecyclerView recyclerView,
            RecyclerView.ViewHolder viewHolder,
            float dX,
            float dY,
            int actionState,
            boolean isCurrentlyActive) {
        // This is stored on every draw, so getActionState reflects the most recent frame rather
        // than only the start of a gesture.
        this.actionState = actionState;
        // Only leftward offsets on swipeable rows get the backdrop; drags and other holders go
        // straight to the default drawing.
        if (dX < 0 && viewHolder instanceof ReorderableAdapter.SwipeViewHolder) {
            RecyclerView.ViewHolder swipeViewHolder = (ReorderableAdapter.SwipeViewHolder) viewHolder;

            if (background != null) {
                c.drawRect(
                        swipeViewHolder.itemView.getLeft(),
                        swipeViewHolder.itemView.getTop(),
                        swipeViewHolder.itemView.getRight(),
                        swipeViewHolder.itemView.getBottom(),
                        background);
            }

            if (icon != null) {
                int top = swipeViewHolder.itemView.getTop();
                int centeredTop = top + swipeViewHolder.itemView.getHeight() / 2;
                int margin = ViewUtils.dipToPx(recyclerView.getContext(), 8);

                // The icon keeps its intrinsic size, right-aligned with an 8 dp margin and centred
                // vertically. For a 48 px row at top 100 and a 24 px icon, it spans 112 to 136.
                icon.setBounds(
                        swipeViewHolder.itemView.getRight()
                                - icon.getIntrinsicWidth()
                                - margin,
                        centeredTop - icon.getIntrinsicHeight() / 2,
                        swipeViewHolder.itemView.getRight() - margin,
                        centeredTop + icon.getIntrinsicHeight() / 2);
                icon.draw(c);
            }
        }
        super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
        ((ReorderableAdapter) listener).moveItem(source.getAdapterPosition(), target.getAdapterPosition());
        // Returning true tells ItemTouchHelper the move was accepted, so dragging continues from
        // the new position.
        return true;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        ((ReorderableAdapter) listener).removeItem(viewHolder.getAdapterPosition());
    }

    public void setSwipeEnabled(boolean swipeEnabled) {
        this.swipeEnabled = swipeEnabled;
    }

    public int getActionState() {
        return actionState;
    }

    public interface SwipeListener {
    }
}
