/*
 * Shows a content package's cover in an HtmlFragment and replaces it with a reader HtmlFragment
 * once that package is downloaded. On create, on return from background and after a download-token
 * change, it fetches the content package list (first for the secondary token when one exists),
 * fetches the latest cover thumbnail, and then either shows the latest package's cover or, after a
 * background refresh, offers a newer edition in a dialog. Downloads report through
 * downloadListener, whose completion opens the reader. Each reader is loaded in an invisible
 * layout behind the cover and is swapped in only in onReady. A reader request made while paused is
 * held in mAwaitingOpenReader and replayed in onResume.
 */
package com.ixtazo.twpublishing.ui.to;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.ixtazo.twpublishing.R;
import com.ixtazo.twpublishing.TWApplication;
import com.ixtazo.twpublishing.api.TWApiException;
import com.ixtazo.twpublishing.api.TWAppManager;
import com.ixtazo.twpublishing.api.TWContentPackageDownloaderHelper;
import com.ixtazo.twpublishing.api.TWDownloadHelper;
import com.ixtazo.twpublishing.api.TWGuaranteedHttpRequest;
import com.ixtazo.twpublishing.api.TWImageDownloadHelper;
import com.ixtazo.twpublishing.api.TWSessionHelper;
import com.ixtazo.twpublishing.api.model.TWContentItem;
import com.ixtazo.twpublishing.dao.ContentPackage;
import com.ixtazo.twpublishing.helper.ArchiveHelper;
import com.ixtazo.twpublishing.helper.ContentPackageHelper;
import com.ixtazo.twpublishing.helper.PublicationHelper;
import com.ixtazo.twpublishing.helper.TWDownloadFileManager;
import com.ixtazo.twpublishing.model.HtmlLinks;
import com.ixtazo.twpublishing.ui.TWHomeBaseActivity;
import com.ixtazo.twpublishing.ui.TWImageViewerActivity;
import com.ixtazo.twpublishing.ui.TWLoginDialogFragment;
import com.ixtazo.twpublishing.ui.TWWebviewActivity;
import com.ixtazo.twpublishing.ui.preferences.TWPreferencesActivity;
import com.ixtazo.twpublishing.utils.AnalyticsUtils;
import com.ixtazo.twpublishing.utils.TWPreferencesHelper;
import com.ixtazo.twpublishing.utils.TWToastUtil;
import com.ixtazo.twpublishing.utils.TWUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class DSAMainActivity extends TWHomeBaseActivity implements
        HtmlFragment.onHtmlFragmentListener {

    /**
     * These values are compared in onActivityResult: a result of 11 opens the package whose id is
     * in the "cp" extra, 12 refreshes after that package was deleted, and 14 is the request code
     * the phone archive is started with.
     */
    private static int ARCHIVE_CP_OPEN = 11;
    private static int ARCHIVE_CP_DELETE = 12;
    private static int ARCHIVE_REQUEST_CODE = 14;

    /**
     * The reader fragment that is currently visible. onReady captures it so it can be removed when
     * a newer reader finishes loading.
     */
    private HtmlFragment mReaderFragment;

    /**
     * Set by refreshFromBackground so that the list and thumbnail chain ends in verifyCP and not
     * in showLatest. verifyCP clears it, and so do the failure paths.
     */
    private boolean mReturnFromBackground;

    /**
     * Id of the newest reader container, picked at random in openReader and used as the target of
     * the fragment replace.
     */
    private static int READER_BEHIND_ID;

    /**
     * A single dialog field shared by the region change, the thumbnail download and reader
     * loading. Whichever path ends dismisses whatever the field holds at that moment.
     */
    private ProgressDialog mProgressDialog;
    /**
     * True while the shown package belongs to the secondary download token. onBackPressed uses it
     * to return to the latest package before leaving.
     */
    private boolean mSecondDownloadTokenActive;
    /**
     * Set in onResume and cleared in onPause. Each path that would open the reader checks it and
     * defers the open when it is false.
     */
    private boolean mIsForeground;

    /**
     * mReaderBehindLayout is the reader container currently shown. mReaderTempLayout is the newest
     * container, which stays invisible until its reader calls onReady.
     */
    private FrameLayout mReaderBehindLayout;
    private FrameLayout mReaderTempLayout;

    /**
     * One-shot flags that onCoverReady consumes: the first starts a download once the cover is
     * visible, the second opens the reader.
     */
    private boolean mDownloadAfterCoverOpen;
    private boolean mOpenReaderAfterCover;
    /**
     * Token read at creation. onResume compares it with the stored preference to detect a region
     * change made while away.
     */
    private String currentDownloadToken;

    /**
     * Id of the package shown on the cover or in the reader. 0 means the placeholder cover with no
     * package.
     */
    private int mCurrentContentPackageId;

    /**
     * null means nothing is pending. A value means a reader open was requested while paused, and
     * that value is later passed to openReader as its showProgressDialog argument.
     */
    private Boolean mAwaitingOpenReader = null;

    private static final String TAG = "DSAMainActivity";

    /**
     * Listener handed to TWDownloadHelper.startDownload. Its callbacks drive the cover fragment's
     * progress and button, and its completion opens the reader.
     */
    protected final TWDownloadHelper.onDownloadHelperListener<TWHomeBaseActivity> downloadListener = new TWDownloadHelper.onDownloadHelperListener<TWHomeBaseActivity>(
            this) {

        @Override
        public void onDownloadProgress(float progress, int contentPackageId,
                                       String downloadinfo) {
            HtmlFragment fragment = getCoverFragment();
            if (fragment != null) {
                // The float progress is truncated, so 42.7 is shown as 42.
                fragment.updateDownloadProgress((int) progress);
            }
        }

        @Override
        public void onDownloadFailed(TWApiException exception) {
            Log.e(TAG, "MAIN download failed");
            HtmlFragment fragment = getCoverFragment();
            // Restores the download button so the user can retry after a failure.
            if (fragment != null) {
                fragment.showDownloadProgress(false);
                fragment.showDownloadButton(true);
            }

            // Shows the exception's own message when there is one, otherwise the generic
            // download_failed text.
            if (exception != null) {
                TWToastUtil.showTWToast(getApplicationContext(), exception.getMessage());
            } else {
                TWToastUtil.showTWToast(DSAMainActivity.this, R.string.download_failed);
            }
        }

        @Override
        public void onDownloadCompleted() {
            Log.i(TAG, "download complete");
        }

        // This callback, not onDownloadCompleted, hands off to the reader. When the screen is
        // paused the open is deferred with the loading dialog enabled.
        @Override
        public void onToDownloadComplete() {
            Log.i(TAG, "TO download complete");
            HtmlFragment fragment = getCoverFragment();
            if (fragment != null) {
                fragment.showDownloadProgress(false);
            }
            if (mIsForeground) {
                openReader(true);
            } else {
                mAwaitingOpenReader = new Boolean(true);
            }
        }

        @Override
        public void onPdfDownloadComplete() {
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // On KitKat and later the window is hardware accelerated, presumably for the HTML
        // fragments.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
                    WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        }

        setContentView(R.layout.to_dsa_reader_layout);

        // Stored so that checkIfNeedToDownloadContentPackages can later tell whether the token
        // changed.
        currentDownloadToken = TWPreferencesHelper.getDownloadToken(this);

        ArchiveHelper archiveHelper = new ArchiveHelper(this);
        // Runs before any list or cover work starts.
        archiveHelper.archiveContentPackages();

        // Online, the list refresh chain decides what to show. Offline, only packages already
        // stored locally can be shown.
        if (TWUtils.haveNetworkConnection(getApplicationContext())) {
            updateCPList();
            downloadSplashAdvertise();
        } else {
            Log.d(TAG, "no internet");
            ContentPackage latestContentPackage = ContentPackageHelper
                    .latestContentPackage(DSAMainActivity.this);
            Log.d(TAG, "contentPackage " + latestContentPackage);

            if (latestContentPackage != null) {
                showLatest();
            } else {
                // Offline with no stored package: a full-screen ImageView, stretched with FIT_XY,
                // is added to the root layout, and no cover fragment is created.
                ImageView mImageView = new ImageView(this);
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                mImageView.setLayoutParams(layoutParams);
                mImageView.setScaleType(ImageView.ScaleType.FIT_XY);
                RelativeLayout rootLayout = (RelativeLayout) findViewById(R.id.dsaMainRootLayout);
                rootLayout.addView(mImageView);
            }
        }

        // Called on both the online and the offline path.
        restoreSubscriptions();
    }

    @Override
    public void onPause() {
        // Cleared before super so callbacks that arrive from now on defer reader opens.
        mIsForeground = false;
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        mIsForeground = true;
        // mAwaitingOpenReader is reset to null once replayed, so the reader opens only once per
        // request. Its value only decides whether the loading dialog is shown.
        if (mAwaitingOpenReader != null) {
            // Replays a reader open that was requested while the activity was paused, now that
            // fragment transactions can run in the foreground.
            openReader(mAwaitingOpenReader);
            mAwaitingOpenReader = null;
        }

        // Both checks run on every resume, so a token change made in another screen is picked up
        // on return.
        checkAppUpdate();
        checkIfNeedToDownloadContentPackages();
    }

    /**
     * Starts a region refresh only when online and only when the stored token no longer matches
     * currentDownloadToken. The comparison ignores case, so "ab" and "AB" count as the same token.
     */
    private void checkIfNeedToDownloadContentPackages() {
        if (!TWUtils.haveNetworkConnection(this)) {
            return;
        }
        Log.e(TAG, "currentDownloadToken " + currentDownloadToken);
        boolean downloadTokenChanged = !currentDownloadToken
                .equalsIgnoreCase(TWPreferencesHelper.getDownloadToken(this));
        if (TWUtils.haveNetworkConnection(this)) {
            if (downloadTokenChanged && downloadTokenChanged) {
                updateWithNewDownloadToken();
            }
        }
    }

    /**
     * Shows a blocking dialog and adopts the new token before refreshing, so later resumes compare
     * against it and do not trigger again. The final list pass or an API error dismisses the
     * dialog.
     */
    private void updateWithNewDownloadToken() {
        mProgressDialog = ProgressDialog.show(DSAMainActivity.this, "",
                getString(R.string.changing_region));
        currentDownloadToken = TWPreferencesHelper.getDownloadToken(this);
        updateCPList();
    }

    /**
     * With a secondary token the refresh starts with the secondary list, which chains into the
     * primary list. Otherwise it fetches only the primary list.
     */
    private void updateCPList() {
        if (TWAppManager.hasSecondaryDownloadToken(this)) {
            downloadContentPackageList(true);
        } else {
            downloadContentPackageList(false);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Log.e(TAG, "MAIN ON NEW INTENT " + intent);
    }

    @Override
    public void refreshFromBackground() {
        Log.i(TAG, "activities REFRESH BACKGROUND!!");
        if (TWUtils.haveNetworkConnection(getApplicationContext())) {
            mReturnFromBackground = true;
            openNewSession();
        } else {
            Log.d(TAG, "no internet");
        }
    }

    private void openNewSession() {
        TWSessionHelper sessionHelper = new TWSessionHelper(this);
        sessionHelper
                .setOnSessionHelperListener(new TWSessionHelper.onSessionHelperListener() {

                    @Override
                    public void onOpenNewSessionFinished() {
                        Log.d(TAG, "open new session finished");
                        updateCPList();
                    }

                    @Override
                    public void onApiException(TWApiException errorCode) {
                        // Clearing the flag on a session error keeps a later foreground chain from
                        // being handled as a refresh.
                        mReturnFromBackground = false;
                    }
                });
        sessionHelper.openNewSession();
    }

    /**
     * With secondaryDownloadToken set, this fetches the secondary list first, then calls itself
     * with false. Only that second pass closes the progress dialog and moves on to the cover
     * thumbnail. The first pass sends the secondary token to the helper, the second the primary.
     */
    private void downloadContentPackageList(final boolean secondaryDownloadToken) {
        Log.d(TAG, "downloadContentPackageList!");
        if (!TWUtils.haveNetworkConnection(this)) {
            // Clearing the flag here prevents a later chain from ending in verifyCP by mistake.
            mReturnFromBackground = false;
            return;
        }
        TWContentPackageDownloaderHelper downloaderHelper = new TWContentPackageDownloaderHelper(
                this);
        downloaderHelper
                .setOnContentPackageDownloaderHelperListener(new TWContentPackageDownloaderHelper.onContentPackageDownloaderHelperListener() {

                    @Override
                    public void onContentPackageListFinished() {
                        if (secondaryDownloadToken) {
                            // The primary pass starts right after the secondary one, and the
                            // secondary token's cover thumbnails are requested in parallel without
                            // waiting for them.
                            downloadContentPackageList(false);
                            downloadCoverThumbsForAllContentPackages(true);
                        } else {
                            if (mProgressDialog != null) {
                                mProgressDialog.dismiss();
                                mProgressDialog = null;
                            }
                            // On a background refresh the thumbnail is fetched without a dialog,
                            // and the chain ends in verifyCP.
                            if (mReturnFromBackground) {
                                downloadLatestThumb(false);
                            } else {
                                downloadLatestThumb();
                            }
                        }
                    }

                    @Override
                    public void onApiException(TWApiException errorCode) {
                        // On an API error the chain stops here, after the dialog is closed, and no
                        // cover or thumbnail step follows.
                        if (mProgressDialog != null) {
                            mProgressDialog.dismiss();
                            mProgressDialog = null;
                        }
                    }
                });

        downloaderHelper.downloadContentPackageList(secondaryDownloadToken
                ? TWPreferencesHelper.getSecondaryDownloadToken(this)
                : TWPreferencesHelper.getDownloadToken(this));
    }

    /**
     * Example: current 40, latest 42, stored informed id 41. The user is then told about 42, 42 is
     * saved so the dialog is not shown again, and the dialog appears only if 42 is not yet
     * downloaded. A current id of 0 counts as up to date. The refresh flag is cleared on every
     * path.
     */
    private void verifyCP() {
        ContentPackage contentPackage = ContentPackageHelper
                .latestContentPackage(DSAMainActivity.this);
        int latestContentPackageId = (int) contentPackage.getContentPackageID();

        if (mCurrentContentPackageId == 0
                || mCurrentContentPackageId >= latestContentPackageId) {
            Log.d(TAG, "we have the latest CP");
        } else {
            Log.d(TAG, "inform user");
            int latestInformedCpId = TWPreferencesHelper.getIntvalue(this,
                    "InformedUserAboutNewCP");
            Log.d(TAG, "latestInformedCpId " + latestInformedCpId);
            if (latestInformedCpId < latestContentPackageId) {
                TWPreferencesHelper.saveIntValue(this, latestContentPackageId,
                        "InformedUserAboutNewCP");
                if (!contentPackage.getContentPackageDownloaded()) {
                    Log.d(TAG, "show dialog - not yed downloaded");
                    showDialogNewCP();
                } else {
                    Log.d(TAG, "already downloaded");
                }
            } else {
                Log.d(TAG, "already informed about newer CP");
            }
        }
        mReturnFromBackground = false;
    }

    private void showDialogNewCP() {
        // The download button sets the latest package as current, shows its cover without a button
        // and starts the download at once. Cancel does nothing, and the package still counts as
        // announced.
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.new_edition_available_message)
                .setTitle(R.string.new_edition_available_title)
                .setPositiveButton(R.string.download, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ContentPackage latestContentPackage = ContentPackageHelper.latestContentPackage(DSAMainActivity.this);
                        int latestContentPackageId = (int) latestContentPackage.getContentPackageID();
                        mCurrentContentPackageId = latestContentPackageId;
                        showCover(false);
                        download();
                    }
                })
                .setNegativeButton(R.string.switch_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
        builder.show();
    }

    /**
     * The default form used outside background refreshes shows the "downloading image" dialog.
     */
    private void downloadLatestThumb() {
        downloadLatestThumb(true);
    }

    private void downloadLatestThumb(boolean showProgressDialog) {
        Log.d(TAG, "downloadLatestThumb");
        ContentPackage latestContentPackage = ContentPackageHelper
                .latestContentPackage(this);
        if (latestContentPackage != null) {
            int latestContentPackageId = (int) latestContentPackage
                    .getContentPackageID();
            int thumbnailPublicationPageId = latestContentPackage
                    .getThumbnailPublicationPageID();

            File coverThumb = TWDownloadFileManager
                    .getContentPackageCoverThumbPathWithID(
                            latestContentPackageId, this);
            // No download is needed when the thumbnail file already exists or when the package has
            // no thumbnail page (id 0). The chain then goes straight to verifyCP or to showing the
            // cover.
            if (coverThumb.exists() || thumbnailPublicationPageId == 0) {
                if (mReturnFromBackground) {
                    Log.d(TAG, "we have the latest cover >- verifyCP");
                    verifyCP();
                } else {
                    showLatest();
                    downloadCoverThumbsForAllContentPackages(false);
                }
                return;
            }

            if (showProgressDialog) {
                mProgressDialog = ProgressDialog.show(DSAMainActivity.this,
                        "", getString(R.string.downloading_image));
            }

            TWImageDownloadHelper downloaderHelper = new TWImageDownloadHelper(
                    this);
            downloaderHelper
                    .setOnDownloadHelperParserListener(new TWImageDownloadHelper.onImageDownloadHelperListener() {

                        @Override
                        public void onImageDownloaded() {
                            if (mProgressDialog != null) {
                                mProgressDialog.dismiss();
                            }
                            // After a successful download the chain continues exactly as it does
                            // when the thumbnail was already present.
                            if (mReturnFromBackground) {
                                verifyCP();
                            } else {
                                showLatest();
                                downloadCoverThumbsForAllContentPackages(false);
                            }
                        }

                        @Override
                        public void onImageDownloadFailed(
                                TWApiException exception) {
                            Log.e(TAG, "image download failed");
                            // On failure the dialog is closed and, unless this is a refresh from
                            // background, the cover is shown without its thumbnail.
                            if (mProgressDialog != null) {
                                mProgressDialog.dismiss();
                                mProgressDialog = null;
                            }
                            if (!mReturnFromBackground) {
                                showLatest();
                            }
                            mReturnFromBackground = false;
                        }
                    });
            // The thumbnail for page thumbnailPublicationPageId is stored under
            // latestContentPackageId, the same id whose path was checked above.
            downloaderHelper.downloadCoverThumbnail(thumbnailPublicationPageId,
                    latestContentPackageId);
        } else {
            Log.e(TAG, "no latest CP available!");
            // With no stored package, showLatest falls through to the placeholder cover.
            showLatest();
        }
    }

    /**
     * Requests one thumbnail download per package stored for the chosen token. No listener is set
     * and nothing waits for the results, so the cover is shown without waiting for these
     * thumbnails.
     */
    private void downloadCoverThumbsForAllContentPackages(boolean secondaryDownloadToken) {
        String downloadToken;
        if (secondaryDownloadToken) {
            downloadToken = TWPreferencesHelper
                    .getSecondaryDownloadToken(this);
        } else {
            downloadToken = TWPreferencesHelper.getDownloadToken(this);
        }
        List<ContentPackage> allContentPackagesForDownloadToken = ContentPackageHelper
                .getAllContentPackagesForDownloadToken(this, downloadToken);
        // download cover thumbs for all content packages
        for (ContentPackage contentPackage : allContentPackagesForDownloadToken) {
            int thumbnailPublicationPageId = contentPackage
                    .getThumbnailPublicationPageID();
            int contentPackageID = (int) contentPackage.getContentPackageID();
            TWImageDownloadHelper downloadHelper = new TWImageDownloadHelper(this);
            downloadHelper.downloadCoverThumbnail(thumbnailPublicationPageId,
                    contentPackageID);
        }
    }

    /**
     * Rebuilds the cover only when the latest package differs from the current one. With both at
     * 42 it only logs. A downloaded package gets a cover without a button and opens the reader
     * once the cover is ready; an undownloaded one gets a cover with its download button.
     */
    private void showLatest() {
        Log.e(TAG, "showLatest!!");
        ContentPackage latestContentPackage = ContentPackageHelper
                .latestContentPackage(this);
        if (latestContentPackage != null) {
            // The latest package is treated as the primary one, so back no longer returns here.
            mSecondDownloadTokenActive = false;
            int latestContentPackageId = (int) latestContentPackage
                    .getContentPackageID();
            if (mCurrentContentPackageId != latestContentPackageId) {
                mCurrentContentPackageId = latestContentPackageId;
                Log.e(TAG, "SHOW LATEST " + mCurrentContentPackageId);
                if (latestContentPackage.getContentPackageDownloaded()) {
                    mOpenReaderAfterCover = true;
                    showCover(false);
                } else {
                    showCover();
                }
            } else {
                Log.e(TAG, "LATEST ALREADY OPEN!!");
            }
        } else {
            Log.e(TAG, "NO CP --> SHOW PLACEHOLDER COVER");
            // Id 0 passes the placeholder cover state to the fragment.
            mCurrentContentPackageId = 0;
            showCover();
        }
    }

    private void showCover() {
        showCover(true);
    }

    /**
     * Reuses an existing cover fragment through updateWithArguments, or creates one and keeps its
     * container INVISIBLE until onCoverReady. Any reader container and fragment are removed in the
     * same transaction so the cover takes over the screen.
     */
    private void showCover(boolean showDownloadButton) {
        // The progress and button state is applied to any existing cover before the new arguments
        // arrive.
        showCoverProgress();

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager
                .beginTransaction();
        fragmentTransaction
                .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);

        Bundle arguments = new Bundle();
        arguments.putBoolean("showCover", true);
        arguments.putInt("contentPackageId", mCurrentContentPackageId);
        // Publication id 0 together with showCover true asks the fragment to render the cover
        // rather than a publication.
        arguments.putInt("publicationId", 0);
        arguments.putBoolean("showDownloadButton", showDownloadButton);

        boolean updateCover = true;
        HtmlFragment coverFragment = (HtmlFragment) fragmentManager
                .findFragmentByTag(COVER_FRAGMENT);
        Log.e(TAG, "coverFragment " + coverFragment);
        if (coverFragment == null) {
            Log.e(TAG, "create new cover");
            updateCover = false;
            coverFragment = new HtmlFragment();
            coverFragment.setArguments(arguments);
            fragmentTransaction.replace(R.id.cover_html_layout, coverFragment,
                    COVER_FRAGMENT);
        } else {
            Log.e(TAG, "update cover");
            coverFragment.updateWithArguments(arguments);
        }

        if (mReaderBehindLayout != null) {
            mReaderBehindLayout.setVisibility(View.GONE);
            RelativeLayout rootLayout = (RelativeLayout) findViewById(R.id.rootReaderLayout);
            rootLayout.removeView(mReaderBehindLayout);
            mReaderBehindLayout = null;

            HtmlFragment readerFragment = (HtmlFragment) fragmentManager
                    .findFragmentByTag(READER_FRAGMENT);
            fragmentTransaction.remove(readerFragment);
        }

        // commitAllowingStateLoss lets this run from asynchronous callbacks even after state has
        // been saved.
        fragmentTransaction.commitAllowingStateLoss();

        // Only a newly created cover is hidden. A reused cover stays visible while it updates.
        if (!updateCover) {
            View coverLayout = findViewById(R.id.cover_html_layout);
            coverLayout.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Does nothing when the package has no tablet-optimized publication (id 0), and in that case
     * no dialog is shown either. Otherwise it reports the open and loads a new reader into an
     * invisible container. Any reader already showing stays visible until onReady swaps the
     * containers.
     */
    private void openReader(boolean showProgressDialog) {
        Log.e(TAG, "OPEN READER");
        int publicationId = PublicationHelper.getTabletOptimizedPublicationIdForContentPackage(this, mCurrentContentPackageId);

        if (publicationId != 0) {
            if (showProgressDialog) {
                showLoadingReader(true);
            }
            TWGuaranteedHttpRequest httpRequest = new TWGuaranteedHttpRequest(this);
            httpRequest.reportOpenNewspaper(TWDownloadHelper.DownloadMode.DownloadModeTabletOptimized, mCurrentContentPackageId, publicationId);


            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.setTransitionStyle(FragmentTransaction.TRANSIT_FRAGMENT_FADE);

            Bundle arguments = new Bundle();
            arguments.putBoolean("showCover", false);
            arguments.putInt("contentPackageId", mCurrentContentPackageId);
            arguments.putInt("publicationId", publicationId);

            HtmlFragment readerFragment = new HtmlFragment();
            readerFragment.setArguments(arguments);

            mReaderTempLayout = new FrameLayout(this);
            mReaderTempLayout.setLayoutParams(new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

            // nextInt(1000) yields a value from 0 to 999, which becomes the container's view id
            // and the target of the replace below.
            READER_BEHIND_ID = new Random().nextInt(1000);

            mReaderTempLayout.setId(READER_BEHIND_ID);
            mReaderTempLayout.setVisibility(View.INVISIBLE);

            RelativeLayout rootLayout = (RelativeLayout) findViewById(R.id.rootReaderLayout);
            // Index 0 adds the container beneath the other children of rootReaderLayout.
            rootLayout.addView(mReaderTempLayout, 0);

            fragmentTransaction.replace(READER_BEHIND_ID, readerFragment, READER_FRAGMENT);
            fragmentTransaction.commitAllowingStateLoss();

        } else {
            Log.e(TAG, "publicationId IS ZEROOOOO!!");
        }
    }

    /**
     * A package is new when its id differs from the current one, and the current id is updated
     * first so that download() and openReader use it. A downloaded new package opens the reader at
     * once with a dialog, or is deferred with openReaderWhenReady when paused. An undownloaded
     * package shows its cover and starts the download once the cover is ready.
     */
    @Override
    public void openOrDownloadContentPackage(int contentPackageId,
                                             boolean openReaderWhenReady) {
        boolean newContentPackage = false;
        if (mCurrentContentPackageId != contentPackageId) {
            newContentPackage = true;
            mCurrentContentPackageId = contentPackageId;
        }
        ContentPackage contentPackage = ContentPackageHelper
                .contentPackageForContentPackageId(contentPackageId, this);
        String downloadToken = contentPackage.getDownloadToken();
        String downloadTokenFromPreferences = TWPreferencesHelper
                .getSecondaryDownloadToken(getApplicationContext());
        // The package counts as secondary when its token equals the stored secondary token,
        // ignoring case.
        mSecondDownloadTokenActive = downloadToken
                .equalsIgnoreCase(downloadTokenFromPreferences);

        if (contentPackage.getContentPackageDownloaded()) {
            if (newContentPackage) {
                if (mIsForeground) {
                    openReader(true);
                } else {
                    mAwaitingOpenReader = new Boolean(openReaderWhenReady);
                }
            } else {
                Log.e(TAG, "ready already open");
            }
        } else {
            Log.e(TAG, "download");
            mDownloadAfterCoverOpen = true;
            showCover(false);
        }
    }

    /**
     * Only a deletion of the package on screen matters. That package then gets its cover with a
     * download button.
     */
    private void refreshAfterDeletion(int contentPackageId) {
        Log.e(TAG, "refreshAfterDeletion " + contentPackageId);
        if (mCurrentContentPackageId == contentPackageId) {
            showCover();
        }
    }

    @Override
    protected void openContentPackageOfPreferredMode(
            ContentPackage contentPackage) {
        // Only logs. This screen opens packages through openOrDownloadContentPackage instead.
        Log.e(TAG, "OPEN CONTENTPACKAGE");
    }

    /**
     * Switches the cover into progress mode first, then downloads the package for
     * mCurrentContentPackageId through the inherited downloadCP.
     */
    private void download() {
        showCoverProgress();
        ContentPackage contentPackage = ContentPackageHelper.contentPackageForContentPackageId(mCurrentContentPackageId, DSAMainActivity.this);
        downloadCP(contentPackage);
    }

    private void showCoverProgress() {
        HtmlFragment coverFragment = getCoverFragment();
        if (coverFragment != null) {
            coverFragment.showDownloadProgress(true);
            coverFragment.showDownloadButton(false);
        }
    }

    /**
     * Restores the cover's download button before the base class resets its own state.
     */
    @Override
    public void resetDownloadProgressStatus() {
        downloadFailed();
        super.resetDownloadProgressStatus();
    }

    @Override
    protected void startDownloadForContentPackage(ContentPackage contentPackage) {
        // Uses the helper instance obtained from the application context, with night-edition mode
        // on and downloadListener receiving the progress.
        TWDownloadHelper downloadHelper = TWDownloadHelper.getInstance(DSAMainActivity.this.getApplicationContext());
        downloadHelper.setDownloadNightEdition(true);
        downloadHelper.startDownload(contentPackage, downloadListener, true);
    }

    @Override
    protected void payWallClosed() {
        // Closing the paywall without a purchase is handled like a failed download, so the button
        // comes back.
        downloadFailed();
    }

    @Override
    protected void downloadFailed() {
        HtmlFragment coverFragment = getCoverFragment();
        if (coverFragment != null) {
            coverFragment.showDownloadProgress(false);
            coverFragment.showDownloadButton(true);
        }
    }

    @Override
    protected void payWallOpened() {
        Log.d(TAG, "paywall open");
        // While the paywall is open the cover shows progress and hides its button.
        showCoverProgress();
    }

    @Override
    public void openArchive(int downloadTokenIndex) {
        Log.e(TAG, "openArchive " + downloadTokenIndex);
        AnalyticsUtils.getInstance(getApplicationContext()).trackEvent("Archive",
                "Click", "", 0);
        String downloadToken;
        String archiveTitle;
        // Index 0 selects the primary token and archive title. Any other index selects the
        // secondary ones.
        if (downloadTokenIndex == 0) {
            downloadToken = TWPreferencesHelper
                    .getDownloadToken(DSAMainActivity.this);
            archiveTitle = getResources().getString(R.string.archive);
        } else {
            downloadToken = TWPreferencesHelper
                    .getSecondaryDownloadToken(DSAMainActivity.this);
            archiveTitle = getResources().getString(R.string.secondary_archive);
        }
        openArchiveForDownloadToken(downloadToken, archiveTitle);
    }

    private void openArchiveForDownloadToken(final String downloadToken, String archiveTitle) {
        // The archive does not open while the application reports a download in progress. Tablets
        // get a dialog fragment, phones get a grid activity whose result comes back through
        // onActivityResult.
        if (!((TWApplication) getApplicationContext()).isDownloading()) {
            if (TWUtils.isHoneycombTablet(this)) {
                FragmentManager fm = getSupportFragmentManager();
                final DSAArchiveDialogFragment archiveDialog = new DSAArchiveDialogFragment();
                Bundle args = new Bundle();
                args.putString("DOWNLOAD_TOKEN", downloadToken);
                args.putString("archive_title", archiveTitle);
                archiveDialog.setArguments(args);
                archiveDialog.setArchiveDialogListener(new DSAArchiveDialogFragment.onArchiveListener() {

                    @Override
                    public void onContentPackageSelected(int contentPackageId, boolean download) {
                        // The dialog is dismissed before the selection is handled, so the cover or
                        // reader it opens is not hidden behind it.
                        if (archiveDialog != null) {
                            archiveDialog.dismiss();
                        }
                        onCPSelected(contentPackageId);
                    }

                    @Override
                    public void onContentPackageDeleted(int deletedContentPackageId) {
                        refreshAfterDeletion(deletedContentPackageId);
                    }
                });
                archiveDialog.show(fm, "fragment_archive_dialog");

            } else {
                Log.e(TAG, "open archive smartphone");
                Intent intent = new Intent(this, TWPhoneArchiveGridActivity.class);
                intent.putExtra("archive_title", archiveTitle);
                intent.putExtra("DOWNLOAD_TOKEN", downloadToken);
                startActivityForResult(intent, ARCHIVE_REQUEST_CODE);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.e(TAG, "requestCode " + requestCode + " resultCode " + resultCode + " data " + data);
        if (requestCode == ARCHIVE_REQUEST_CODE) {
            if (resultCode == ARCHIVE_CP_OPEN) {
                if (data != null) {
                    Bundle extras = data.getExtras();
                    // The package id is read from the int extra "cp". A null Intent is ignored.
                    int contentPackageId = extras.getInt("cp");
                    onCPSelected(contentPackageId);
                }
            } else if (resultCode == ARCHIVE_CP_DELETE) {
                if (data != null) {
                    Bundle extras = data.getExtras();
                    int contentPackageId = extras.getInt("cp");
                    refreshAfterDeletion(contentPackageId);
                }
            }
        } else {
            // Results for other request codes are passed on to the login dialog fragment when it
            // is showing.
            Fragment fragment = getSupportFragmentManager().findFragmentByTag("login");
            Log.e(TAG, "fragment " + fragment);
            if (fragment != null) {
                ((TWLoginDialogFragment) fragment).onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    private void onCPSelected(int contentPackageId) {
        // Archive selections always pass openReaderWhenReady as true, so a deferred open still
        // shows the loading dialog.
        openOrDownloadContentPackage(contentPackageId, true);
    }

    @Override
    public void openSettings() {
        boolean isDownloading = ((TWApplication) getApplicationContext()).isDownloading();
        Log.d(TAG, "openSettings " + isDownloading);
        // Settings do not open while a download is running.
        if (!isDownloading) {
            AnalyticsUtils.getInstance(getApplicationContext()).trackEvent("Settings",
                    "Click", "", 0);
            startActivity(new Intent(this, TWPreferencesActivity.class));
        }
    }

    @Override
    public void startDownload() {
        download();
    }

    @Override
    public void showSupplementWithPrefix(String suppPrefix) {
        // not needed
    }

    @Override
    public void goBack() {
        // not needed
    }

    @Override
    public void categoryChanged(String category) {
        // not needed
    }

    /**
     * Both lookups go by fragment tag and return null when no such fragment is attached.
     */
    public HtmlFragment getReaderFragment() {
        return (HtmlFragment) getSupportFragmentManager().findFragmentByTag(
                READER_FRAGMENT);
    }

    public HtmlFragment getCoverFragment() {
        return (HtmlFragment) getSupportFragmentManager().findFragmentByTag(
                COVER_FRAGMENT);
    }

    @Override
    public void sendLinksToClient(HtmlLinks htmlLinks) {
        // not needed
    }

    /**
     * Hides the cover container. When a newer reader container exists, the previous reader
     * fragment and its layout are removed and the new ones take their place. The loading dialog is
     * dismissed last.
     */
    @Override
    public void onReady() {
        Log.e(TAG, "onready!!");

        findViewById(R.id.cover_html_layout).setVisibility(View.GONE);

        if (mReaderTempLayout != null) {
            if (mReaderBehindLayout != null) {
                FragmentTransaction fragmentTransaction = getSupportFragmentManager()
                        .beginTransaction();
                // Old fragment and old layout are removed together, so no fragment is left without
                // its container.
                fragmentTransaction.remove(mReaderFragment).commitAllowingStateLoss();
                RelativeLayout rootLayout = (RelativeLayout) findViewById(R.id.rootReaderLayout);
                rootLayout.removeView(mReaderBehindLayout);
            }
            mReaderFragment = getReaderFragment();
            mReaderBehindLayout = mReaderTempLayout;
        }

        mReaderBehindLayout.setVisibility(View.VISIBLE);

        showLoadingReader(false);
    }

    /**
     * Showing creates a new non-cancelable spinner and stores it in the shared field. Hiding
     * dismisses whatever dialog the field holds at that moment.
     */
    private void showLoadingReader(boolean show) {
        if (show) {
            mProgressDialog = new ProgressDialog(DSAMainActivity.this);
            mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            mProgressDialog.setMessage(getString(R.string.loading));
            mProgressDialog.setCancelable(false);
            mProgressDialog.show();
        } else {
            if (mProgressDialog != null) {
                mProgressDialog.dismiss();
            }
        }
    }

    @Override
    public void openUrl(String urlPath) {
        // mailto links go to an email app through ACTION_SENDTO. Every other URL opens in the
        // in-app web view.
        if (urlPath.startsWith("mailto:")) {
            Intent emailIntent = new Intent(android.content.Intent.ACTION_SENDTO, Uri.parse(urlPath));
            startActivity(emailIntent);
        } else {
            Intent intent = new Intent(this, TWWebviewActivity.class);
            intent.putExtra(TWWebviewActivity.WEB_URL, urlPath);
            startActivity(intent);
        }
    }

    @Override
    public void openImageViewer(ArrayList<TWContentItem> items, int startPosition) {
        Log.d(TAG, "openImageViewer " + items.size());
        // An empty list starts nothing. The viewer gets the items, a night-edition flag and the
        // index to start at.
        if (items != null && items.size() > 0) {
            Intent intent = new Intent(this, TWImageViewerActivity.class);
            intent.putExtra("images", items);
            intent.putExtra("from_nightedition", true);
            intent.putExtra("open_index", startPosition);
            startActivity(intent);
        }
    }

    /**
     * Makes the cover visible. A pending download takes precedence over a pending reader open, and
     * each flag is cleared when it is used, so each request runs once.
     */
    @Override
    public void onCoverReady() {
        Log.e(TAG, "onCoverReady!");
        View coverLayout = findViewById(R.id.cover_html_layout);
        coverLayout.setVisibility(View.VISIBLE);

        if (mDownloadAfterCoverOpen) {
            mDownloadAfterCoverOpen = false;
            download();
        } else if (mOpenReaderAfterCover) {
            mOpenReaderAfterCover = false;
            if (mIsForeground) {
                openReader(true);
            } else {
                mAwaitingOpenReader = new Boolean(true);
            }
        }
    }

    /**
     * Tags used to look up the cover and reader fragments in the fragment manager.
     */
    private static final String READER_FRAGMENT = "READER_FRAGMENT";
    private static final String COVER_FRAGMENT = "COVER_FRAGMENT";

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // A fixed entry is put into outState before the superclass saves the rest.
        outState.putString("WORKAROUND_FOR_BUG_19917_KEY",
                "WORKAROUND_FOR_BUG_19917_VALUE");
        super.onSaveInstanceState(outState);
    }

    @Override
    public void shareArticle(TWShareObject shareObject) {
        // not needed
    }

    @Override
    public void openSupplements() {
        // not needed
    }

    /**
     * Passes the current id, so the package is never treated as new. A downloaded package only
     * logs, and an undownloaded one shows its cover and starts downloading.
     */
    @Override
    public void openReplicaReader() {
        openOrDownloadContentPackage(mCurrentContentPackageId, false);
    }

    @Override
    public void openNextGenReader() {
    }

    @Override
    public void getSupplementsNotOpenedValue() {
    }

    /**
     * When a secondary token exists and a secondary package is shown, back returns to the latest
     * package instead of leaving. In every other case the default back handling runs.
     */
    @Override
    public void onBackPressed() {
        Log.e(TAG, "back! " + TWPreferencesHelper.getSecondaryDownloadToken(DSAMainActivity.this) + " mSecondDownloadTokenActive " +
                mSecondDownloadTokenActive);
        if (TWPreferencesHelper.getSecondaryDownloadToken(DSAMainActivity.this) != null) {
            if (mSecondDownloadTokenActive) {
                Log.e(TAG, "go back to main!!");
                showLatest();
            } else {
                super.onBackPressed();
            }
        } else {
            super.onBackPressed();
        }
    }
}
