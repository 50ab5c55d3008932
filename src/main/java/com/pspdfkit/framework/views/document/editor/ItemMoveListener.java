/*
 * Receives the selection, move and clear callbacks that PageTouchCallback forwards from an
 * ItemTouchHelper drag.
 */
package com.pspdfkit.framework.views.document.editor;

import androidx.recyclerview.widget.RecyclerView;

public interface ItemMoveListener {
    void onItemClear(RecyclerView.ViewHolder viewHolder);

    void onItemMove(RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target);

    void onItemSelected(RecyclerView.ViewHolder viewHolder);
}
