/*
 * Wraps one inflated home screen block: it looks up the child views once and fills them with a
 * title, date, HTML text, cover image, tabs, publication and news views, and download progress.
 * from stores the wrapper in the view's tag, so later calls for the same view reuse one instance
 * together with its hide flags. hideButton, hideDateTextView and hideTextView set flags that
 * showDownloadProgress, setDate and setText respect, so those updates do not bring the hidden
 * parts back.
 */
package com.ixtazo.twpublishing.view;

import android.graphics.Typeface;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.pnikosis.materialishprogress.ProgressWheel;
import com.squareup.picasso.Picasso;
import com.ixtazo.twpublishing.R;
import com.ixtazo.twpublishing.utils.MyTagHandler;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class HomeScreenElementView {

    /**
     * Called on a tab click with the tab's child position and its label from the list given to
     * setupTabs.
     */
    public interface HomeScreenTabSelectedListener {
        void onSectionSelected(int index, String sectionName);
    }

    View mMainView;

    ImageView mIconImage;
    ImageView mCoverImage;
    ImageView mSupplementImage;
    TextView mTitleTextView;
    TextView mDateTextView;
    TextView mSubtitleTextView;
    Button mButton;
    HorizontalScrollView mScrollView;
    LinearLayout mPublicationsLayout;
    LinearLayout mNewsLayout;

    View mProgressLayout;
    TextView mProgressText;
    ProgressBar mProgressBar;
    ProgressWheel mProgressWheel;

    LinearLayout mTabLayout;

    LinearLayout mTextLayout;

    View mCoverLayout;

    Button mLinkButton;

    /**
     * Set by the hide methods and never cleared here. showDownloadProgress, setDate and setText
     * check them before making their views visible.
     */
    boolean mButtonHidden;
    boolean mDateTextViewHidden;
    boolean mTextViewHidden;

    public static HomeScreenElementView from(View v) {
        // A tag holding anything other than a wrapper is replaced by a new wrapper.
        if (v.getTag() != null && v.getTag() instanceof HomeScreenElementView) {
            return (HomeScreenElementView) v.getTag();
        }

        HomeScreenElementView hsve = new HomeScreenElementView(v);
        v.setTag(hsve);
        return hsve;
    }

    /**
     * All child lookups happen once here. The title view must exist because its typeface is set
     * right away.
     */
    private HomeScreenElementView(View v) {
        mMainView = v;
        mScrollView = (HorizontalScrollView) v.findViewById(R.id.scrollview_supplements);
        mPublicationsLayout = (LinearLayout) v.findViewById(R.id.layout_publications);
        mNewsLayout = (LinearLayout) v.findViewById(R.id.layout_news);
        mProgressLayout = v.findViewById(R.id.layout_progress);
        mTitleTextView = (TextView) v.findViewById(R.id.text_title);
        mDateTextView = (TextView) v.findViewById(R.id.text_date);
        mSubtitleTextView = (TextView) v.findViewById(R.id.text_subtitle);
        mProgressText = (TextView) v.findViewById(R.id.text_progress);
        mTextLayout = (LinearLayout) v.findViewById(R.id.layout_text);
        mTabLayout = (LinearLayout) v.findViewById(R.id.layout_tab);
        mProgressWheel = (ProgressWheel) v.findViewById(R.id.progress_wheel);
        mCoverLayout = v.findViewById(R.id.layout_cover);

        mProgressBar = (ProgressBar) v.findViewById(R.id.progress);
        mButton = (Button) v.findViewById(R.id.button);
        mLinkButton = (Button) v.findViewById(R.id.button_link);

        mIconImage = (ImageView) v.findViewById(R.id.image_icon);
        mCoverImage = (ImageView) v.findViewById(R.id.image_cover);
        mSupplementImage = (ImageView) v.findViewById(R.id.image_supplement);

        // The typeface is read from the app's assets for every new wrapper, and only the title
        // uses it.
        Typeface leMontserratRegular = Typeface.createFromAsset(v.getContext().getAssets(), "fonts/Oswald-Regular.ttf");
        mTitleTextView.setTypeface(leMontserratRegular);
    }

    public void setupTabs(final List<String> tabs, HomeScreenTabSelectedListener listener) {
        // Old tabs are removed first, so repeated calls replace the tabs instead of adding to
        // them; a null or empty list hides the tab row.
        mTabLayout.removeAllViews();

        mTabLayout.setVisibility(tabs != null && tabs.size() > 0 ? View.VISIBLE : View.GONE);

        if (tabs != null) {

            final HomeScreenTabSelectedListener fListener = listener;
            View.OnClickListener onClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The clicked tab's child position, found while every other button is
                    // deselected, is also used to index tabs; e.g. clicking the third button
                    // reports index 2 and tabs.get(2). This relies on the row holding only the
                    // inflated tab buttons.
                    int index = 0;
                    for (int i = 0; i < mTabLayout.getChildCount(); ++i) {
                        View other = mTabLayout.getChildAt(i);
                        if (other instanceof Button) {
                            if (other != v) {
                                other.setSelected(false);
                            } else {
                                index = i;
                            }
                        }
                    }
                    v.setSelected(true);

                    fListener.onSectionSelected(index, tabs.get(index));
                }
            };

            LayoutInflater inflater = LayoutInflater.from(mTabLayout.getContext());
            for (int i = 0; i < tabs.size(); ++i) {
                Button tab = (Button) inflater.inflate(R.layout.layout_homescreen_tab, mTabLayout, false);
                tab.setText(tabs.get(i));
                mTabLayout.addView(tab);

                // The first tab starts selected, but no callback fires for it.
                if (i == 0) {
                    tab.setSelected(true);
                }

                tab.setOnClickListener(onClickListener);
            }
        }
    }

    public void updateDownloadProgress(int progress, String progressText) {
        mProgressBar.setProgress(progress);
        mProgressText.setText(progressText);
    }

    public void showDownloadProgress(boolean show) {
        // The main button comes back after a download only if hideButton was never called. The tab
        // row turns transparent rather than gone, so the layout keeps its space.
        mButton.setVisibility(!show && !mButtonHidden ? View.VISIBLE : View.GONE);
        mProgressLayout.setVisibility(show ? View.VISIBLE : View.GONE);
        mTabLayout.setAlpha(show ? 0f : 1f);
    }

    public void setupTitle(int icon, int title) {
        // -1 means no resource and hides the view; a real id does not make an earlier hidden view
        // visible again, and the same holds for the title.
        if (icon != -1) {

            mIconImage.setImageResource(icon);
        } else {
            mIconImage.setVisibility(View.GONE);
        }

        if (title != -1) {
            mTitleTextView.setText(title);
        } else {
            mTitleTextView.setVisibility(View.GONE);
        }
    }

    public void setupImage(File file) {
        // The cover's layout width must be a fixed pixel size, because Picasso rejects negative
        // sizes such as MATCH_PARENT; a height of 0 lets it keep the image's aspect ratio.
        Picasso.with(mCoverImage.getContext())
                .load(file)
                .resize(mCoverImage.getLayoutParams().width, 0)
                .into(mCoverImage);
    }

    public void setupImage(String url) {
        AQuery aQuery = new AQuery(mCoverImage.getContext());
        // The two flags turn on AQuery's memory and file caches for this URL.
        aQuery.id(mCoverImage).image(url, true, true);
    }

    public void setBackground(int background) {
        mMainView.setBackgroundResource(background);
    }

    public void setDate(Date date) {
        SimpleDateFormat sdf = new SimpleDateFormat("dd MMMM yyyy");
        // A null date becomes an empty string, which the String overload then hides.
        String dateText = date != null ? sdf.format(date) : "";

        setDate(dateText);
    }

    public void setDate(String date) {
        mDateTextView.setText(date);
        // Shown only for non-empty text when hideDateTextView was never called.
        mDateTextView.setVisibility(!mDateTextViewHidden && date != null && date.length() != 0 ? View.VISIBLE : View.GONE);
    }

    public void setSubtitle(String subtitle) {
        mSubtitleTextView.setText(subtitle);
        mSubtitleTextView.setVisibility(subtitle != null && subtitle.length() != 0 ? View.VISIBLE : View.GONE);
    }

    public void setTextGravity(int gravity) {
        mTextLayout.setGravity(gravity);
    }

    public void setText(List<String> text, boolean touchDisabled) {
        // Previous lines are cleared first. With touchDisabled, each line below is cut to a single
        // ellipsized row.
        mTextLayout.removeAllViews();
        if (text != null) {
            LayoutInflater inflater = LayoutInflater.from(mTextLayout.getContext());
            for (String textChild : text) {
                TextView textView = (TextView) inflater.inflate(R.layout.item_home_screen_text, mTextLayout, false);
                // Each string is parsed as HTML, and MyTagHandler receives any tags that Html
                // itself does not handle.
                textView.setText(Html.fromHtml(textChild, null, new MyTagHandler()));

                if (touchDisabled) {
                    textView.setEllipsize(TextUtils.TruncateAt.END);
                    textView.setLines(1);
                }

                mTextLayout.addView(textView);
            }
        }
        // The block is visible only when the list is non-empty and hideTextView was never called.
        mTextLayout.setVisibility(!mTextViewHidden && text != null && text.size() != 0 ? View.VISIBLE : View.GONE);
    }

    public void setButtonEnabled(boolean enabled) {
        mButton.setEnabled(enabled);
    }

    public void hideCover() {
        mCoverLayout.setVisibility(View.GONE);
    }

    public void hideButton() {
        mButtonHidden = true;
        mButton.setVisibility(View.GONE);
    }

    public void hideDateTextView() {
        mDateTextViewHidden = true;
        mDateTextView.setVisibility(View.GONE);
    }

    public void hideTextView() {
        mTextViewHidden = true;
        mTextLayout.setVisibility(View.GONE);
    }

    public void setPublicationViews(List<HomeScreenPublicationView> views) {
        // Replaces all earlier publication views; a view that still has another parent would make
        // addView throw.
        mPublicationsLayout.removeAllViews();
        for (HomeScreenPublicationView hspv : views) {
            mPublicationsLayout.addView(hspv);
        }
    }

    public void setNewsViews(List<HomeScreenNewsView> views) {
        // Unlike the publication list, this keeps the child line containers and only empties them,
        // and it always makes the news block visible.
        mNewsLayout.setVisibility(View.VISIBLE);
        for (int i = 0; i < mNewsLayout.getChildCount(); ++i) {
            ViewGroup child = (ViewGroup) mNewsLayout.getChildAt(i);
            child.removeAllViews();
        }
        // distribute the news views over the child lines in turn
        for (int i = 0; i < views.size(); ++i) {
            int pos = i % mNewsLayout.getChildCount();
            ViewGroup line = (ViewGroup) mNewsLayout.getChildAt(pos);
            line.addView(views.get(i));
        }
    }

    public void setSupplementsAvailable(boolean show) {
        mSupplementImage.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    public void setProgressVisibility(boolean show) {
        mProgressWheel.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    public void setVisible(boolean visible) {
        mMainView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public String getButtonText() {
        return mButton.getText().toString();
    }

    public String getTitle() {
        return mTitleTextView.getText().toString();
    }

    public void setMainActionListener(View.OnClickListener listener) {
        // The button and the cover share one listener; a later setCoverOnClickListener replaces
        // only the cover's.
        mButton.setOnClickListener(listener);
        mCoverImage.setOnClickListener(listener);
    }

    public void setCoverOnClickListener(View.OnClickListener listener) {
     mCoverImage.setOnClickListener(listener);
    }


    public void setButtonVisible(boolean visible) {
        // Unlike showDownloadProgress, this ignores the hideButton flag.
        mButton.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setButtonText(String playLiveDirect) {
        mButton.setText(playLiveDirect);
    }

    public void setNewLayoutVisible(boolean visible) {
        mNewsLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setLinkButtonParameters(String title, View.OnClickListener listener) {
        mLinkButton.setText(title);
        mLinkButton.setOnClickListener(listener);
    }

    public void setLinkButtonVisible(boolean visible) {
        mLinkButton.setVisibility(visible ? View.VISIBLE : View.GONE);
    }
}
