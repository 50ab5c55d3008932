/*
 * Shows a two-pane landscape cover, with an image slideshow child fragment on the left and an
 * overlay fragment on the right that shows download progress and buttons. Both panes are added
 * when the view is created. On resume it reloads the reading-version preference and the button
 * text, passes the content package id to the right pane, and starts downloading home images; when
 * that download completes, the slideshow animation starts. updateButton sets the download state
 * and label from which formats are on disk and which reader version is preferred, and download
 * progress is forwarded to the right pane.
 */
package com.ixtazo.twpublishing.ui.to;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;

import androidx.fragment.app.FragmentTransaction;

import com.ixtazo.twpublishing.R;
import com.ixtazo.twpublishing.api.TWApiException;
import com.ixtazo.twpublishing.api.TWAppManager;
import com.ixtazo.twpublishing.api.TWDownloadHelper;
import com.ixtazo.twpublishing.api.TWHomeScreenCoverTypeEnum;
import com.ixtazo.twpublishing.helper.ContentPackageHelper;
import com.ixtazo.twpublishing.helper.HomeImagesHelper;
import com.ixtazo.twpublishing.ui.TWHomeOverlayInternetFragment;
import com.ixtazo.twpublishing.ui.TWImageSlideshowFragment;
import com.ixtazo.twpublishing.utils.TWPreferencesHelper;
import com.ixtazo.twpublishing.utils.TWUtils;

public class TWCoverLandscapeFragment extends TWAbstractCoverFragment implements TWCoverLandscapeFragmentInterface {

    private static final String TAG = "TWCoverLandscapeFragment";
    private static final String LEFT_LAYOUT = "left_layout";
    private static final String RIGHT_LAYOUT = "right_layout";
    /**
     * Static, so one handler is shared by every instance; it is created only when
     * showFrontListSlideshow is called with isFirst true.
     */
    private static Handler mSlideshowHandler;
    /**
     * Assigned in showRightFragment from onCreateView, and read by onResume, updateCover and the
     * download callbacks, so those need the view to have been created first.
     */
    private TWHomeOverlayInternetFragment internetFragment;

    public TWCoverLandscapeFragment() {
    }

    @Override
    public void setDownloadButton(Button mCoverDownloadButton) {
        // updateButton writes to this inherited field, so the button must be set before onResume
        // or onReadingPreferenceChanged runs.
        this.mCoverDownloadButton = mCoverDownloadButton;
        this.mCoverDownloadButton.setOnClickListener(this.downloadClickListener);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView() ");
        // Inflated without a parent, so the cast holds only while the layout's root element is a
        // RelativeLayout.
        RelativeLayout view = (RelativeLayout) inflater.inflate(R.layout.layout_landscape_cover, null);

        // The child transactions are committed rather than executed at once, so they run after
        // this view with its left_layout and right_layout containers has been returned.
        showLeftLayout();
        showRightFragment();

        return view;
    }

    @Override
    public void onResume() {
        Log.d(TAG, "onResume() ");
        super.onResume();

        // Also calls updateButton, so the button label is recomputed on every resume.
        updatePrefReaderVersion();

        internetFragment.updateWithContentPackage(mContentPackageId);
        // On completion the slideshow animation starts at once; API errors from the download are
        // ignored.
        startFrontImageDownload();
    }

    @Override
    protected void updateCover() {
        Log.d(TAG, "updateCover() ");
        // Without an activity there is no context for the cover type, tablet and orientation calls
        // below.
        if (this.getActivity() == null){
            return;
        }

        // Only a tablet configured for the LANDSCAPE cover is locked to sensor landscape;
        // otherwise the requested orientation is left unchanged.
        if (TWAppManager.getHomeScreenCoverType(this.getActivity()) == TWHomeScreenCoverTypeEnum.LANDSCAPE && TWUtils.isTablet(this.getActivity())) {
            this.getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        }
        internetFragment.updateWithContentPackage(mContentPackageId);

        if (mListener != null) {
            mListener.onCoverReady();
        }

    }

    @Override
    protected void updateCover(boolean userLoggedIn) {
    }

    @Override
    public void showDownloadProgress(boolean isDownloading) {
        Log.d(TAG, "showDownloadProgress " + isDownloading);
        // Only the end of a download is handled: the label is recomputed from what is on disk and
        // the right pane's buttons are reset, while a start (true) does nothing here.
        if (!isDownloading) {
            updateButton();
            internetFragment.resetButtons();
        }
    }

    @Override
    public void updateDownloadProgress(int progress, String unzippingText) {
        // Sent with a maximum of 100, so progress is read as a percentage; the unzipping text is
        // not shown.
        internetFragment.updateProgress(progress, 100);
    }

    @Override
    public void showReadButton(boolean show) {
        Log.d(TAG, "showReadButton() ");
    }

    @Override
    public void setDownloadButtonState(String text) {
        Log.d(TAG, "setDownloadButtonState() ");

    }

    @Override
    public void onReadingPreferenceChanged() {
        updateButton();
    }

    private void updatePrefReaderVersion() {
        internetFragment.updatePrefReaderVersion();
        updateButton();
    }

