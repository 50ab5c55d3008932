/*
 * onCreate reads the image list and display settings, builds the caption, caption-toggle and close
 * controls, and opens the pager at the requested index. ImagePagerAdapter makes one ImageView per
 * page, fills it through loadImage from the source the intent extras name, and gives it its own
 * pinch detector. Page changes update the caption through showCaption, which reads the same
 * mImages list the adapter pages through.
 */
package com.ixtazo.twpublishing.ui;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.androidquery.AQuery;
import com.ixtazo.twpublishing.R;
import com.ixtazo.twpublishing.api.TWAppManager;
import com.ixtazo.twpublishing.api.model.TWContentItem;
import com.ixtazo.twpublishing.helper.ContentPackageHelper;

import java.io.File;
import java.util.ArrayList;

/**
 * Shows the images of an article or enrichment full screen, one page each, with their caption;
 * a pinch zooms an image up to the configured scale.
 * Extras: "images" (ArrayList of TWContentItem), "open_index", and where the images are:
 * "from_pdf" (a file path or, for online images, a url), "from_nightedition" (the item's file
 * name), otherwise the nextgen package of "contentpackage_id".
 */
public class TWImageViewerActivity extends Activity {

    /**
     * Never null after onCreate; a missing extra becomes an empty list, which leaves the pager
     * empty.
     */
    private ArrayList<TWContentItem> mImages;
    private ViewPager mViewPager;
    private TextView mCaption;
    /**
     * Upper limit for the pinch scale; the lower limit is 1, the unzoomed size.
     */
    private float mMaxZoomScale;

    @Override
    @SuppressWarnings("unchecked")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.image_viewer_layout);

        if (TWAppManager.hasCustomImageDisplayOrientation(this)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        }
        mMaxZoomScale = TWAppManager.getImageViewerMaxZoomScale(this);
        // The unchecked cast relies on the sender having put an ArrayList of TWContentItem under
        // "images".
        mImages = (ArrayList<TWContentItem>) getIntent().getSerializableExtra("images");
        if (mImages == null) {
            mImages = new ArrayList<>();
        }

        mCaption = (TextView) findViewById(R.id.imageViewerCaption);
        if (TWAppManager.centerImageViewerCaption(this)) {
            mCaption.setGravity(Gravity.CENTER_HORIZONTAL);
        }
        if (!TWAppManager.showFullImageViewerCaption(this)) {
            // Unless full captions are configured, a long caption stops after three lines with an
            // ellipsis.
            mCaption.setMaxLines(3);
            mCaption.setEllipsize(TextUtils.TruncateAt.END);
        }

        // The button is hidden unless configured; when shown, each tap hides or shows the caption.
        View captionButton = findViewById(R.id.imageViewerCaptionButton);
        captionButton.setVisibility(TWAppManager.hasImageViewerCaptionButton(this) ? View.VISIBLE : View.GONE);
        captionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mCaption.setVisibility(mCaption.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
            }
        });
        findViewById(R.id.imageViewerClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mViewPager = (ViewPager) findViewById(R.id.imageViewerPager);
        mViewPager.setAdapter(new ImagePagerAdapter());
        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showCaption(position);
            }
        });
        // Defaults to the first image when the extra is missing.
        int openIndex = getIntent().getIntExtra("open_index", 0);
        mViewPager.setCurrentItem(openIndex);
        // getCurrentItem gives the index the pager settled on, which can differ from openIndex
        // when that index lies outside the list.
        showCaption(mViewPager.getCurrentItem());
    }

    private void showCaption(int position) {
        // A position past the end of the list, or an item without text, gives an empty caption.
        String text = position < mImages.size() ? mImages.get(position).getHtmlText() : null;
        mCaption.setText(text != null ? Html.fromHtml(text) : "");
    }

    /**
     * Shows the image of the item in the view.
     */
    private void loadImage(TWContentItem item, ImageView imageView) {
        AQuery aq = new AQuery(imageView);
        // Sources are checked in this order, so "from_nightedition" wins when both flags are set.
        if (getIntent().getBooleanExtra("from_nightedition", false)) {
            // A target width of 0 loads the file without downscaling.
            aq.image(new File(item.getFileName()), 0);
        } else if (getIntent().getBooleanExtra("from_pdf", false)) {
            if (item.isOnlineImage()) {
                // Online images load from their url with memory and file caching; offline ones
                // load from their local path.
                aq.image(item.getContentItemUrl(), true, true);
            } else {
                aq.image(new File(item.getContentItemPath()), 0);
            }
        } else {
            // the nextgen package keeps its images as images/<content item id>.jpg
            File folder = ContentPackageHelper.unzipFilePathForContentPackageID(getIntent().getLongExtra("contentpackage_id", 0),
                    this, TWAppManager.isNightEdition(this));
            // The folder depends on "contentpackage_id", 0 when missing, and on whether the app
            // shows the night edition.
            aq.image(new File(folder, "images/" + item.getContentItemId() + ".jpg"), 0);
        }
    }

    /**
     * Views are created and destroyed as the pager needs them; each page's view is also its key
     * object, which is why isViewFromObject compares identity.
     */
    private class ImagePagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return mImages.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // FIT_CENTER shows the whole image at scale 1, and zooming starts from there.
            final ImageView imageView = new ImageView(container.getContext());
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            loadImage(mImages.get(position), imageView);

            // Each page has its own detector, so the zoom of one image does not carry over to
            // another.
            final ScaleGestureDetector zoom = new ScaleGestureDetector(container.getContext(),
                    new ScaleGestureDetector.SimpleOnScaleGestureListener() {
                        @Override
                        public boolean onScale(ScaleGestureDetector detector) {
                            // The new scale is the current one times the gesture factor, kept
                            // between 1 and mMaxZoomScale: at scale 1.5 with factor 2 and a
                            // maximum of 2.5 it becomes 2.5, and at 1.2 with factor 0.5 it stays
                            // at 1.
                            float scale = Math.max(1f, Math.min(mMaxZoomScale, imageView.getScaleX() * detector.getScaleFactor()));
                            imageView.setScaleX(scale);
                            imageView.setScaleY(scale);
                            return true;
                        }
                    });
            imageView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Every touch goes through the detector; only a pinch changes the scale.
                    zoom.onTouchEvent(event);
                    // a zoomed image keeps the swipe from turning the page
                    v.getParent().requestDisallowInterceptTouchEvent(v.getScaleX() > 1f);
                    // The view consumes all of its touches, so nothing below it receives them.
                    return true;
                }
            });

            // The view must be added to the container and returned as the key object, matching
            // isViewFromObject and destroyItem.
            container.addView(imageView);
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }
}
