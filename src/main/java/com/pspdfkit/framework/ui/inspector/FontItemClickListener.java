/*
 * Handles a tap on a font row. It reports the font to the adapter's selection listener, moves the
 * checkmark from the previously selected row to the tapped one, and then records the tapped font
 * as the adapter's selection.
 */
package com.pspdfkit.framework.ui.inspector;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.pspdfkit.ui.fonts.Font;

final class FontItemClickListener implements View.OnClickListener {
    @NonNull final FontListAdapter adapter;
    @NonNull final Font font;
    @NonNull final FontListAdapter.FontViewHolder holder;

    FontItemClickListener(@NonNull FontListAdapter adapter, @NonNull Font font, @NonNull FontListAdapter.FontViewHolder holder) {
        this.adapter = adapter;
        this.font = font;
        this.holder = holder;
    }

    @Override public final void onClick(View v) {
        FontListAdapter.getOnFontSelectedListener(adapter).onFontSelected(font);

        // Change the checkmark from the old to the new position.
        final int oldPosition = FontListAdapter.getFonts(adapter).indexOf(FontListAdapter.getSelectedFont(adapter));
        // oldPosition is read from the selection before setSelectedFont replaces it below.
        // Reordering those steps would make the old and new positions the same.
        final RecyclerView.ViewHolder oldHolderGeneric = FontListAdapter.getRecyclerView(adapter).findViewHolderForAdapterPosition(oldPosition);
        // A holder exists for the old position only while that row is bound, and the instanceof
        // check also rejects other holder types. Otherwise the row is refreshed through
        // notifyItemChanged.
        final FontListAdapter.FontViewHolder oldHolder = oldHolderGeneric instanceof FontListAdapter.FontViewHolder ? (FontListAdapter.FontViewHolder) oldHolderGeneric : null;
        if (oldHolder != null) {
            oldHolder.getCheckmark().setVisibility(View.INVISIBLE);
        } else {
            // The old item has no bound view holder, so just rebind it.
            adapter.notifyItemChanged(oldPosition);
        }

        // Update to the new status.
        FontListAdapter.setSelectedFont(adapter, font);
        // The clicked row's own holder is updated directly, so its checkmark shows without waiting
        // for a rebind.
        holder.getCheckmark().setVisibility(View.VISIBLE);
    }
}
