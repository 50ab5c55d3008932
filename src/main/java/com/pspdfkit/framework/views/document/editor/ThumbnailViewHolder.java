/*
 * Wires one page thumbnail cell to click, long-click and drag handling, and treats its item view
 * as a ThumbnailPageView. A tap on a selected cell toggles it in the shared
 * PageSelectionController and reports the change. A tap or long press on an unselected cell
 * reports its adapter position to the optional grid listener. Drag start and stop adjust
 * elevation, notify the listener and set the controller's dragging flag.
 */
package com.pspdfkit.framework.views.document.editor;

import android.graphics.Bitmap;
import android.os.Build;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.PdfViewHolderBindDirtyReporter;

import io.reactivex.disposables.Disposable;

public class ThumbnailViewHolder extends PdfViewHolderBindDirtyReporter implements View.OnClickListener, View.OnLongClickListener {
    @Nullable
    public Bitmap thumbnail;
    public Disposable thumbnailDisposable;
    @Nullable
    private final ThumbnailGridRecyclerView.ThumbnailGridListener listener;
    private boolean selected = false;
    @NonNull
    private final PageSelectionController selectionController;

    public ThumbnailViewHolder(View view, @Nullable ThumbnailGridRecyclerView.ThumbnailGridListener listener, @NonNull PageSelectionController selectionController) {
        super(view);
        this.listener = listener;
        this.selectionController = selectionController;
        view.setOnClickListener(this);
        view.setOnLongClickListener(this);
    }

    public void setSelected(boolean selected) {
        // The view is updated only on a real change, so calling setSelected(true) twice sets the
        // selected state once.
        boolean changed = this.selected != selected;
        this.selected = selected;
        if (changed) {
            if (selected) {
                ((ThumbnailPageView) this.itemView).setSelectedState(true);
            } else {
                ((ThumbnailPageView) this.itemView).setSelectedState(false);
            }
        }
    }

    public void startDragging() {
        // Elevation exists from API 21; the +6 here and the -6 in stopDragging cancel out only
        // when every start is matched by exactly one stop.
        if (Build.VERSION.SDK_INT >= 21) {
            View view = this.itemView;
            view.setElevation(view.getElevation() + 6.0f);
        }
        ((ThumbnailPageView) this.itemView).onDragStarted();
        ThumbnailGridRecyclerView.ThumbnailGridListener listener = this.listener;
        if (listener != null) {
            listener.onStartDraggingPages();
        }
        // The shared controller is told about the drag after the view and listener, and
        // stopDragging clears the flag in the same order.
        this.selectionController.setDragging(true);
    }

    public void stopDragging() {
        if (Build.VERSION.SDK_INT >= 21) {
            View view = this.itemView;
            view.setElevation(view.getElevation() - 6.0f);
        }
        ((ThumbnailPageView) this.itemView).onDragStopped();
        ThumbnailGridRecyclerView.ThumbnailGridListener listener = this.listener;
        if (listener != null) {
            listener.onStopDraggingPages();
        }
        this.selectionController.setDragging(false);
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View view) {
        // A tap on an already selected cell changes the selection instead of reporting
        // onPageClick.
        if (this.selected) {
            this.selectionController.toggleSelection(this);
            ThumbnailGridRecyclerView.ThumbnailGridListener listener = this.listener;
            if (listener != null) {
                listener.onPageSelectionStateChanged();
            }
        } else if (this.listener != null) {
            this.listener.onPageClick(getAdapterPosition());
        }
    }

    @Override // android.view.View.OnLongClickListener
    public boolean onLongClick(View view) {
        // Long-pressing a selected cell reports nothing, because that press is handled by the drag
        // started through ItemTouchHelper.
        if (!this.selected && this.listener != null) {
            this.listener.onPageLongClick(getAdapterPosition());
        }
        // Returning true consumes the long press even when nothing is reported, so no click
        // follows it.
        return true;
    }

    @Override // androidx.recyclerview.widget.PdfViewHolderBindDirtyReporter
    protected void onViewHolderBindDirty() {
        // Each bind that marks this holder dirty hands it to the controller's refreshSelection, so
        // a reused holder is brought in line with the current selection.
        this.selectionController.refreshSelection(this);
    }

    public ThumbnailPageView getPageView() {
        return (ThumbnailPageView) this.itemView;
    }
}
