/*
 * Drives the newspaper home screen. It shows a loading state, refreshes the content package list
 * from the server when needed, downloads the front-page publication for the current download
 * token, and then shows the latest stored package with its date, top view and a cropped cover
 * preview. On first creation the list is downloaded directly. On later resumes a new session is
 * opened first. Either path ends in downloadHomeTO and then showHomeTo. A refresh runs at startup,
 * when the download token has changed, or when more than an hour has passed since the last update
 * and no list request is in flight.
 */
package com.ixtazo.twpublishing.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.callback.BitmapAjaxCallback;
import com.ixtazo.twpublishing.R;
import com.ixtazo.twpublishing.TWApplication;
import com.ixtazo.twpublishing.api.TWApiException;
import com.ixtazo.twpublishing.api.TWAppManager;
import com.ixtazo.twpublishing.api.TWContentPackageDownloaderHelper;
import com.ixtazo.twpublishing.api.TWDownloadHelper;
import com.ixtazo.twpublishing.api.TWGuaranteedHttpRequest;
import com.ixtazo.twpublishing.api.TWSessionHelper;
import com.ixtazo.twpublishing.dao.ContentPackage;
import com.ixtazo.twpublishing.helper.ArchiveHelper;
import com.ixtazo.twpublishing.helper.ContentPackageHelper;
import com.ixtazo.twpublishing.helper.PublicationHelper;
import com.ixtazo.twpublishing.service.CoverDownloadService;
import com.ixtazo.twpublishing.ui.preferences.TWPreferencesActivity;
import com.ixtazo.twpublishing.utils.AnalyticsUtils;
import com.ixtazo.twpublishing.utils.TWPreferencesHelper;
import com.ixtazo.twpublishing.utils.TWToastUtil;
import com.ixtazo.twpublishing.utils.TWUtils;
import com.ixtazo.twpublishing.utils.Typefaces;
import com.ixtazo.twpublishing.view.TWNewspaperTopView;

import java.util.Date;
import java.util.concurrent.TimeUnit;

/**
 * Home screen for the newspaper layout. Besides its lifecycle hooks, it overrides the callbacks
 * that reset, start and advance the download button and progress bar.
 */
public class TWHomeNewsPaperActivity extends TWHomeBaseActivity implements HomeInterface {

    private static final String TAG = "TWNewspaperHomeActivity";

    /**
     * True from onCreate until the first onResume. While set, checkIfNeedToDownloadContentPackages
     * always refreshes, and it downloads the list directly instead of opening a new session first.
     */
    private boolean mNeedToStartup;

    /**
     * Set while a content package list request is in flight and cleared when it finishes. This
     * stops the hourly refresh from starting a second request. It is also cleared on an API
     * error, so later timed refreshes can still run.
     */
    private boolean mDownloadingContentPackages;

    /**
     * Latest stored content package, set only by updateWithLatestContentPackage. It is null until
     * a package is found, and the download button acts on it.
     */
    private ContentPackage currentContentPackage;

    /**
     * Holds the cropped cover only when it is a separate bitmap from the downloaded one, so
     * onDestroy recycles just that copy.
     */
    private Bitmap lastContentPackageBitmap;

