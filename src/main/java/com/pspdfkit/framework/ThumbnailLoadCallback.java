/*
 * Finishes one asynchronous thumbnail load for an adapter position. On success it sets the
 * drawable on the holder's page view only if the view's tag still holds that position, and it
 * always notifies the adapter.
 */
package com.pspdfkit.framework;

import com.pspdfkit.framework.views.document.editor.ThumbnailViewHolder;

class ThumbnailLoadCallback extends ThumbnailCallback {
    final ThumbnailAdapter adapter;
    final int position;

    final ThumbnailViewHolder thumbnailView;

    ThumbnailLoadCallback(ThumbnailAdapter thumbnailAdapter, ThumbnailViewHolder thumbnailViewHolder, int i) {
        this.adapter = thumbnailAdapter;
        this.thumbnailView = thumbnailViewHolder;
        this.position = i;
    }

    @Override
    public void onSuccess(Object o) {
        ThumbnailDrawable thumbnailDrawable = (ThumbnailDrawable) o;
        // Only apply the thumbnail if the view still shows the same position.
        if (((Integer) this.thumbnailView.getPageView().getTag()).intValue() == this.position) {
            this.thumbnailView.getPageView().setThumbnailDrawable(thumbnailDrawable);
        }
        // The adapter is notified even when the result was discarded because the view now shows
        // another position.
        this.adapter.onThumbnailLoaded();
    }
}
