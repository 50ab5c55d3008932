/*
 * Shows one supplement: its name, a thumbnail loaded from a URL derived from the publication, and
 * a button whose text, icon and red label show whether the publication is downloaded, read and
 * optional. setPublication stores the publication and refreshes these views. setOnAction wires a
 * Runnable to the button, or to the whole view when the inflated layout has no button. The icon,
 * red label and button lookups are null-checked, while the title, image and button text are
 * assumed present in whichever layout was inflated.
 */
package com.ixtazo.twpublishing.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.ixtazo.twpublishing.R;
import com.ixtazo.twpublishing.api.TWAppManager;
import com.ixtazo.twpublishing.dao.ContentPackagePublication;
import com.ixtazo.twpublishing.helper.PublicationHelper;
import com.ixtazo.twpublishing.utils.Typefaces;

/**
 *
 * RelativeLayout showing the thumbnail and the name of a supplement with a download/read button
 * To use the view, call
 * - setPublication
 * - setOnAction
 */
public class TWSupplementsView extends RelativeLayout {

    private static final String TAG = "TWSupplementsView";
    private ContentPackagePublication publication;
    private Context mContext;

    public TWSupplementsView(Context pContext, boolean replica) {
        super(pContext);
        mContext = pContext;
        LayoutInflater inflater = LayoutInflater.from(pContext);
        if (replica) {
            // The attribute-based constructors always use the non-replica layout.
            inflater.inflate(R.layout.layout_supplement_replica, this, true);
        } else {
            inflater.inflate(R.layout.layout_supplement, this, true);
        }
    }

    public TWSupplementsView(Context pContext, AttributeSet attrs) {
        super(pContext, attrs);
        mContext = pContext;
        LayoutInflater inflater = LayoutInflater.from(pContext);
        inflater.inflate(R.layout.layout_supplement, this);
    }

    public TWSupplementsView(Context pContext, AttributeSet attrs, int defStyle) {
        super(pContext, attrs, defStyle);
        mContext = pContext;
        LayoutInflater inflater = LayoutInflater.from(pContext);
        inflater.inflate(R.layout.layout_supplement, this, true);
    }

    /**
     * Null until setPublication has been called.
     */
    public ContentPackagePublication getPublication() {
        return publication;
    }

    public void setPublication(ContentPackagePublication pPublication) {
        publication = pPublication;

        TextView mTitle = (TextView) findViewById(R.id.txtSupplementName);
        mTitle.setTypeface(Typefaces.get(this.getContext(), this.getContext().getString(R.string.suppl_name_font)));
        mTitle.setText(publication.getPublicationName());

        String url = PublicationHelper.getThumbnailUrlForPublication(publication, mContext);

        ImageView mImageView = (ImageView) findViewById(R.id.imgSupplement);
        AQuery aq = new AQuery(mContext);
        // The two true flags ask AQuery to keep the bitmap in its memory and file caches.
        aq.id(mImageView).image(url, true, true);


        TextView buttonText = (TextView) findViewById(R.id.btnSupplementDownloadText);
        ImageView buttonIcon = (ImageView) findViewById(R.id.btnSupplementDownloadIcon);
        ImageView redLabel = (ImageView) findViewById(R.id.txtSupplementNameRedLabel);

        // Downloaded supplements show a read button and never the icon or the red label.
        if (publication.getDownloaded()) {
            buttonText.setText(R.string.read);
            if (buttonIcon != null) {
                // Resource 0 clears the background before the icon is hidden.
                buttonIcon.setBackgroundResource(0);
                buttonIcon.setVisibility(View.GONE);
            }
            if (redLabel != null) {
                redLabel.setVisibility(View.GONE);
            }
        } else {
            buttonText.setText(R.string.download);

            if (buttonIcon != null) {
                if (TWAppManager.getDownloadIconWhite(mContext)) {
                    buttonIcon.setBackgroundResource(R.drawable.download_icon_cell_white);
                } else {
                    buttonIcon.setBackgroundResource(R.drawable.download_icon_cell_dark);
                }
                buttonIcon.setVisibility(View.VISIBLE);
            }

            // For a supplement not yet downloaded, this option shows the red label unless it is
            // read; without the option, the label also stays hidden for optional supplements.
            // Example: an optional, unread supplement shows the label only when the option is on.
            if (TWAppManager.isSupplementBadgeCountsOptionalSupplementToo(mContext)) {
                if (redLabel != null && publication.getRead()) {
                    redLabel.setVisibility(View.GONE);
                } else if (redLabel != null) {
                    redLabel.setVisibility(View.VISIBLE);
                }
            } else {
                if (redLabel != null && (publication.getOptional() || publication.getRead())) {
                    redLabel.setVisibility(View.GONE);
                } else if (redLabel != null) {
                    redLabel.setVisibility(View.VISIBLE);
                }
            }
        }

    }


    /**
     * The action must be non-null because it is run on each click; a second call replaces the
     * earlier listener on the same target.
     */
    public void setOnAction(final Runnable action) {
        OnClickListener listener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                action.run();
            }
        };

        View downloadBtn = findViewById(R.id.btnSupplementDownload);
        if (downloadBtn != null) {
            downloadBtn.setOnClickListener(listener);
        } else {
            this.setOnClickListener(listener);
        }
    }



    /**
     * Requires a RelativeLayout with id supplementLayout in the inflated layout; otherwise the
     * cast or the call fails.
     */
    public void setHidden() {
        RelativeLayout v = (RelativeLayout) findViewById(R.id.supplementLayout);
        v.setVisibility(View.GONE);
    }
}
