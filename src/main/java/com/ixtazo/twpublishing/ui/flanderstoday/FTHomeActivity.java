/*
 * Drives the home screen: the cover and date of the newest content package, a download/open
 * button, settings and archive buttons, and a live news grid fragment. mCurrentCP holds the
 * package that the button and the cover act on, and only updateWithLatestContentPackage sets it. A
 * background refresh runs as a callback chain: openNewSession, then downloadContentPackageList,
 * whose completion reloads the latest package and starts checkLatestTeaserList, which ends by
 * updating the grid. Download progress arrives through the base class's updateForStartDownload,
 * updateProgress and resetDownloadProgressStatus, and is shown in a single lazily built
 * ProgressDialog.
 */
package com.ixtazo.twpublishing.ui.flanderstoday;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import com.androidquery.AQuery;
import com.ixtazo.twpublishing.R;
import com.ixtazo.twpublishing.TWApplication;
import com.ixtazo.twpublishing.api.FTLiveNewsUpdateHelper;
import com.ixtazo.twpublishing.api.TWApiException;
import com.ixtazo.twpublishing.api.TWContentPackageDownloaderHelper;
import com.ixtazo.twpublishing.api.TWDownloadHelper;
import com.ixtazo.twpublishing.api.TWImageDownloadHelper;
import com.ixtazo.twpublishing.api.TWSessionHelper;
import com.ixtazo.twpublishing.api.model.FTLiveNewsPackage;
import com.ixtazo.twpublishing.dao.ContentPackage;
import com.ixtazo.twpublishing.helper.ContentPackageHelper;
import com.ixtazo.twpublishing.service.CoverDownloadService;
import com.ixtazo.twpublishing.ui.TWHomeBaseActivity;
import com.ixtazo.twpublishing.ui.preferences.TWPreferencesActivity;
import com.ixtazo.twpublishing.ui.to.DSAArchiveDialogFragment;
import com.ixtazo.twpublishing.utils.TWPreferencesHelper;
import com.ixtazo.twpublishing.utils.TWUtils;
import com.ixtazo.twpublishing.utils.Typefaces;

import java.util.List;

public class FTHomeActivity extends TWHomeBaseActivity implements FTLiveNewsGridFragment.OnLiveNewsGridListener {

    private static final String TAG = "FTHomeActivity";

    private FTLiveNewsGridFragment mLiveNewsGridFragment;
    private ContentPackage mCurrentCP;

    /**
     * Non-null only while the dialog is meant to be showing; showDownloadProgress(false) dismisses
     * and clears it.
     */
    private ProgressDialog mDownloadProgressDialog;

    /**
     * Guards checkLatestTeaserList against overlapping checks; only the check's finished callback
     * clears it.
     */
    private boolean mCheckingLatestLiveNews;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // setContentView must come first, because setupViews and the updates below look up views
        // by ID. The grid fragment is captured before any live news check can reach
        // updateLiveNewsGrid.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.home_flanderstoday);

        mLiveNewsGridFragment = (FTLiveNewsGridFragment)getSupportFragmentManager().findFragmentById(R.id.gridFragmentLiveNews);

        setupViews();

        updateWithLatestContentPackage();

        downloadCoverThumbsForAllContentPackages();

