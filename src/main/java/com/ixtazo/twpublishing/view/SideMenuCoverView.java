/*
 * Builds a vertical cover tile by inflating layout_menu_cover into itself, then fills it through
 * init with the title text, a cover image loaded by Picasso, and the visibility of the mark and
 * the badge.
 */
package com.ixtazo.twpublishing.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.ixtazo.twpublishing.R;

/**
 * One cover in a side menu strip (editions, supplements, special editions): the cover image with
 * its title below, a download mark and a badge.
 */
public class SideMenuCoverView extends LinearLayout {

    private final ImageView mCoverImage;
    private final ImageView mDownloadImage;
    private final TextView mBadgeTextView;
    private final TextView mTitleTextView;

    public SideMenuCoverView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        // Six density-independent pixels are converted to pixels and truncated by the cast, e.g.
        // density 1.5 gives 9 and density 2.75 gives 16.
        int padding = (int) (6 * context.getResources().getDisplayMetrics().density);
        setPadding(padding, padding, padding, padding);

        // Inflating with this as root attaches the layout's children to this view, and the
        // findViewById lookups below rely on that.
        LayoutInflater.from(context).inflate(R.layout.layout_menu_cover, this);

        mCoverImage = (ImageView) findViewById(R.id.image_cover);
        mDownloadImage = (ImageView) findViewById(R.id.check);
        mBadgeTextView = (TextView) findViewById(R.id.badge);
        mTitleTextView = (TextView) findViewById(R.id.text);
    }

    /**
     * @param title      shown under the cover
     * @param coverUrl   a file:// or http(s) address of the cover image
     * @param marked     shows the download mark (not downloaded or not read yet)
     * @param showBadge  shows the badge of an unread supplement
     */
    public void init(String title, String coverUrl, boolean marked, boolean showBadge) {
        mTitleTextView.setText(title);
        // A null coverUrl leaves whatever image the view already shows; otherwise Picasso loads
        // the image asynchronously into the image view.
        if (coverUrl != null) {
            Picasso.with(getContext()).load(coverUrl).into(mCoverImage);
        }
        // GONE also drops the view from layout, so a hidden mark or badge takes no space.
        mDownloadImage.setVisibility(marked ? View.VISIBLE : View.GONE);
        mBadgeTextView.setVisibility(showBadge ? View.VISIBLE : View.GONE);
    }
}
