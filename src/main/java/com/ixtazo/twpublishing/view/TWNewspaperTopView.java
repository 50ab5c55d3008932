/*
 * Rebuilds a horizontal row of views from a content package each time updateWithContentPackage is
 * called. The first view is a label with the package name or its formatted publication date. If
 * the app option allows, a fixed text, a logo image and the region name from preferences follow.
 */
package com.ixtazo.twpublishing.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixtazo.twpublishing.R;
import com.ixtazo.twpublishing.api.TWAppManager;
import com.ixtazo.twpublishing.dao.ContentPackage;
import com.ixtazo.twpublishing.helper.ContentPackageHelper;
import com.ixtazo.twpublishing.utils.TWPreferencesHelper;

/**
 * Top view showing the label of a content package and, optionally, the region
 */
public class TWNewspaperTopView extends LinearLayout {

    private static final String TAG = "TWNewspaperTopView";
    private final Context mContext;

    public TWNewspaperTopView(Context pContext) {
        super(pContext);
        mContext = pContext;
    }

    public TWNewspaperTopView(Context pContext, AttributeSet attrs) {
        super(pContext, attrs);
        mContext = pContext;
    }

    public TWNewspaperTopView(Context pContext, AttributeSet attrs, int defStyle) {
        super(pContext, attrs, defStyle);
        mContext = pContext;
    }

    public void updateWithContentPackage(ContentPackage cp) {
        // Clearing first keeps repeated updates from stacking rows of labels.
        this.removeAllViews();

        this.setOrientation(HORIZONTAL);

        // One LayoutParams instance is shared by every child, so each gets the same 10-pixel left
        // margin, and changing it later affects all of them.
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.setMargins(10, 0, 0, 0);

        TextView mPublicationdate = new TextView(mContext);
        mPublicationdate.setBackgroundColor(android.R.color.transparent);
        mPublicationdate.setLayoutParams(params);
        mPublicationdate.setTextColor(getResources().getColor(android.R.color.black));
        // The size is in scaled pixels, the unit setTextSize(float) uses.
        mPublicationdate.setTextSize(15);
        // With the name option the package name must be non-null, since it is uppercased directly;
        // otherwise ContentPackageHelper formats the date, which is then uppercased.
        if(TWAppManager.useNameAsLabel(mContext)){
            mPublicationdate.setText(cp.getContentPackageName().toUpperCase());
        }else {
            mPublicationdate.setText(ContentPackageHelper.getFormattedPubicationDate(mContext, cp.getContentPackagePublicationDate(), false).toUpperCase());
        }
        addView(mPublicationdate);

        // Children are added in display order, so the logo sits between the two text labels.
        if(TWAppManager.showRegionAfterFirstStartup(mContext)) {


            TextView mRegion1 = new TextView(mContext);
            mRegion1.setBackgroundColor(android.R.color.transparent);
            mRegion1.setLayoutParams(params);
            mRegion1.setTextColor(getResources().getColor(android.R.color.holo_red_dark));
            mRegion1.setTextSize(15);
            mRegion1.setText("www.newspaper.example");
            addView(mRegion1);

            ImageView mImageView = new ImageView(mContext);
            mImageView.setImageDrawable(mContext.getResources().getDrawable(R.drawable.article_logo));
            mImageView.setLayoutParams(params);
            mImageView.setBackgroundColor(android.R.color.transparent);
            addView(mImageView);

            TextView mRegion2 = new TextView(mContext);
            mRegion2.setBackgroundColor(android.R.color.transparent);
            mRegion2.setLayoutParams(params);
            mRegion2.setTextColor(getResources().getColor(android.R.color.black));
            mRegion2.setTextSize(15);
            // The region name comes from stored preferences, not from the content package.
            mRegion2.setText(TWPreferencesHelper.getRegioName(mContext));
            addView(mRegion2);
        }
    }

}