    /**
     * Download token seen at the last check. Comparing it with the stored token detects a change,
     * and a change forces a refresh.
     */
    private String currentDownloadToken;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.home_newspaper_layout);

        // The page view is tracked here only when the newer analytics is not available.
        if (!TWAppManager.analyticsV2Available(getApplicationContext())) {
            AnalyticsUtils.getInstance(getApplicationContext()).trackPageView("Home");
        }

        currentDownloadToken = TWPreferencesHelper.getDownloadToken(this);

        // Views are set up, with the loading state shown, before the check below, because the
        // offline path may call showHomeTo straight away.
        initViews();

        mNeedToStartup = true;

        checkIfNeedToDownloadContentPackages();

        ArchiveHelper archiveHelper = new ArchiveHelper(this);
        archiveHelper.archiveContentPackages();


        if (TWUtils.haveNetworkConnection(getApplicationContext())) {
            downloadSplashAdvertise();
        }

        restoreSubscriptions();
    }

    /**
     * Toggle from loading to overview
     *
     * @param showLoading
     */
    private void showLoadingViews(boolean showLoading) {
        // Passing true hides the footer, overview and top view and shows the loading layout;
        // passing false does the reverse.
        findViewById(R.id.layoutFooter).setVisibility(showLoading ? View.GONE : View.VISIBLE);
        findViewById(R.id.layoutLoadingTO).setVisibility(showLoading ? View.VISIBLE : View.GONE);
        findViewById(R.id.layoutTO).setVisibility(showLoading ? View.GONE : View.VISIBLE);
        findViewById(R.id.newspaperTopView).setVisibility(showLoading ? View.GONE : View.VISIBLE);
    }

    /**
     * Download the content package list when necessary
     */
    private void checkIfNeedToDownloadContentPackages() {

        // Offline, only what is already stored is shown. With no stored package the loading views
        // stay visible, because nothing hides them.
        if (!TWUtils.haveNetworkConnection(this)) {
            ContentPackage contentPackage = ContentPackageHelper.latestContentPackage(this);
            if (contentPackage != null) {
                showHomeTo((int) contentPackage.getContentPackageID());
            }
            return;
        }

        // Determine the last update time
        Date lastUpdate = TWPreferencesHelper.getLastContentPackageUpdate(this);
        Date now = new Date();
        // Example: a last update at 10:00 and a current time of 11:30 give 90 minutes, which
        // passes the hourly test below; exactly 60 minutes does not.
        long diff = now.getTime() - lastUpdate.getTime();
        long diffMinutes = TimeUnit.MILLISECONDS.toMinutes(diff);

        // The token read here is compared with the one kept in the field. A changed token updates
        // the field and inserts the home publications before any download starts.
        String homeTokenNew = TWPreferencesHelper.getDownloadToken(this);

        // check if downloadToken changed
        boolean tokenChanged = (!currentDownloadToken.equalsIgnoreCase(homeTokenNew));

        // The in-flight flag blocks only the timed refresh; startup and a token change start a
        // request regardless. So when onResume follows onCreate, the list request started at
        // creation stops the resume check from sending another.
        boolean canUpdate = ((diffMinutes > 60) && TWUtils.haveNetworkConnection(this) && !mDownloadingContentPackages);

        if (canUpdate || mNeedToStartup || tokenChanged) {
            if (tokenChanged) {
                currentDownloadToken = TWPreferencesHelper.getDownloadToken(this);
                TWSessionHelper sessionHelper = new TWSessionHelper(this);
                sessionHelper.insertToHomePublications();
            }

            // Only the startup pass skips opening a session. A resume opens a new session, and its
            // success callback downloads the list.
            if (!mNeedToStartup) {
                openNewSession();
            } else {
                downloadContentPackageList();
            }
        }
    }


    /**
     * Open new session when user has come back to the app
     */
    private void openNewSession() {
        // Loading views cover the screen during the session request. An API error hides them again
        // without downloading anything.
        showLoadingViews(true);

        TWSessionHelper sessionHelper = new TWSessionHelper(this);
        sessionHelper.setOnSessionHelperListener(new TWSessionHelper.onSessionHelperListener() {
            @Override
            public void onOpenNewSessionFinished() {
                // Home publications are inserted again for the new session before the list is
                // fetched.
                TWSessionHelper sessionHelper = new TWSessionHelper(TWHomeNewsPaperActivity.this);
                sessionHelper.insertToHomePublications();

                downloadContentPackageList();
            }

            @Override
            public void onApiException(TWApiException apiException) {
                showLoadingViews(false);
            }
        });
        sessionHelper.openNewSession();
    }

    /**
     * Download the ContentPackageList
     */
    private void downloadContentPackageList() {
        // Offline, this returns without setting the in-flight flag or changing the views.
        if (!TWUtils.haveNetworkConnection(this)) {
            return;
        }

        TWContentPackageDownloaderHelper downloaderHelper = new TWContentPackageDownloaderHelper(this);
        downloaderHelper.setOnContentPackageDownloaderHelperListener(new TWContentPackageDownloaderHelper.onContentPackageDownloaderHelperListener() {
            @Override
            public void onContentPackageListFinished() {
                mDownloadingContentPackages = false;

                downloadHomeTO();
            }

            @Override
            public void onApiException(TWApiException apiException) {
                mDownloadingContentPackages = false;
                showLoadingViews(false);
            }
        });
        // The flag is set before the request starts, so a check that arrives meanwhile sees it.
        mDownloadingContentPackages = true;
        showLoadingViews(true);
        downloaderHelper.downloadContentPackageList();
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.e(TAG, "HOME onResume");

        // Check for appUpdate
        checkAppUpdate();

        // Cleared before the check, so every resume, including the one right after onCreate, takes
        // the session path when a refresh is due.
        mNeedToStartup = false;

        checkIfNeedToDownloadContentPackages();

        TWApplication application = (TWApplication) getApplicationContext();
        // When a download is already running, downloadListener is registered with the shared
        // helper so the progress views keep receiving updates.
        if (application.isDownloading()) {
            TWDownloadHelper downloadHelper = TWDownloadHelper.getInstance(getApplicationContext());
            downloadHelper.addOnDownloadHelperListener(downloadListener);
        }

        resetDownloadProgressStatus();

        // Run guaranteed http requests
        TWGuaranteedHttpRequest request = new TWGuaranteedHttpRequest(this);
    }


    @Override
    protected void onRestart() {
        super.onRestart();
        Log.e(TAG, "HOME onRestart");
    }

    private void initViews() {
        // The screen starts in the loading state and stays there until a content package is shown.
        showLoadingViews(true);

        // Style views
        TextView txtNewspaperToday = findViewById(R.id.txtNewspaperToday);
        txtNewspaperToday.setTypeface(Typefaces.get(this, getString(R.string.default_font)));


        Button btnNewspaperDownload = findViewById(R.id.btnDownload);
        btnNewspaperDownload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // currentContentPackage is null until updateWithLatestContentPackage has found a
                // package.
                downloadOrOpenContentPackage(currentContentPackage);
            }
        });
    }

    public void downloadOrOpenCurrentContentPackage() {
        downloadOrOpenContentPackage(currentContentPackage);
    }

    /**
     * Show homeTO before downloading articles
     */
    private void downloadHomeTO() {
        String homeTokenNew = TWPreferencesHelper.getDownloadToken(TWHomeNewsPaperActivity.this);

        // Front-page IDs are stored per token. For a token abc, the keys are
        // FrontListCPIDForDTokenabc and FrontListPBIDForDTokenabc.
        final int contentPackageID = TWPreferencesHelper.getIntvalue(this, "FrontListCPIDForDToken" + homeTokenNew);
        final int publicationID = TWPreferencesHelper.getIntvalue(this, "FrontListPBIDForDToken" + homeTokenNew);

        boolean toDownloadNeeded = false;

        // If either ID is 0, nothing is downloaded and showHomeTo receives the package ID as it
        // is. An ID of 0 skips the fragment update, but the latest package is still shown.
        if (contentPackageID != 0 && publicationID != 0) {
            toDownloadNeeded = !PublicationHelper.toHomePublicationDownloaded(this, publicationID);
        }

        TWDownloadHelper downloadHelper = TWDownloadHelper.getInstance(TWHomeNewsPaperActivity.this);
        // A new listener is added on every call. Only the front-page completion and failure
        // callbacks act.
        downloadHelper.addOnDownloadHelperListener(new TWDownloadHelper.onDownloadHelperListener<TWHomeNewsPaperActivity>(TWHomeNewsPaperActivity.this) {
            @Override
            public void onToDownloadComplete() {
                showHomeTo(contentPackageID);
            }

            @Override
            public void onDownloadProgress(float completed, int total, String title) {
                // nothing
            }

            @Override
            public void onDownloadCompleted() {
                // nothing
            }

            @Override
            public void onDownloadFailed(TWApiException apiException) {
                Log.e(TAG, "DOWNLOAD FAILED!!");
                // A failed front-page download ends the home screen. The toast uses the
                // application context because the activity is finishing.
                TWHomeNewsPaperActivity.this.finish();
                TWToastUtil.showTWToast(TWHomeNewsPaperActivity.this.getApplicationContext(), R.string.failed_app_start);
            }

            @Override
            public void onPdfDownloadComplete() {

            }
        });

        if (toDownloadNeeded) {
            downloadHelper.downloadHomeTO(contentPackageID, publicationID);
        } else {
            showHomeTo(contentPackageID);
        }
    }

    /**
     * Show the top part of the newspaper
     * When downloading completed
     */
    private void showHomeTo(int contentPackageid) {

        // Loading views are hidden before the fragment lookup, so they go away even when the
        // fragment is missing.
        showLoadingViews(false);

        FragmentManager fragmentManager = getSupportFragmentManager();
        TWHomeTOFragment homeTOFragment = (TWHomeTOFragment) fragmentManager.findFragmentById(R.id.homeFragmentTo);
        if (homeTOFragment != null) {
            // A value of 0 means no front-page package is known, and the fragment is then not
            // updated.
            if (contentPackageid != 0) {
                homeTOFragment.updateWithContentPackageId(contentPackageid);
            }
            updateWithLatestContentPackage();
        }
    }

    public void updateWithLatestContentPackage() {
        ContentPackage contentPackage = ContentPackageHelper.latestContentPackage(this);
        Log.d(TAG, "contentPackage " + contentPackage);

        if (contentPackage != null) {
            currentContentPackage = contentPackage;

            // Update the title
            TextView txtNewspaperToday = findViewById(R.id.txtNewspaperToday);
            // The title shows the package's publication date, formatted by ContentPackageHelper
            // and upper-cased.
            txtNewspaperToday.setText(ContentPackageHelper.getFormattedPubicationDate(this, currentContentPackage.getContentPackagePublicationDate(), false).toUpperCase());

            // Update the top view
            TWNewspaperTopView topView = findViewById(R.id.newspaperTopView);
            topView.updateWithContentPackage(currentContentPackage);

            // Update the preview
            AQuery aq = new AQuery(this);
            int coverPageId = currentContentPackage.getThumbnailPublicationPageID();
            // The cover URL is built from the package ID and its thumbnail page ID.
            String homeBitmapUrl = CoverDownloadService.getCoverDownloadUrl(this, (int) currentContentPackage.getContentPackageID(), coverPageId, false);
            // AQuery loads the cover with memory and file caching enabled, and this callback sets
            // the image view itself.
            aq.id(R.id.newspaperContentPackageThumbnail).image(homeBitmapUrl, true, true, 0, 0, new BitmapAjaxCallback() {

                @Override
                public void callback(String url, ImageView iv, Bitmap bm, AjaxStatus status) {
                    // Example: a 600x900 cover becomes a 600x160 strip, while a 600x120 cover is
                    // taken whole. When the crop covers the whole image, createBitmap can return
                    // the same bitmap, so the field stays null. A null bitmap leaves the view
                    // unchanged.
                    if (bm != null) {
                        // Crop the top strip of the cover, at most 160 pixels high
                        Bitmap cropped = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), Math.min(160, bm.getHeight()));
                        lastContentPackageBitmap = (cropped != bm) ? cropped : null;
                        iv.setImageBitmap(cropped);
                    }
                }

            });

            showLoadingViews(false);
        }

        // This runs even when no package is stored, which leaves the button on the plain download
        // text.
        resetDownloadProgressStatus();
    }

    /**
     * Callback when archive button is clicked.
     *
     * @param v
     */
    public void btnArchiveClicked(View v) {
        startActivity(new Intent(this, TWArchiveActivity.class));
    }

    /**
     * Callback when settings button is clicked.
     *
     * @param v
     */
    public void btnSettingsClicked(View v) {
        startActivity(new Intent(this, TWPreferencesActivity.class));
    }

    /**
     * Callback when help button is clicked.
     *
     * @param v
     */
    public void btnHelpClicked(View v) {
        startActivity(new Intent(this, TWHelpDialogActivity.class));
        overridePendingTransition(0, 0);
    }

    /**
     * Reset the download progress status views
     */
    @Override
    public void resetDownloadProgressStatus() {
        // Change the button to show available
        ProgressBar progressDownload = findViewById(R.id.progressDownload);
        progressDownload.setVisibility(View.GONE);

        // For a downloaded package the button reads the paper. Otherwise the free-download count
        // picks the text: 1 gives the singular text, 3 gives a text with the count 3, and 0 or
        // below gives the plain download text. Without a current package, the plain text is used.
        Button btnNewspaperDownload = findViewById(R.id.btnDownload);
        if (currentContentPackage != null) {
            if (currentContentPackage.getContentPackageDownloaded()) {
                btnNewspaperDownload.setText(R.string.lees_de_krant);
            } else {
                int freeDownloads = TWPreferencesHelper.getIntvalue (this, "UD_NUMBER_FREE_DOWNLOADS");
                if (freeDownloads>0 && freeDownloads==1) {
                    btnNewspaperDownload.setText("Download (nog 1 gratis krant)");
                } else if (freeDownloads>1) {
                    btnNewspaperDownload.setText("Download (nog " + freeDownloads + " gratis kranten)");
                } else {
                    btnNewspaperDownload.setText(R.string.download_newspaper);
                }
            }
        } else {
                btnNewspaperDownload.setText(R.string.download_newspaper);
        }
    }

    /**
     * Update views for a new download
     */
    @Override
    public void updateForStartDownload() {
        ProgressBar progressDownload = findViewById(R.id.progressDownload);
        progressDownload.setVisibility(View.VISIBLE);
        // A progress of 1 makes a freshly started download visible before real progress arrives.
        progressDownload.setProgress(1);

        Button btnNewspaperDownload = findViewById(R.id.btnDownload);
        btnNewspaperDownload.setText(R.string.downloading);
    }

    /**
     * Update the download progress bar and button
     *
     * @param progress
     * @param max
     */
    @Override
    public void updateProgress(float progress, int max) {
        ProgressBar progressDownload = findViewById(R.id.progressDownload);
        progressDownload.setVisibility(View.VISIBLE);

        Button btnNewspaperDownload = findViewById(R.id.btnDownload);
        btnNewspaperDownload.setText(R.string.downloading);

        // The float progress is truncated (42.7 becomes 42) and is shown against max.
        progressDownload.setProgress((int) progress);
        progressDownload.setMax(max);
    }

    @Override
    public void onDestroy() {
        // Only the cropped copy made in updateWithLatestContentPackage is recycled here.
        if (lastContentPackageBitmap != null)
            lastContentPackageBitmap.recycle();

        super.onDestroy();
    }

    /**
     * Left empty, so a background refresh request has no effect on this screen.
     */
    @Override
    public void refreshFromBackground() {

    }
}
