/*
 * Single news tile that inflates its own layout and, through init, fills it with a remotely loaded
 * image, a formatted time, a tag and a title. The title view is made visible from the image
 * callback, and clicks go to the inner content layout instead of the tile itself.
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
import com.ixtazo.twpublishing.R;

import java.text.SimpleDateFormat;
import java.util.Date;

public class HomeScreenNewsView extends RelativeLayout {

    TextView mTextView;
    TextView mDateTextView;
    TextView mTagTextView;
    View mContentLayout;
    ImageView mPublicationImage;

    public HomeScreenNewsView(Context context) {
        this(context, null);
    }

    public HomeScreenNewsView(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public HomeScreenNewsView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // With this view as the root, the inflated views are attached directly as children, so the
        // findViewById calls below search them.
        LayoutInflater.from(context).inflate(R.layout.item_homescreen_news, this);

        mTextView = (TextView) findViewById(R.id.text);
        mDateTextView = (TextView) findViewById(R.id.date);
        mTagTextView = (TextView) findViewById(R.id.tag);
        mContentLayout = findViewById(R.id.layout_content);
        mPublicationImage = (ImageView) findViewById(R.id.image_publication);
    }

    public void init(String url, Date date, String screenTitle, String tag) {
        mContentLayout.setVisibility(View.VISIBLE);
        AQuery aQuery = new AQuery(mPublicationImage.getContext());
        // Memory and file caching are on, 0 target width means no downsampling and 0 means no
        // fallback image. With a callback supplied, the callback sets the bitmap itself and also
        // reveals the title.
        aQuery.id(mPublicationImage).image(url, true, true, 0, 0, new BitmapAjaxCallback() {
            @Override
            public void callback(String url, ImageView iv, Bitmap bitmap, AjaxStatus status) {
                iv.setImageBitmap(bitmap);
                mTextView.setVisibility(View.VISIBLE);
            }
        });

        // Time shows as hours, a literal h, then minutes, e.g. 14h05; a null date leaves the text
        // blank.
        SimpleDateFormat sdf = new SimpleDateFormat("HH'h'mm");
        String dateText = date != null ? sdf.format(date) : "";

        mDateTextView.setText(dateText);
        mTagTextView.setText(tag);
        mTextView.setText(screenTitle);
    }

    @Override
    public void setOnClickListener(OnClickListener listener) {
        mContentLayout.setOnClickListener(listener);
    }
}