    @Override
    public void hideCoverButtons() {
        Log.d(TAG, "hideCoverButtons() ");
    }

    private void showFrontListSlideshow(boolean isFirst) {
        // Does nothing while the slideshow fragment is not yet in the child manager, for example
        // before its add transaction has run.
        if (getChildFragmentManager().findFragmentByTag(LEFT_LAYOUT) != null) {
            TWImageSlideshowFragment slideshow = (TWImageSlideshowFragment) getChildFragmentManager().findFragmentByTag(LEFT_LAYOUT);
            if (isFirst) {
                // With isFirst true the start is delayed by 5000 ms through mSlideshowTask; with
                // false the animation starts immediately.
                mSlideshowHandler = new Handler();
                mSlideshowHandler.postDelayed(mSlideshowTask, 5000);
            } else {
                slideshow.startAnimation();
            }
        }

    }

    private void startFrontImageDownload() {
        HomeImagesHelper helper = new HomeImagesHelper(this.getActivity());
        helper.setOnHomeImagesHelperListener(new HomeImagesHelper.onHomeImagesHelperListener() {
            @Override
            public void onDownloadHomeImagesComplete() {
                showFrontListSlideshow(false);
            }

            @Override
            public void onApiException(TWApiException exception) {
            }
        });
        helper.downloadHomeImages();
    }

    private void showLeftLayout() {
        try {

            // A slideshow already present under this tag, such as one restored after recreation,
            // is shown with a fade instead of adding a second one.
            TWImageSlideshowFragment slider = (TWImageSlideshowFragment) getChildFragmentManager().findFragmentByTag(LEFT_LAYOUT);

            FragmentTransaction ft = getChildFragmentManager().beginTransaction();
            if (slider != null) {

                ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
                ft.show(slider).commitAllowingStateLoss();

            } else {
                // The LEFT_LAYOUT tag is how showFrontListSlideshow and mSlideshowTask find this
                // fragment later.
                ft.add(R.id.left_layout, TWImageSlideshowFragment.newInstance(), LEFT_LAYOUT);
                ft.commitAllowingStateLoss();
            }
        } catch (IllegalStateException e) {
            // If the transaction throws, the error is printed and the view is returned without the
            // slideshow.
            e.printStackTrace();
            TWApiException twApiException = new TWApiException(e.getMessage());
        }
    }

    private void showRightFragment() {
        Log.e(TAG, "SHOW RIGHT FRAGMENT");
        try {

            FragmentTransaction ft = getChildFragmentManager().beginTransaction();
            // A new overlay is created on each call, and replace removes any previous one in
            // right_layout, so internetFragment always points at the one shown.
            internetFragment = TWHomeOverlayInternetFragment.newInstance(this);

            ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
            ft.replace(R.id.right_layout, internetFragment, RIGHT_LAYOUT).commitAllowingStateLoss();

        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void updateButton() {
        Log.d(TAG, "updateButton!");

        // Both formats are checked separately; the preference decides which of them counts.
        boolean tablet = ContentPackageHelper.isPublicationDownloaded(mContentPackageId, TWDownloadHelper.DownloadMode.DownloadModeTabletOptimized, this.getActivity());
        boolean pdf = ContentPackageHelper.isPublicationDownloaded(mContentPackageId, TWDownloadHelper.DownloadMode.DownloadModePDF, this.getActivity());

        TWDownloadHelper.DownloadMode preferedReaderVersion = TWPreferencesHelper.getPreferedReaderVersion(this.getActivity());
        // Example: preference PDF with only the tablet-optimized edition on disk falls through to
        // the last branch, giving NOT_DOWNLOADED and the download label; mDownloadedType is not
        // changed in that branch.
        if (preferedReaderVersion == TWDownloadHelper.DownloadMode.DownloadModePDF && pdf) {
            mDownloadState = DownloadState.DOWNLOADED;
            mDownloadedType = TWDownloadHelper.DownloadMode.DownloadModePDF;
            mCoverDownloadButton.setText(R.string.lees_de_krant);
        } else if (preferedReaderVersion == TWDownloadHelper.DownloadMode.DownloadModeTabletOptimized && tablet) {
            mDownloadState = DownloadState.DOWNLOADED;
            mDownloadedType = TWDownloadHelper.DownloadMode.DownloadModeTabletOptimized;
            mCoverDownloadButton.setText(R.string.lees_de_krant);
        } else {
            mDownloadState = DownloadState.NOT_DOWNLOADED;
            mCoverDownloadButton.setText(R.string.download_newspaper);
        }
    }

    private Runnable mSlideshowTask = new Runnable() {

        @Override
        public void run() {
            Log.e(TAG, "start slideshow task!");

            // Looked up when the task runs rather than captured, because the fragment may be gone
            // after the delay; a null result is skipped.
            TWImageSlideshowFragment slideshow = (TWImageSlideshowFragment) getChildFragmentManager().findFragmentByTag(LEFT_LAYOUT);
            if (slideshow != null) {
                slideshow.startAnimation();
            }
        }
    };


}
