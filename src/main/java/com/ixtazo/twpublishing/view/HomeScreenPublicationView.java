/*
 * Publication tile that loads its cover either from a local file with Picasso or from a URL with
 * AQuery, and reveals its content and title once the image arrives. Both init overloads hide the
 * title and content first, set the title text and the badge and supplement icons at once, and
 * leave the reveal to the asynchronous image callback. Clicks go to the content layout.
 */
package com.ixtazo.twpublishing.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.callback.BitmapAjaxCallback;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.ixtazo.twpublishing.R;

import java.io.File;

public class HomeScreenPublicationView extends RelativeLayout {

    TextView mTextView;
    ImageView mBadgeImage;
    View mContentLayout;
    ImageView mSupplementImage;
    ImageView mPublicationImage;

    public HomeScreenPublicationView(Context context) {
        this(context, null);
    }

    public HomeScreenPublicationView(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public HomeScreenPublicationView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        LayoutInflater.from(context).inflate(R.layout.item_homescreen_publication, this);

        mTextView = (TextView) findViewById(R.id.text);
        mContentLayout = findViewById(R.id.layout_content);
        mBadgeImage = (ImageView) findViewById(R.id.image_badge);
        mSupplementImage = (ImageView) findViewById(R.id.image_supplement);
        mPublicationImage = (ImageView) findViewById(R.id.image_publication);
    }

    public void init(File file, String title, boolean hasBadge, boolean hasSupplement) {

        // Content and title stay hidden until Picasso reports a successful load.
        mTextView.setVisibility(GONE);
        mContentLayout.setVisibility(GONE);

        // The file is loaded without resizing, and success shows the content and title together.
        Picasso.with(getContext())
                .load(file)
                .into(mPublicationImage, new Callback() {
                    @Override
                    public void onSuccess() {
                        mContentLayout.setVisibility(View.VISIBLE);
                        mTextView.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onError() {

                    }
                });
        mTextView.setText(title);
        mBadgeImage.setVisibility(hasBadge ? View.VISIBLE : View.GONE);
        mSupplementImage.setVisibility(hasSupplement ? View.VISIBLE : View.GONE);
    }

    public void init(String url, String title, boolean hasBadge, boolean hasSupplement) {
        mTextView.setVisibility(GONE);
        mContentLayout.setVisibility(GONE);
        final int width = mPublicationImage.getLayoutParams().width;
        AQuery aQuery = new AQuery(mPublicationImage.getContext());
        // Caching in memory and on file, with no downsampling or fallback. The callback sets the
        // bitmap itself and then shows the content and title.
        aQuery.id(mPublicationImage).image(url, true, true, 0, 0, new BitmapAjaxCallback() {
            @Override
            public void callback(String url, ImageView iv, Bitmap bm, AjaxStatus status) {
                iv.setImageBitmap(bm);
                mContentLayout.setVisibility(View.VISIBLE);
                mTextView.setVisibility(View.VISIBLE);
            }
        });
        mTextView.setText(title);
        // A null or one-character title hides the text right away, e.g. "A" stays hidden while an
        // empty title does not; the image callback later shows the text view in every case.
        boolean text = !(title == null || (title != null && title.length() == 1));
        mTextView.setVisibility(text ? View.VISIBLE : View.GONE);
        mBadgeImage.setVisibility(hasBadge ? View.VISIBLE : View.GONE);
        mSupplementImage.setVisibility(hasSupplement ? View.VISIBLE : View.GONE);
    }

    @Override
    public void setOnClickListener(OnClickListener l) {
        // The listener goes on the content layout, which stays hidden until the image loads.
        mContentLayout.setOnClickListener(l);

    }
}
