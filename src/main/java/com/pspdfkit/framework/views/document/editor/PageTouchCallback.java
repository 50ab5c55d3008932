/*
 * Lets an ItemTouchHelper reorder RecyclerView items by long-press drag with swiping turned off,
 * and relays each drag phase to an ItemMoveListener. A selection with a nonzero action state
 * reports onItemSelected, each accepted move reports onItemMove, and clearView reports onItemClear
 * after the base class has reset the view.
 */
package com.pspdfkit.framework.views.document.editor;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

public class PageTouchCallback extends ItemTouchHelper.Callback {
    @NonNull
    private final ItemMoveListener listener;

    public PageTouchCallback(@NonNull ItemMoveListener itemMoveListener) {
        this.listener = itemMoveListener;
    }

    @Override // androidx.recyclerview.widget.ItemTouchHelper.Callback
    public void onSelectedChanged(@Nullable RecyclerView.ViewHolder viewHolder, int actionState) {
        // Action state 0 is ItemTouchHelper.ACTION_STATE_IDLE, where the holder can be null, so
        // only an active drag is reported as a selection.
        if (actionState != 0) {
            this.listener.onItemSelected(viewHolder);
        }
        super.onSelectedChanged(viewHolder, actionState);
    }

    @Override // androidx.recyclerview.widget.ItemTouchHelper.Callback
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        super.clearView(recyclerView, viewHolder);
        this.listener.onItemClear(viewHolder);
    }

    @Override // androidx.recyclerview.widget.ItemTouchHelper.Callback
    public boolean isLongPressDragEnabled() {
        return true;
    }

    @Override // androidx.recyclerview.widget.ItemTouchHelper.Callback
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
    }

    @Override // androidx.recyclerview.widget.ItemTouchHelper.Callback
    public boolean isItemViewSwipeEnabled() {
        return false;
    }

    @Override // androidx.recyclerview.widget.ItemTouchHelper.Callback
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // Drag flags 15 are UP, DOWN, LEFT and RIGHT combined (1|2|4|8), so an item can move in
        // any grid direction, and swipe flags are 0.
        return makeMovementFlags(15, 0);
    }

    @Override // androidx.recyclerview.widget.ItemTouchHelper.Callback
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        // Returning false for a target of another view type tells ItemTouchHelper the move did not
        // happen, so items never swap across view types.
        if (viewHolder.getItemViewType() != target.getItemViewType()) {
            return false;
        }
        this.listener.onItemMove(viewHolder, target);
        return true;
    }
}
