/*
 * Shows a page slider in the reader's bottom bar. A SeekBar picks a page index, and a horizontal
 * strip of thumbnails, with a half-screen spacer at each end, scrolls to follow the chosen page.
 * The parent fragment supplies the page list through createViews, which builds the thumbnails,
 * sets the seekbar range and re-applies the stored position. A user drag shows the strip and the
 * shadow, and reports start, stop and any changed page to the registered listener;
 * updateSelectedPosition moves the seekbar to match when no drag is in progress. When bottom bar
 * hiding is enabled, a timer fades the bar out three seconds after a release or a programmatic
 * update, and a mostly faded bar is first faded back in.
 */
package com.ixtazo.twpublishing.ui.hybrid;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.androidquery.AQuery;
import com.ixtazo.twpublishing.R;
import com.ixtazo.twpublishing.api.TWAppManager;
import com.ixtazo.twpublishing.dao.PublicationPage;
import com.ixtazo.twpublishing.helper.ContentPackageHelper;
import com.ixtazo.twpublishing.helper.PublicationHelper;
import com.ixtazo.twpublishing.helper.PublicationPageHelper;
import com.ixtazo.twpublishing.utils.TWUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class TWBottomBarSliderFragment extends Fragment implements TWBottomBarInterface {

    private static final String TAG = "TWBottomBarSliderFragment";

    /**
     * Timer and task for the pending fade-out. Each schedule call replaces both references, so
     * cancelBottomBarHidingAnimation reaches only the most recently scheduled pair.
     */
    private Timer mAnimationTimer;
    private TimerTask mHidingTimerTask;

    private RelativeLayout mBottomSliderRootLayout;

    /**
     * Index into mPublicationPagesList, with advertisement pages included. The same value is used
     * as the seekbar progress and as the child index passed to autoScrollMiddle.
     */
    private int mCurrentPosition = 0;
    private boolean mIsDownloadFinished = false;

    /**
     * True from a handled touch start until the touch stops. While it is set, progress changes
     * select pages, and updateSelectedPosition leaves the seekbar progress and the hiding timer
     * alone.
     */
    private boolean mIsSeekbarUpdatedByUser;
    /**
     * Set after a handled start so that the next onStartTrackingTouch call is skipped once, and
     * that call clears it. The ACTION_DOWN touch listener calls the start handler directly, so
     * this keeps one touch from running the start logic twice.
     */
    private boolean mSeekbarStartTrackingEventWasCalled;
    /**
     * Progress at touch start; onStopTrackingTouch reports onSliderChanged only when the release
     * progress differs from it.
     */
    private int mSeekBarPositionWhenUserTouched;

    /**
     * Pixel width of one thumbnail slot: the image width plus the margin on both sides. For
     * example, an 80 px image with 4 px margins gives 88. It sizes the end spacers.
     */
    private float mWidth = 0;

    private TWBottomBarInterface.BottomBarSliderChangeListener mListener;
    private HorizontalScrollView mThumbHorizontalScrollView;
    private LinearLayout mThumbHorizontalScrollViewParentView;
    private LinearLayout mThumbHorizontalScrollViewContainerView;
    private SeekBar mThumbSeekbar;
    private TextView mThumbSeekBarEndValue;
    private View mThumbShadowView;
    private List<PublicationPage> mPublicationPagesList;

    private SeekBar.OnSeekBarChangeListener seekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // setProgress calls made by updateSelectedPosition also arrive here. Checking the flag
            // rather than fromUser keeps those calls from feeding back into
            // updateSelectedPosition.
            if (mIsSeekbarUpdatedByUser) {
                updateSelectedPosition(progress);
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            Log.d(TAG, "onStartTrackingTouch()");
            if (mSeekbarStartTrackingEventWasCalled == true) {
                Log.d(TAG, "onStartTrackingTouch() mSeekbarStartTrackingEventWasSimulated, return...");
                mSeekbarStartTrackingEventWasCalled = false;
                return;
            }
            if (mListener != null) {
                mListener.onSliderChangeStart();
            }

            // Stops a pending fade so the bar stays visible while the user drags.
            if (TWAppManager.isBottomBarHidingEnabled(getActivity())) {
                cancelBottomBarHidingAnimation();
            }
            mThumbShadowView.setVisibility(View.VISIBLE);
            mIsSeekbarUpdatedByUser = true;
            mSeekBarPositionWhenUserTouched = seekBar.getProgress();
            mThumbHorizontalScrollViewParentView.setVisibility(View.VISIBLE);
            mSeekbarStartTrackingEventWasCalled = true;
            // Posted so the scroll runs after the strip, which has just become visible, is laid
            // out. autoScrollMiddle does nothing while the target child still has zero width.
            mThumbHorizontalScrollViewParentView.post(new Runnable() {
                public void run() {
                    autoScrollMiddle(mCurrentPosition);
                }
            });
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            Log.d(TAG, "onStopTrackingTouch()");
            if (mListener != null) {
                mListener.onSliderChangeStop();
            }

            if (TWAppManager.isBottomBarHidingEnabled(getActivity())) {
                scheduleBottomBarHidingAnimation();
            }
            mThumbShadowView.setVisibility(View.GONE);
            mThumbHorizontalScrollViewParentView.setVisibility(View.GONE);
            // Until the download is marked finished, the thumbnails are rebuilt on every release
            // so that newly downloaded files show up.
            if (mIsDownloadFinished == false) {
                reloadThumbs();
            }
            // A touch that ends on its starting progress reports no page change.
            if (mListener != null && mSeekBarPositionWhenUserTouched != seekBar.getProgress()) {
                mListener.onSliderChanged(seekBar.getProgress());
            }
            // Cleared only after the listener calls, so any updateSelectedPosition made from
            // within them leaves the seekbar progress and the timer as they are.
            mIsSeekbarUpdatedByUser = false;
        }
    };

    /*
     * ================================================================================
     * LIFE CYCLE
     * ================================================================================
     */

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.to_bottom_slider_layout, null);

        // Slot width is the image width plus two margins; see mWidth.
        mWidth = getResources().getDimension(R.dimen.bottom_slider_image_width) + getResources().getDimension(R.dimen.bottom_slider_image_margin) * 2;

        mBottomSliderRootLayout = (RelativeLayout) rootView.findViewById(R.id.bottomSliderRootLayout);
        mThumbHorizontalScrollViewContainerView = (LinearLayout) rootView.findViewById(R.id.thumbHorizontalScrollViewContentView);
        mThumbHorizontalScrollViewParentView = (LinearLayout) rootView.findViewById(R.id.thumbHorizontalScrollViewParentView);
        mThumbHorizontalScrollView = (HorizontalScrollView) rootView.findViewById(R.id.thumbHorizontalScrollView);
        mThumbSeekbar = (SeekBar) rootView.findViewById(R.id.pagerSeekBar);
        mThumbSeekBarEndValue = (TextView) rootView.findViewById(R.id.textViewSliderPageEndNumber);
        mThumbShadowView = rootView.findViewById(R.id.bottomSliderShadowView);

        // Consumes ACTION_DOWN and runs the start handler at once, so the strip appears on first
        // contact. Every other action returns false and goes on to the SeekBar's own handling.
        mThumbSeekbar.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    seekBarChangeListener.onStartTrackingTouch(mThumbSeekbar);
                    return true;
                }
                return false;
            }
        });

        return rootView;
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /*
     * ================================================================================
     * IMPLEMENTATION OF TWBottomBarInterface
     * ================================================================================
     */

    @Override
    public int getCurrentPosition() {
        return mCurrentPosition;
    }

    @Override
    public void setDownloadFinished(boolean downloadFinished) {
        Log.d(TAG, "setDownloadFinished: " + downloadFinished);
        mIsDownloadFinished = downloadFinished;
        if (downloadFinished) {
            reloadThumbs();
        }

    }

    @Override
    public void createViews() {
        // The parent must be a TWHybridReaderFragment; with any other parent the cast throws. A
        // null page list leaves the seekbar without a range or a change listener.
        TWHybridReaderFragment parentFragment = (TWHybridReaderFragment) getParentFragment();
        mPublicationPagesList = parentFragment.getPublicationPagesList();
        if (mPublicationPagesList != null) {
            reloadThumbs();

            final int pageCount = mPublicationPagesList.size();
            // The end label leaves out "Ad" pages, while the seekbar max still counts every page.
            // For example, 24 pages including 2 ads show 22, and the max is 23.
            final int publicationSize = pageCount - advertisementCount();

            mThumbSeekBarEndValue.setText(publicationSize + "");

            mThumbSeekbar.setMax(pageCount - 1);

            mThumbSeekbar.setOnSeekBarChangeListener(seekBarChangeListener);

            Log.e(TAG, "number of bottom views " + mThumbHorizontalScrollViewContainerView.getChildCount());

            // Re-applies the stored position to the new range and scrolls the new thumbnails to
            // it.
            updateSelectedPosition(mCurrentPosition);
        }
        mThumbHorizontalScrollViewContainerView.postInvalidate();
    }

    /*
     * ================================================================================
     * HELPERS
     * ================================================================================
     */
    private void reloadThumbs() {
        // Rebuilds the strip from scratch: a leading spacer, one view per page plus possibly one
        // extra, then a trailing spacer. It does nothing when there is no activity or no page
        // list.
        long timeStart = System.currentTimeMillis();
        if (getActivity() != null && mPublicationPagesList != null) {
            Context context = getActivity().getApplicationContext();

            // The content package ID is cast to int before it is widened back to long.
            long publicationID = (int) ((TWHybridReaderFragment) getParentFragment()).getContentPackage().getContentPackageID();

            boolean supplementsAvailable = PublicationHelper.supplementsAvailable(publicationID, context);

            int amountOfViewsToCreate = mPublicationPagesList.size();
            // Supplements style 2 adds one extra view when supplements are available
            if (TWAppManager.getSupplementsStyle(context) == 2 && supplementsAvailable) {
                amountOfViewsToCreate++;
            }

            mThumbHorizontalScrollViewContainerView.removeAllViews();

            // Spacer width is half the screen minus half a slot. For example, a 1080 px screen and
            // an 88 px slot give 540 − 44 = 496 px, so the first thumbnail can sit centred.
            int navigationBarPadding = context.getResources().getDisplayMetrics().widthPixels / 2;
            View navigationBarPaddingView = generatePlaceHolderView(navigationBarPadding - (int) (mWidth / 2));

            mThumbHorizontalScrollViewContainerView.addView(navigationBarPaddingView);

            // A category label is set only when the category differs, ignoring case, from the last
            // non-ad page's category. A run of pages under one category therefore labels only its
            // first page.
            String currentCategory = "";
            // Counts only non-ad pages, so the numbering skips ads. For example, pages [cover, ad,
            // article] are labelled 1, the ad text, and 2.
            int pageNumberCounter = 0;

            for (int counter = 0; counter < amountOfViewsToCreate; counter++) {
                LinearLayout linearLayout = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.bottom_slider_thumbnail_view, null);

                ImageView imageView = (ImageView) linearLayout.findViewById(R.id.thumbnailImageView);

                TextView thumbnailPageNumberTextView = (TextView) linearLayout.findViewById(R.id.thumbnailPageNumberTextView);
                TextView thumbnailPageCategoryTextView = (TextView) linearLayout.findViewById(R.id.thumbnailPageCategoryTextView);
                // Category labels are hidden entirely when the app setting turns them off.
                if (!TWAppManager.showBottomNavCategories(context)) {
                    thumbnailPageCategoryTextView.setVisibility(View.GONE);
                }
                AQuery aqImageView = new AQuery(imageView);

                // Any view beyond the page list is the supplements extra, and it is added with no
                // image or labels.
                if (counter >= mPublicationPagesList.size()) {
                    mThumbHorizontalScrollViewContainerView.addView(linearLayout);
                    continue;
                }
                PublicationPage publicationPage = mPublicationPagesList.get(counter);

                AQuery aqPageNumberLabel = new AQuery(thumbnailPageNumberTextView);
                AQuery aqPageCategoryLabel = new AQuery(thumbnailPageCategoryTextView);

                // For advertisements display some indication of this instead of just a number
                if (publicationPage.getPageCategory().equalsIgnoreCase("ad")) {
                    aqPageNumberLabel.text(TWAppManager.getBottomNavigationAdvertisementText(getActivity()));
                    if (getActivity() != null) {
                        // The ad thumbnail file is looked up by the page label rather than the
                        // page ID.
                        aqImageView.image(ContentPackageHelper.getDeviceSpecificAdvertiseThumbFile(publicationID, publicationPage.getPageLabel(), context), (int) TWUtils.convertDpToPixel(getResources().getDimension(R.dimen.bottom_slider_image_width), context));
                    }

                } else {
                    pageNumberCounter++;
                    aqPageNumberLabel.text("" + pageNumberCounter);

                    String publicationPageCategory = publicationPage.getPageCategory();
                    if (!currentCategory.equalsIgnoreCase(publicationPageCategory)) {
                        aqPageCategoryLabel.text(publicationPageCategory);
                        currentCategory = publicationPageCategory;
                    }

                    // The target size is the dimension in pixels passed again through
                    // convertDpToPixel.
                    aqImageView.image(PublicationPageHelper.previewThumbnailFilePathForPublicationPageID((int) publicationPage.getPublicationID(), (int) publicationPage.getPublicationPageID(), context), (int) TWUtils.convertDpToPixel(getResources().getDimension(R.dimen.bottom_slider_image_width), context));
                }

                mThumbHorizontalScrollViewContainerView.addView(linearLayout);
            }

            // The trailing spacer mirrors the leading one, so the last thumbnail can also reach
            // the centre.
            navigationBarPadding = getActivity().getResources().getDisplayMetrics().widthPixels / 2;
            navigationBarPaddingView = generatePlaceHolderView(navigationBarPadding - (int) (mWidth / 2));

            mThumbHorizontalScrollViewContainerView.addView(navigationBarPaddingView);
            Log.d(TAG, "reloadThumbView(): " + (System.currentTimeMillis() - timeStart));
        }
    }

    private View generatePlaceHolderView(int width) {
        // A 1 px tall view of a fixed width, used only to pad the ends of the strip.
        View view = new View(getActivity());
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        {
            layoutParams.height = 1;
            layoutParams.width = width;
        }
        view.setLayoutParams(layoutParams);
        return view;
    }

    private void autoScrollMiddle(int position) {
        // Child indices include the leading spacer at 0, so the child at position is the view just
        // before page position's thumbnail. For position 0, it scrolls to that child's right edge.
        // Otherwise it scrolls to right − screen/2 + childWidth/2; for example, right 1040, screen
        // 1080 and width 200 give 1040 − 540 + 100 = 600. Nothing happens if the child is missing
        // or not yet measured.
        Log.v(TAG, "autoScrollMiddle: " + position);
        int screenWidth = getActivity().getResources().getDisplayMetrics().widthPixels;

        int container = mThumbHorizontalScrollViewContainerView.getWidth();
        Log.v(TAG, "Width screen total = " + screenWidth);
        Log.v(TAG, "Width container total = " + container);
        if (mThumbHorizontalScrollViewContainerView.getChildAt(position) != null) {
            if (mThumbHorizontalScrollViewContainerView.getChildAt(position).getWidth() != 0) {
                int width = mThumbHorizontalScrollViewContainerView.getChildAt(position).getWidth();

                Log.v(TAG, "Width child = " + width);
                Log.v(TAG, "Width screen total / Width child = " + screenWidth / width);

                View child = mThumbHorizontalScrollViewContainerView.getChildAt(position);
                double to = 0;
                if (child != null) {
                    to = child.getRight();
                    Log.v(TAG, "child left position = " + to);
                    if (position != 0) {
                        // Integer division happens before the widening to double, so an odd screen
                        // width loses half a pixel.
                        double widthScreen = screenWidth / 2;

                        to = to - widthScreen + ((double) (child.getWidth() / 2));
                    }
                }
                mThumbHorizontalScrollView.scrollTo((int) to, 0);
            }
        }
    }

    private int advertisesInSpread() {
        // Counts pages whose category equals "Ad" exactly, with case mattering. The indices are
        // collected only so they can be counted.
        ArrayList<Integer> intList = new ArrayList<Integer>();
        if (mPublicationPagesList != null) {
            for (int i = 0; i < mPublicationPagesList.size(); i++) {
                if (mPublicationPagesList.get(i).getPageCategory().equals("Ad")) {
                    intList.add(i);
                }
            }
            return intList.size();
        }
        return 0;
    }

    private int advertisementCount() {
        // Counts pages whose category is exactly "Ad", with case mattering; returns 0 when there
        // is no page list.
        if (mPublicationPagesList != null) {
            int advertisementCount = 0;
            for (int i = 0; i < mPublicationPagesList.size(); i++) {
                if (mPublicationPagesList.get(i).getPageCategory().equals("Ad")) {
                    advertisementCount++;
                }
            }
            return advertisementCount;
        }
        return 0;
    }

    @Override
    public void updateSelectedPosition(int position) {

        Log.d(TAG, "updateSelectedPosition " + position);

        // The position is always stored and the strip always re-centred. Seekbar progress and fade
        // handling are skipped during a user drag, because the drag itself drives the progress.
        mCurrentPosition = position;
        Log.d(TAG, "mIsSeekbarUpdatedByUser: " + mIsSeekbarUpdatedByUser);
        if (!mIsSeekbarUpdatedByUser) {
            mThumbSeekbar.setProgress(position);
            if (getActivity() != null) {
                if (TWAppManager.isBottomBarHidingEnabled(getActivity())) {
                    cancelBottomBarHidingAnimation();
                    // If the bar is mostly faded (alpha below 0.8), it fades in from 0 over 200
                    // ms, and the hide timer restarts only when the fade-in ends. Otherwise the
                    // timer restarts at once.
                    if (mBottomSliderRootLayout.getAlpha() < 0.8f) {
                        ObjectAnimator animator = ObjectAnimator.ofFloat(mBottomSliderRootLayout, View.ALPHA, 0.0f, 1.0f);
                        animator.setDuration(200);
                        animator.start();
                        animator.addListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                if (mBottomSliderRootLayout != null) {
                                    mBottomSliderRootLayout.setVisibility(View.VISIBLE);
                                    scheduleBottomBarHidingAnimation();
                                }
                            }
                        });
                    } else {
                        scheduleBottomBarHidingAnimation();
                    }
                }
            }
        }
        autoScrollMiddle(position);
    }


    protected void scheduleBottomBarHidingAnimation() {
        // Creates a new Timer and task on each call and overwrites the fields that
        // cancelBottomBarHidingAnimation uses.
        mAnimationTimer = new Timer("AnimationTimer");
        mHidingTimerTask = new TimerTask() {
            @Override
            public void run() {
                // TimerTask runs on the timer's own thread, so the fade is posted to the UI
                // thread. It is skipped once the fragment has no activity.
                if (getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Fades to transparent over 1000 ms and then marks the bar INVISIBLE.
                            ObjectAnimator animator = ObjectAnimator.ofFloat(mBottomSliderRootLayout, View.ALPHA, 1.0f, 0.0f);
                            animator.setDuration(1000);
                            animator.start();
                            animator.addListener(new AnimatorListenerAdapter() {
                                @Override
                                public void onAnimationEnd(Animator animation) {
                                    if (mBottomSliderRootLayout != null) {
                                        mBottomSliderRootLayout.setVisibility(View.INVISIBLE);
                                    }
                                }
                            });
                        }
                    });
                }
            }
        };
        mAnimationTimer.schedule(mHidingTimerTask, 3000);
    }

    protected void cancelBottomBarHidingAnimation() {
        // The timer and the task are cancelled in separate try blocks, so an exception from one
        // still lets the other be cancelled.
        try {
            if (mAnimationTimer != null) {
                mAnimationTimer.cancel();
            }
        } catch (final Exception e) {
            Log.w(TAG, e);
        }
        try {
            if (mHidingTimerTask != null) {
                mHidingTimerTask.cancel();
            }
        } catch (final Exception e) {
            Log.w(TAG, e);
        }
    }


    @Override
    public void setBottomBarChangeListener(TWBottomBarInterface.BottomBarSliderChangeListener listener) {
        mListener = listener;
    }


}
