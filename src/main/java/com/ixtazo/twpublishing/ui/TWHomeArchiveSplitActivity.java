/*
 * onCreate lays out the screen, archives older packages, shows the latest package's date and
 * cover, and wires the button to the inherited downloadOrOpenContentPackage. onResume lets a
 * running download of that same package report to this screen again through the inherited
 * downloadListener. The HomeInterface methods switch the progress bar on and off and change the
 * button text; resetDownloadProgressStatus derives the idle text from the package's downloaded
 * flag. refreshFromBackground reloads everything through updateWithLatestContentPackage.
 */
package com.ixtazo.twpublishing.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.ixtazo.twpublishing.R;
import com.ixtazo.twpublishing.TWApplication;
import com.ixtazo.twpublishing.api.TWAppManager;
import com.ixtazo.twpublishing.api.TWDownloadHelper;
import com.ixtazo.twpublishing.dao.ContentPackage;
import com.ixtazo.twpublishing.helper.ArchiveHelper;
import com.ixtazo.twpublishing.helper.ContentPackageHelper;
import com.ixtazo.twpublishing.service.CoverDownloadService;
import com.ixtazo.twpublishing.utils.AnalyticsUtils;
import com.ixtazo.twpublishing.utils.TWUtils;

/**
 * Home style 2: today's edition (the latest content package) with its download or read button,
 * beside the archive of the other editions (TWArchiveFragment, which leaves today's package out in
 * this style). Downloading, the paywall and opening come from TWHomeBaseActivity.
 */
public class TWHomeArchiveSplitActivity extends TWHomeBaseActivity implements HomeInterface {

    /**
     * Null when no content package exists; the download button is then hidden and the date and
     * cover are left unchanged.
     */
    private ContentPackage mCurrentContentPackage;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.home_archive_split_layout);

        // The page view is only tracked here when analytics v2 is not available.
        if (!TWAppManager.analyticsV2Available(getApplicationContext())) {
            AnalyticsUtils.getInstance(getApplicationContext()).trackPageView("Home");
        }

        // The field is read at tap time, so a package reloaded by refreshFromBackground is the one
        // that is downloaded or opened.
        findViewById(R.id.btnDownload).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                downloadOrOpenContentPackage(mCurrentContentPackage);
            }
        });

        // Archiving runs before the latest package is read for display.
        new ArchiveHelper(this).archiveContentPackages();
        updateWithLatestContentPackage();

        if (TWUtils.haveNetworkConnection(getApplicationContext())) {
            downloadSplashAdvertise();
        }
        restoreSubscriptions();
    }

    @Override
    public void onResume() {
        super.onResume();
        checkAppUpdate();

        // a download of today's package that is still running reports to this screen again
        TWApplication application = (TWApplication) getApplicationContext();
        // Only a download of the package shown here is reattached; a download of another package
        // leaves this screen alone.
        if (application.isDownloading() && mCurrentContentPackage != null
                && application.getContentPackageIdDownloading() == mCurrentContentPackage.getContentPackageID()) {
            TWDownloadHelper.getInstance(getApplicationContext()).addOnDownloadHelperListener(downloadListener);
        }
        // The button returns to its idle text here, even when a listener was just reattached.
        resetDownloadProgressStatus();
    }

    @Override
    protected void refreshFromBackground() {
        updateWithLatestContentPackage();
    }

    private void updateWithLatestContentPackage() {
        // With no package the previous date and cover stay on screen; only the button is hidden by
        // the reset below.
        mCurrentContentPackage = ContentPackageHelper.latestContentPackage(this);
        if (mCurrentContentPackage != null) {
            TextView txtNewspaperToday = (TextView) findViewById(R.id.txtNewspaperToday);
            txtNewspaperToday.setText(ContentPackageHelper.getFormattedPubicationDate(this,
                    mCurrentContentPackage.getContentPackagePublicationDate(), false).toUpperCase());

            // The cover url comes from the package id and its thumbnail page id.
            String coverUrl = CoverDownloadService.getCoverDownloadUrl(this, (int) mCurrentContentPackage.getContentPackageID(),
                    mCurrentContentPackage.getThumbnailPublicationPageID(), false);
            // AQuery loads the cover with memory and file caching, no target width and no fallback
            // image.
            new AQuery(this).id(R.id.imgNewspaper).image(coverUrl, true, true, 0, 0);
        }
        resetDownloadProgressStatus();
    }

    @Override
    public void updateForStartDownload() {
        // Progress starts at 1 rather than 0, so the bar is not empty when the download starts.
        ProgressBar progressDownload = (ProgressBar) findViewById(R.id.progressDownload);
        progressDownload.setVisibility(View.VISIBLE);
        progressDownload.setProgress(1);
        ((Button) findViewById(R.id.btnDownload)).setText(R.string.downloading);
    }

    /**
     * The second argument becomes the bar's maximum here, so callers pass the total there.
     */
    @Override
    public void updateProgress(float progress, int max) {
        ProgressBar progressDownload = (ProgressBar) findViewById(R.id.progressDownload);
        progressDownload.setVisibility(View.VISIBLE);
        progressDownload.setProgress((int) progress);
        progressDownload.setMax(max);
        ((Button) findViewById(R.id.btnDownload)).setText(R.string.downloading);
    }

    /**
     * Idle state: no progress bar, and a button only when a package exists.
     */
    @Override
    public void resetDownloadProgressStatus() {
        findViewById(R.id.progressDownload).setVisibility(View.GONE);
        Button btnDownload = (Button) findViewById(R.id.btnDownload);
        btnDownload.setVisibility(mCurrentContentPackage != null ? View.VISIBLE : View.GONE);
        if (mCurrentContentPackage != null) {
            // A null downloaded flag counts as not downloaded, so the button offers the download.
            boolean downloaded = mCurrentContentPackage.getContentPackageDownloaded() != null
                    && mCurrentContentPackage.getContentPackageDownloaded();
            btnDownload.setText(downloaded ? R.string.lees_de_krant : R.string.download_newspaper);
        }
    }
}