        restoreSubscriptions();
    }

    @Override
    public void onResume() {
        super.onResume();

        checkAppUpdate();
        updateButtonText();

        // When a download is running for the package shown here, the download listener is
        // registered again so progress keeps updating this screen. A download of any other package
        // is ignored.
        if (((TWApplication)getApplicationContext()).isDownloading() && ((TWApplication)getApplicationContext()).getContentPackageIdDownloading() == mCurrentCP.getContentPackageID()) {
            // when we resume the app we and there is a download ongoing we add the listener to monitor this download
            TWDownloadHelper.getInstance(getApplicationContext()).addOnDownloadHelperListener(downloadListener);
        }

        // Resume always ends with the dialog hidden; if a download is running, the next
        // updateProgress call recreates and shows it.
        resetDownloadProgressStatus();
    }

    @Override
    protected void onRestart() {
        super.onRestart();

        Log.e(TAG, "onRestart!!");

        // Coming back from the stopped state checks live news again; the busy flag drops the call
        // if a check is still running.
        checkLatestTeaserList();
    }

    @Override
    public void refreshFromBackground() {
        Log.i(TAG, "activities REFRESH BACKGROUND!!");

        // Without a network connection the refresh is skipped entirely; otherwise it starts the
        // session, package list and live news chain.
        if (TWUtils.haveNetworkConnection(getApplicationContext())) {
            openNewSession();
        } else {
            Log.d(TAG, "no internet");
        }
    }

    private void openNewSession() {
        TWSessionHelper sessionHelper = new TWSessionHelper(this);

        sessionHelper.setOnSessionHelperListener(new TWSessionHelper.onSessionHelperListener() {
            @Override
            public void onOpenNewSessionFinished() {
                Log.d(TAG, "open new session finished");

                // update the content packages
                downloadContentPackageList();
            }

            // An API error here ends the refresh chain, so no package list is fetched.
            @Override
            public void onApiException(TWApiException e) {

            }
        });

        sessionHelper.openNewSession();
    }

    private void downloadContentPackageList() {
        Log.d(TAG, "downloadContentPackageList!");

        // Offline, nothing is requested and the screen keeps its current package.
        if (!TWUtils.haveNetworkConnection(this)) {
            return;
        }

        TWContentPackageDownloaderHelper cpDownloaderHelper = new TWContentPackageDownloaderHelper(this);
        cpDownloaderHelper.setOnContentPackageDownloaderHelperListener(new TWContentPackageDownloaderHelper.onContentPackageDownloaderHelperListener() {
            @Override
            public void onContentPackageListFinished() {
                // Once the list has finished, the newest package is reloaded into the header, and
                // the live news check follows.
                updateWithLatestContentPackage();

                checkLatestTeaserList();
            }

            // A failed list download leaves the header and the live news grid unchanged.
            @Override
            public void onApiException(TWApiException e) {

            }
        });
        cpDownloaderHelper.downloadContentPackageList();
    }

    private void checkLatestTeaserList() {
        // If the finished callback never fires, the flag stays set and every later check is
        // skipped.
        if (!mCheckingLatestLiveNews) {
            mCheckingLatestLiveNews = true;

            FTLiveNewsUpdateHelper checkTLatestLiveNewsHelper = new FTLiveNewsUpdateHelper(this);
            checkTLatestLiveNewsHelper.setOnLiveNewsUpdateHelperListener(new FTLiveNewsUpdateHelper.onLiveNewsUpdateHelperListener() {
                @Override
                public void onLiveNewsCheckFinished() {
                    Log.d(TAG, "onLiveNewsCheckFinished");
                    mCheckingLatestLiveNews = false;

                    updateLiveNewsGrid();
                }
            });
            checkTLatestLiveNewsHelper.checkLatestLiveNews();
        } else {
            Log.d(TAG, "busy checking update teaser list");
        }
    }

    private void updateLiveNewsGrid() {
        mLiveNewsGridFragment.update();
    }

    private void downloadCoverThumbsForAllContentPackages() {
        // Starts one thumbnail download per package stored for the default download token, with
        // the package ID cast to int for the helper.
        List<ContentPackage> allConentPackages = ContentPackageHelper.getAllContentPackagesForDefaultDownloadToken(this);
        for (ContentPackage cp : allConentPackages) {
            int cpID = (int)cp.getContentPackageID();
            int thumbnailID = cp.getThumbnailPublicationPageID();

            new TWImageDownloadHelper(this).downloadCoverThumbnail(thumbnailID, cpID);
        }
    }

    private void setupViews() {
        Button btnSettings = (Button)findViewById(R.id.btnSettings);
        btnSettings.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Settings and archive are both blocked while any download is running; the tap is
                // then only logged.
                boolean isDownloading = ((TWApplication)getApplicationContext()).isDownloading();

                Log.d(TAG, "openSettings "+isDownloading);

                if (!isDownloading) {
                    startActivity(new Intent(FTHomeActivity.this, TWPreferencesActivity.class));
                }
            }
        });

        Button btnArchive = (Button)findViewById(R.id.btnArchive);
        btnArchive.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                openArchive();
            }
        });

        // The download button and the cover area both pass mCurrentCP to
        // downloadOrOpenContentPackage, so they always act on the package currently shown.
        Button btnDownload = (Button)findViewById(R.id.btnDownload);
        btnDownload.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                downloadOrOpenContentPackage(mCurrentCP);
            }
        });

        // cover on tap
        RelativeLayout ftLayout = (RelativeLayout)findViewById(R.id.ftCoverLayout);
        ftLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                downloadOrOpenContentPackage(mCurrentCP);
            }
        });
    }

    private void openArchive() {
        boolean isDownloading = ((TWApplication) getApplicationContext()).isDownloading();

        Log.d(TAG, "openArchive " + isDownloading);

        if (!isDownloading) {

            FragmentManager fm = getSupportFragmentManager();
            DSAArchiveDialogFragment archiveDialog = new DSAArchiveDialogFragment();
            Bundle args = new Bundle();
            // The dialog receives the stored download token under DOWNLOAD_TOKEN.
            args.putString("DOWNLOAD_TOKEN", TWPreferencesHelper.getDownloadToken(this));
            archiveDialog.setArguments(args);
            archiveDialog.setArchiveDialogListener(new DSAArchiveDialogFragment.onArchiveListener() {
                @Override
                public void onContentPackageSelected(int selectedCPID, boolean isCPDownloaded) {

                    // The dialog is dismissed first; the chosen package is then looked up by ID
                    // and downloaded or opened the same way as the current cover.
                    if (archiveDialog != null) {
                        archiveDialog.dismiss();
                    }

                    ContentPackage cp = ContentPackageHelper.contentPackageForContentPackageId(selectedCPID, FTHomeActivity.this);
                    downloadOrOpenContentPackage(cp);
                }

                @Override
                public void onContentPackageDeleted(int deletedCPID) {
                    // The deleted package may be the current one, so the button label is
                    // recomputed from mCurrentCP.
                    updateButtonText();
                }
            });
            archiveDialog.show(fm, "fragment_archive_dialog");
        }
    }

    public void updateWithLatestContentPackage() {
        Log.e(TAG, "updateWithLatestContentPackage");

        // When no package is stored, mCurrentCP and the header keep their previous state, and only
        // the progress reset at the end runs.
        ContentPackage contentPckg = ContentPackageHelper.latestContentPackage(this);

        Log.d(TAG, "contentPackage "+contentPckg);

        if (contentPckg != null) {
            mCurrentCP = contentPckg;

            TextView pubDateTV = (TextView)findViewById(R.id.txtNewspaperToday);

            pubDateTV.setTypeface(Typefaces.get(this, "fonts/Trade_Gothic_Condensed_No_18.otf"));

            pubDateTV.setText(ContentPackageHelper.getFormattedPubicationDate(this, mCurrentCP.getContentPackagePublicationDate(), false).toUpperCase());
            pubDateTV.setTextColor(getResources().getColor(R.color.black));

            AQuery aq = new AQuery(this);

            int thumbnailID = mCurrentCP.getThumbnailPublicationPageID();

            int sessionId = (int)TWPreferencesHelper.getIntvalue(this, "UD_SESSION_ID");
            int userId = (int)TWPreferencesHelper.getIntvalue(this, "UD_USER_ID");
            String version = "";
            try {
                version = this.getPackageManager().getPackageInfo(this.getPackageName(), 0).versionName;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }

            // The cover URL for this package and thumbnail page comes from CoverDownloadService.
            // AQuery loads it into imgNewspaper with memory and file caching and shows
            // coverProgress until the image arrives.
            String thumbnailUrl = CoverDownloadService.getCoverDownloadUrl(this, (int)mCurrentCP.getContentPackageID(),thumbnailID, true);

            aq.id(R.id.imgNewspaper).progress(R.id.coverProgress).image(thumbnailUrl, true, true, 0, 0);
        }

        // Always runs, hiding the dialog and syncing the button with the package now shown.
        resetDownloadProgressStatus();
    }

    @Override
    public void updateForStartDownload() {
        Log.e(TAG, "start download");
        showDownloadProgress(true);
    }

    @Override
    public void updateProgress(float progress, int maxProgress) {
        // When no dialog exists, the first progress event only creates and shows one at 0 of 100,
        // and its own values take effect from the next event. Progress is truncated to int, so
        // 42.7 becomes 42.
        if (mDownloadProgressDialog != null) {
            mDownloadProgressDialog.setProgress((int)progress);
            mDownloadProgressDialog.setMax((int)maxProgress);
        } else {
            showDownloadProgress(true);
        }
    }

    @Override
    public void resetDownloadProgressStatus() {
        showDownloadProgress(false);
        updateButtonText();
    }

    private void updateButtonText() {
        // Without a package the button is hidden; otherwise it reads OPEN or DOWNLOAD,
        // upper-cased, depending on the package's downloaded flag.
        if (mCurrentCP != null) {
            Button downloadBtn = (Button) findViewById(R.id.btnDownload);
            downloadBtn.setVisibility(View.VISIBLE);

            boolean isDownloaded = mCurrentCP.getContentPackageDownloaded();

            if (isDownloaded) {
                downloadBtn.setText(getResources().getString(R.string.open).toUpperCase());
            } else {
                downloadBtn.setText(getResources().getString(R.string.download).toUpperCase());
            }
        } else {
            Button downloadBtn = (Button) findViewById(R.id.btnDownload);
            downloadBtn.setVisibility(View.GONE);
        }
    }

    public void showDownloadProgress(boolean show) {
        if (show) {
            Log.e(TAG, "SHOW DOWNLOAD PROGRESS "+mDownloadProgressDialog);
            // The dialog is built once and reused across shows. The user cannot cancel it, so only
            // showDownloadProgress(false) removes it, and the next show starts again at 0 of 100.
            if (mDownloadProgressDialog == null) {
                mDownloadProgressDialog = new ProgressDialog(this);
                mDownloadProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                mDownloadProgressDialog.setMessage(getString(R.string.downloading_newspaper));
                mDownloadProgressDialog.setCancelable(false);
                mDownloadProgressDialog.setProgress(0);
                mDownloadProgressDialog.setMax(100);
            }
            mDownloadProgressDialog.show();
        } else {
            if (mDownloadProgressDialog != null) {
                mDownloadProgressDialog.dismiss();
                mDownloadProgressDialog = null;
            }
        }
    }

    @Override
    public void openLiveNewsCategory(FTLiveNewsPackage aLiveNewsPackage) {
        Intent i = new Intent(this, FTLiveNewsReaderActivity.class);
        // The tile's display name is mapped to a category identifier, which is passed to the
        // reader activity as the category extra.
        i.putExtra("category", FTTileCategoryMapper.getIdentiferForDisplayName(aLiveNewsPackage.getPackageName()));
        startActivity(i);
    }
}
