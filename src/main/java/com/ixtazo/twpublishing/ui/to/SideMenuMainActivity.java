/*
 * Drives the side-menu home. One layout holds a cover container, a reader container and a drawer,
 * and the activity switches which container is visible. An edition picked in the menu, the archive
 * or the cover goes through openOrDownloadContentPackage, which sets mCurrentContentPackageId and
 * shows that edition's cover. Then the one-shot flags mOpenReaderAfterCover and
 * mDownloadAfterCoverOpen decide in onCoverReady whether the reader opens or a download starts.
 * The reader fragment stays hidden until it calls onReady, and showCover removes it again.
 * Download progress from the base class is forwarded to the cover, and the side menu is refreshed
 * when a download ends.
 */
package com.ixtazo.twpublishing.ui.to;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.ixtazo.twpublishing.R;
import com.ixtazo.twpublishing.TWApplication;
import com.ixtazo.twpublishing.api.TWApiException;
import com.ixtazo.twpublishing.api.TWAppManager;
import com.ixtazo.twpublishing.api.TWContentPackageDownloaderHelper;
import com.ixtazo.twpublishing.api.TWDownloadHelper;
import com.ixtazo.twpublishing.api.TWDownloadInitializerHelper;
import com.ixtazo.twpublishing.api.TWHomeScreenCoverTypeEnum;
import com.ixtazo.twpublishing.api.TWImageDownloadHelper;
import com.ixtazo.twpublishing.api.TWProfilesByTypeHelper;
import com.ixtazo.twpublishing.dao.ContentPackage;
import com.ixtazo.twpublishing.dao.ContentPackagePublication;
import com.ixtazo.twpublishing.helper.ArchiveHelper;
import com.ixtazo.twpublishing.helper.ContentPackageHelper;
import com.ixtazo.twpublishing.helper.PublicationHelper;
import com.ixtazo.twpublishing.model.ProfilesByType;
import com.ixtazo.twpublishing.ui.SideMenuFragment;
import com.ixtazo.twpublishing.ui.TWHomeBaseActivity;
import com.ixtazo.twpublishing.ui.TWWebviewActivity;
import com.ixtazo.twpublishing.ui.hybrid.TWHybridReaderFragment;
import com.ixtazo.twpublishing.ui.preferences.TWPreferencesActivity;
import com.ixtazo.twpublishing.utils.TWPreferencesHelper;
import com.ixtazo.twpublishing.utils.TWToastUtil;
import com.ixtazo.twpublishing.utils.TWUtils;

/**
 * Side-menu home (home style 4): the cover of the current edition, the reader of an opened
 * edition on top of it, and the side menu in a drawer. Downloads, the paywall and the refresh
 * broadcast come from TWHomeBaseActivity; the cover and the side menu report back through
 * TWCoverListener and SideMenuActionListener.
 */
public class SideMenuMainActivity extends TWHomeBaseActivity implements TWCoverListener,
        SideMenuFragment.SideMenuActionListener, TWCoverLandscapeFragmentInterface {

    private static final String TAG = "SideMenuMainActivity";

    /**
     * Fragment tags. The getters find fragments only by these, so each fragment must be added with
     * its tag.
     */
    private static final String COVER_FRAGMENT = "COVER_FRAGMENT";
    private static final String READER_FRAGMENT = "READER_FRAGMENT";
    private static final String SIDE_MENU_FRAGMENT = "SIDE_MENU_FRAGMENT";

    /**
     * The edition that the cover, the reader and the side menu refer to. It is 0 when showLatest
     * finds no stored edition.
     */
    protected int mCurrentContentPackageId;
    protected ContentPackagePublication mCurrentOpenedPublication;
    /**
     * Set just before a user-picked openOrDownloadContentPackage and cleared on that method's
     * first line, so it affects only that one call.
     */
    protected boolean mIsOpenPublicationFromClick;
    /**
     * Consumed and cleared in onPostResume. A value of 0 in mSupplementPublicationIdToDownload
     * means there is nothing to download.
     */
    protected boolean mReturningWithResult;
    protected int mSupplementPublicationIdToDownload;
    protected boolean mSupplementPublicationIdToDownloadInIsolatedReader;

    /**
     * The last main publication seen by savePreviousOpenedPublication. Supplements never overwrite
     * it.
     */
    private ContentPackagePublication mPreviousOpenedMainPublication;
    /**
     * The mode of the open reader, or null while only the cover shows. In that case
     * getCurrentlyOpenedPublicationType falls back to the preferred version.
     */
    private TWDownloadHelper.DownloadMode mCurrentOpenMode;
    /**
     * One-shot flags read by onCoverReady. The first starts a download and the second opens the
     * reader. Each is cleared when used, and the download wins if both are set.
     */
    private boolean mDownloadAfterCoverOpen;
    private boolean mOpenReaderAfterCover;

    /**
     * The cover most recently created by showCover. It is used until the fragment manager can find
     * the cover by tag after the transaction commits.
     */
    private TWAbstractCoverFragment mCoverFragment;
    private DrawerLayout mDrawerLayout;
    private ActionBarDrawerToggle mDrawerToggle;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_side_menu_main);

        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        // The toggle listens to the drawer so its action bar icon follows the drawer as it opens
        // and closes.
        mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, R.string.side_menu_open, R.string.side_menu_close);
        mDrawerLayout.addDrawerListener(mDrawerToggle);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        SideMenuFragment sideMenuFragment = new SideMenuFragment();
        sideMenuFragment.setListener(this);
        // Committed synchronously so getSideMenuFragment finds the menu straight away. showCover,
        // openOrDownloadContentPackage and the profile callback below all rely on it.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.side_menu_layout, sideMenuFragment, SIDE_MENU_FRAGMENT)
                .commitNowAllowingStateLoss();

        new ArchiveHelper(this).archiveContentPackages();
        // an edition another home opens in the reader (TWHomeBaseActivity.readerIntent); that home
        // has fetched the covers already
        int contentPackageToOpen = getIntent().getIntExtra(EXTRA_OPEN_CONTENTPACKAGE_ID, 0);
        // 0 is the getIntExtra default and means no edition was passed in.
        if (contentPackageToOpen != 0) {
            // Passing true opens the reader once the cover is ready, if the edition is already
            // downloaded.
            openOrDownloadContentPackage(contentPackageToOpen, true);
        } else {
            showLatest();
            // Covers are fetched only on a normal start. When they arrive,
            // coverThumbnailsDownloaded shows the latest edition again.
            downloadCoverThumbnails();
        }

        new TWProfilesByTypeHelper(this, new TWProfilesByTypeHelper.OnProfileListener() {
            @Override
            public void onProfileFetched(ProfilesByType profilesByType) {
                // The side menu is looked up by tag when the callback arrives, not when the
                // request is made.
                getSideMenuFragment().setProfilesByType(profilesByType);
            }
        }).getProfileByType();

        if (TWUtils.haveNetworkConnection(getApplicationContext())) {
            downloadSplashAdvertise();
        }
        restoreSubscriptions();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Called in onPostCreate so the toggle's indicator matches the drawer state after any
        // restored instance state.
        mDrawerToggle.syncState();
        // The region row of the side menu is shown on phones only when the app enables it.
        View regionRow = findViewById(R.id.layout_change_region);
        // The row is hidden only on phones where the app setting is off. Tablets always keep it,
        // and a layout without the row is skipped.
        if (regionRow != null && !TWUtils.isTablet(this) && !TWAppManager.isRegionOnPhoneSideMenuEnabled(this)) {
            regionRow.setVisibility(View.GONE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        checkAppUpdate();
    }

    /**
     * A supplement picked for download in the supplements screen is downloaded once this screen
     * is back in front.
     */
    @Override
    protected void onPostResume() {
        super.onPostResume();
        // The flag is cleared first so the download starts only once per return, after the
        // activity is resumed.
        if (mReturningWithResult) {
            mReturningWithResult = false;
            if (mSupplementPublicationIdToDownload != 0) {
                ((TWApplication) getApplicationContext()).setOpenInIsolatedReader(mSupplementPublicationIdToDownloadInIsolatedReader);
                downloadPublicationWithId(mSupplementPublicationIdToDownload);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toggle consumes the home button only while its drawer indicator is on. Otherwise it
        // returns false and the check below runs.
        if (mDrawerToggle.onOptionsItemSelected(item)) {
            return true;
        }
        // With the drawer indicator off, the home button leads back to the cover.
        if (item.getItemId() == android.R.id.home) {
            showCover();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Back is handled in this order: an open drawer closes first, then an open reader returns
        // to the cover, and only on the bare cover does back leave the activity.
        if (mDrawerLayout.isDrawerOpen(GravityCompat.START)) {
            mDrawerLayout.closeDrawer(GravityCompat.START);
        } else if (getHybridReaderFragment() != null) {
            showCover();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void refreshFromBackground() {
        Log.d(TAG, "refreshFromBackground");
        if (!TWUtils.haveNetworkConnection(getApplicationContext())) {
            return;
        }
        // Once the edition list is fetched, the covers are downloaded, and that can show the
        // latest edition again. On an API error only a log line is written and no covers are
        // fetched.
        TWContentPackageDownloaderHelper helper = new TWContentPackageDownloaderHelper(this);
        helper.setOnContentPackageDownloaderHelperListener(new TWContentPackageDownloaderHelper.onContentPackageDownloaderHelperListener() {
            @Override
            public void onContentPackageListFinished() {
                downloadCoverThumbnails();
            }

            @Override
            public void onApiException(TWApiException e) {
                Log.e(TAG, "content package list failed " + e);
            }
        });
        helper.downloadContentPackageList();
    }

    //----------------------------------------------------------------------------------------------
    // Fragments the subclasses choose
    //----------------------------------------------------------------------------------------------

    /**
     * The cover that home_screen_cover_type asks for.
     */
    public TWAbstractCoverFragment getDefaultCoverFragment() {
        if (TWAppManager.getHomeScreenCoverType(this) == TWHomeScreenCoverTypeEnum.LANDSCAPE) {
            return new TWCoverLandscapeFragment();
        }
        return new TWCoverFragment();
    }

    /**
     * openReader always gets its reader through here, so an override changes the reader for every
     * open.
     */
    public TWHybridReaderFragment getDefaultReaderFragment(long contentPackageID, long publicationId, int openMode) {
        return TWHybridReaderFragment.newInstance(contentPackageID, publicationId, openMode);
    }

    public TWHybridReaderFragment getHybridReaderFragment() {
        // Returns null while only the cover shows, because showCover removes the reader.
        return (TWHybridReaderFragment) getSupportFragmentManager().findFragmentByTag(READER_FRAGMENT);
    }

    /**
     * The reader header's page-mode button (android:onClick) is handled by the reader.
     */
    public void switchPageMode(View view) {
        TWHybridReaderFragment reader = getHybridReaderFragment();
        // Ignored when no reader is open.
        if (reader != null) {
            reader.switchPageMode(view);
        }
    }

    /**
     * The cover on screen, or the one whose transaction is still pending.
     */
    private TWAbstractCoverFragment getCoverFragment() {
        Fragment cover = getSupportFragmentManager().findFragmentByTag(COVER_FRAGMENT);
        // The tag lookup comes first, so a cover the fragment manager recreated after a restart
        // wins over the field, which is null in a new activity instance.
        return cover != null ? (TWAbstractCoverFragment) cover : mCoverFragment;
    }

    private SideMenuFragment getSideMenuFragment() {
        return (SideMenuFragment) getSupportFragmentManager().findFragmentByTag(SIDE_MENU_FRAGMENT);
    }

    //----------------------------------------------------------------------------------------------
    // Cover
    //----------------------------------------------------------------------------------------------

    private void showLatest() {
        ContentPackage latest = ContentPackageHelper.latestContentPackage(this);
        // 0 when nothing is stored, and showCover passes that on to the cover as its edition id.
        mCurrentContentPackageId = latest != null ? (int) latest.getContentPackageID() : 0;
        // A downloaded latest edition opens in the reader, unless the app always starts on the home.
        mOpenReaderAfterCover = latest != null && Boolean.TRUE.equals(latest.getContentPackageDownloaded())
                && !TWAppManager.startupAlwaysToHomescreen(this);
        showCover();
        updateSlideMenuWithLatestCP();
    }

    protected void showCover() {
        showCover(true);
    }

    /**
     * Shows the cover of the current edition and closes the reader. Without the download button
     * the cover shows the download progress instead.
     */
    protected void showCover(boolean showDownloadButton) {
        Bundle arguments = new Bundle();
        arguments.putInt(TWAbstractCoverFragment.COVER_CONTENTPACKAGE_ID, mCurrentContentPackageId);
        arguments.putInt(TWAbstractCoverFragment.COVER_PUBLICATION_ID, 0);
        arguments.putBoolean(TWAbstractCoverFragment.COVER_SHOW_DOWNLOADBUTTON, showDownloadButton);

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        TWAbstractCoverFragment cover = getCoverFragment();
        // The first call creates the cover. Later calls reuse it and pass in the new arguments, so
        // the cover fragment is not replaced when the edition changes.
        if (cover == null) {
            cover = getDefaultCoverFragment();
            cover.setArguments(arguments);
            mCoverFragment = cover;
            transaction.replace(R.id.cover_layout, cover, COVER_FRAGMENT);
        } else {
            // The arguments are also merged into the fragment's own bundle, so they are still
            // there if the fragment is recreated.
            cover.getArguments().putAll(arguments);
            cover.updateWithArguments(arguments);
        }

        // Removing the reader also resets the open mode and gives the action bar back its drawer
        // button.
        Fragment reader = fragmentManager.findFragmentByTag(READER_FRAGMENT);
        if (reader != null) {
            transaction.remove(reader);
            mCurrentOpenMode = null;
            showHomeButton(false);
        }
        // State loss is allowed because this also runs from download and network callbacks, which
        // may arrive after the state has been saved.
        transaction.commitAllowingStateLoss();

        // Visibility switches at once, while the committed transaction runs later.
        findViewById(R.id.reader_layout).setVisibility(View.GONE);
        findViewById(R.id.cover_layout).setVisibility(View.VISIBLE);
    }

    /**
     * Downloads the covers of the listed editions; the home and the side menu show them when done.
     */
    private void downloadCoverThumbnails() {
        TWImageDownloadHelper helper = new TWImageDownloadHelper(this);
        helper.setOnDownloadHelperParserListener(new TWImageDownloadHelper.onImageDownloadHelperListener() {
            @Override
            public void onImageDownloaded() {
                coverThumbnailsDownloaded();
            }

            @Override
            public void onImageDownloadFailed(TWApiException e) {
                // A failed download is handled like a finished one, so the home still updates from
                // what is stored.
                coverThumbnailsDownloaded();
            }
        });
        // The number of editions to fetch covers for comes from the app configuration.
        helper.downloadCoverThumbnailsForAllContentPackages(this, TWAppManager.numberOfContentPackages(this));
    }

    private void coverThumbnailsDownloaded() {
        // The callback can arrive after the activity has started finishing; in that case no
        // fragment work is done.
        if (isFinishing()) {
            return;
        }
        // The home resets to the latest edition only when no reader is open and nothing is
        // downloading. Otherwise only the side menu moves to the latest edition, so what the user
        // is viewing stays.
        if (getHybridReaderFragment() == null && !((TWApplication) getApplicationContext()).isDownloading()) {
            showLatest();
        } else {
            updateSlideMenuWithLatestCP();
        }
    }

    @Override
    public void onCoverReady() {
        Log.d(TAG, "onCoverReady");
        // Example: picking a not-yet-downloaded edition in the side menu sets
        // mDownloadAfterCoverOpen, so its download starts here. A downloaded edition opened with
        // openReaderWhenReady opens the reader instead.
        if (mDownloadAfterCoverOpen) {
            mDownloadAfterCoverOpen = false;
            startDownload();
        } else if (mOpenReaderAfterCover) {
            mOpenReaderAfterCover = false;
            // The edition is looked up again by id, and if it no longer exists nothing opens.
            ContentPackage contentPackage = ContentPackageHelper.contentPackageForContentPackageId(mCurrentContentPackageId, this);
            if (contentPackage != null) {
                openContentPackageOfPreferredMode(contentPackage);
            }
        }
    }

    @Override
    public void onCoverReady(boolean hasParse) {
        // The parse flag is ignored, so both overloads behave the same.
        onCoverReady();
    }

    @Override
    public void startDownload() {
        // Downloads whatever edition is current, and does nothing if that edition is not stored.
        ContentPackage contentPackage = ContentPackageHelper.contentPackageForContentPackageId(mCurrentContentPackageId, this);
        if (contentPackage != null) {
            downloadCP(contentPackage);
        }
    }

    @Override
    public void openReplicaReader() {
        openCurrentContentPackage(TWDownloadHelper.DownloadMode.DownloadModePDF);
    }

    @Override
    public void openOrDownloadNextGenReaderFromCover() {
        openCurrentContentPackage(TWDownloadHelper.DownloadMode.DownloadModeTabletOptimized);
    }

    public void openNextGenReader() {
        openCurrentContentPackage(TWDownloadHelper.DownloadMode.DownloadModeTabletOptimized);
    }

    /**
     * Opens the current edition in the given mode, or downloads that version when it is listed
     * but not on the device yet.
     */
    private void openCurrentContentPackage(TWDownloadHelper.DownloadMode mode) {
        ContentPackage contentPackage = ContentPackageHelper.contentPackageForContentPackageId(mCurrentContentPackageId, this);
        if (contentPackage == null) {
            return;
        }
        ContentPackagePublication publication = ContentPackageHelper.mainPublicationForContentPackage(mCurrentContentPackageId, mode, this);
        // Example: in PDF mode, if the edition's PDF publication is listed but not viewable, only
        // that publication is downloaded. If the mode has no publication at all (null), the
        // edition is still handed to openContentPackageForReaderMode.
        if (publication != null && !ContentPackageHelper.isPublicationViewable(publication, this)) {
            downloadPublicationWithId(publication.getPublicationID());
        } else {
            // mReaderOpened is cleared before every open or download, here, in
            // downloadPublicationWithId and in the next-gen listener.
            mReaderOpened = false;
            openContentPackageForReaderMode(contentPackage, mode);
        }
    }

    @Override
    public void downloadPublicationWithId(long publicationId) {
        final ContentPackagePublication publication = PublicationHelper.publicationForPublicationId(publicationId, this);
        // Checks run in order. An unknown id is ignored silently, then no network and an already
        // running download each end with a toast, so only one download runs at a time.
        if (publication == null) {
            return;
        }
        if (!TWUtils.haveNetworkConnection(this)) {
            TWToastUtil.showTWToast(this, R.string.no_internet);
            return;
        }
        if (((TWApplication) getApplicationContext()).isDownloading()) {
            TWToastUtil.showTWToast(this, R.string.downloading_only1);
            return;
        }
        mReaderOpened = false;
        // The publication's edition is prepared first, and the publication itself downloads only
        // after that succeeds.
        TWDownloadInitializerHelper helper = new TWDownloadInitializerHelper(this, (int) publication.getContentPackageID());
        helper.setOnDownloadInitializerListener(new TWDownloadInitializerHelper.onDownloadInitializerHelperListener() {
            @Override
            public void onInitizalierDidSucceed() {
                // A publication whose title format equals the name of the tablet-optimized mode
                // uses nextGenDownloadListener, which opens the HTML reader when done. All other
                // publications use the base downloadListener.
                boolean nextGen = publication.getPublicationTitleFormat().equals(ContentPackageHelper.stringForDownloadMode(
                        TWDownloadHelper.DownloadMode.DownloadModeTabletOptimized, SideMenuMainActivity.this));
                TWDownloadHelper.getInstance(getApplicationContext()).startDownloadPublication(publication, nextGen ? nextGenDownloadListener : downloadListener);
            }

            @Override
            public void onApiException(TWApiException exception) {
                TWToastUtil.showTWToast(SideMenuMainActivity.this, R.string.download_failed);
                resetDownloadProgressStatus();
            }
        });
        // The cover switches to progress before preparation starts, and onApiException switches it
        // back.
        updateForStartDownload();
        helper.prepareDownload();
    }

    /**
     * The digital version downloaded on its own opens in the HTML reader once it is on the device.
     */
    private final TWDownloadHelper.onDownloadHelperListener<TWHomeBaseActivity> nextGenDownloadListener =
            new TWDownloadHelper.onDownloadHelperListener<TWHomeBaseActivity>(this) {
                @Override
                public void onDownloadProgress(float progress, int max, String message) {
                    updateProgress(progress, max);
                }

                @Override
                public void onDownloadFailed(TWApiException exception) {
                    // Failure and completion are handled as for any download; only the finish of
                    // the tablet-optimized part differs.
                    downloadListener.onDownloadFailed(exception);
                }

                @Override
                public void onDownloadCompleted() {
                    downloadListener.onDownloadCompleted();
                }

                @Override
                public void onToDownloadComplete() {
                    mReaderOpened = false;
                    // Opens whichever edition is current when the download ends.
                    openContentPackageForReaderMode(ContentPackageHelper.contentPackageForContentPackageId(mCurrentContentPackageId, SideMenuMainActivity.this),
                            TWDownloadHelper.DownloadMode.DownloadModeTabletOptimized);
                }

                // Left empty, so a PDF part finishing here opens nothing.
                @Override
                public void onPdfDownloadComplete() {
                }
            };

    // Download progress on the cover

    @Override
    public void updateForStartDownload() {
        TWAbstractCoverFragment cover = getCoverFragment();
        if (cover != null) {
            cover.showDownloadProgress(true);
        }
    }

    @Override
    public void updateProgress(float percent, int type) {
        TWAbstractCoverFragment cover = getCoverFragment();
        if (cover != null) {
            // The percent is cut to an int, so 42.9 shows as 42.
            cover.updateDownloadProgress((int) percent, null);
        }
    }

    @Override
    public void resetDownloadProgressStatus() {
        TWAbstractCoverFragment cover = getCoverFragment();
        if (cover != null) {
            cover.showDownloadProgress(false);
        }
        // The side menu is refreshed so it shows the edition's new download state.
        refreshSideMenu();
    }

    /**
     * Both a failed download and a closed paywall put the cover back to its download button.
     */
    @Override
    protected void downloadFailed() {
        resetDownloadProgressStatus();
    }

    @Override
    protected void payWallClosed() {
        resetDownloadProgressStatus();
    }

    // TWCoverLandscapeFragmentInterface

    @Override
    public void onReadingPreferenceChanged() {
        refreshSideMenu();
    }

    @Override
    public void setDownloadButton(Button button) {
        // The cover hands over its button, and a tap on it downloads the current edition.
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startDownload();
            }
        });
    }

    //----------------------------------------------------------------------------------------------
    // Reader
    //----------------------------------------------------------------------------------------------

    /**
     * Called by TWHomeBaseActivity once a main publication of the edition is on the device.
     */
    @Override
    protected void openReaderActivity(long contentPackageID, int downloadMode, long newsPackageId) {
        // The main publication for the requested mode is looked up; if there is none, nothing
        // opens.
        ContentPackagePublication publication = ContentPackageHelper.mainPublicationForContentPackage(contentPackageID,
                TWDownloadHelper.DownloadMode.fromInteger(downloadMode), this);
        if (publication != null) {
            openReader(contentPackageID, publication.getPublicationID(), downloadMode);
        }
    }

    public void openReplicaReaderWithPublicationId(long publicationId) {
        ContentPackagePublication publication = PublicationHelper.publicationForPublicationId(publicationId, this);
        if (publication != null) {
            // Always opens in PDF mode, passed as the mode's ordinal like the other int modes in
            // this class.
            openReader(publication.getContentPackageID(), publicationId, TWDownloadHelper.DownloadMode.DownloadModePDF.ordinal());
        }
    }

    /**
     * The reader is added behind the cover; onReady brings it to the front.
     */
    private void openReader(long contentPackageID, long publicationId, int openMode) {
        Log.d(TAG, "open reader " + contentPackageID + " publication " + publicationId + " mode " + openMode);
        // Opening a publication makes its edition current, so a later showCover shows that
        // edition's cover.
        mCurrentContentPackageId = (int) contentPackageID;
        mCurrentOpenMode = TWDownloadHelper.DownloadMode.fromInteger(openMode);
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.reader_layout, getDefaultReaderFragment(contentPackageID, publicationId, openMode), READER_FRAGMENT)
                .commitAllowingStateLoss();
        // This relies on the side menu committed synchronously in onCreate.
        getSideMenuFragment().setContentPackageId(mCurrentContentPackageId);
        mDrawerLayout.closeDrawer(GravityCompat.START);
    }

    public void onReady() {
        Log.d(TAG, "onReady");
        findViewById(R.id.reader_layout).setVisibility(View.VISIBLE);
        findViewById(R.id.cover_layout).setVisibility(View.GONE);
        // Phones always get the back-to-cover button. Tablets get it only when the app setting
        // asks for it; otherwise they keep the drawer button.
        showHomeButton(!TWUtils.isTablet(this) || TWAppManager.showBackButtonInsteadOfNewspaperInTabletReplica(this));
    }

    public TWDownloadHelper.DownloadMode getCurrentlyOpenedPublicationType() {
        // Example: with only the cover showing, mCurrentOpenMode is null, so the user's preferred
        // reader version is returned.
        return mCurrentOpenMode != null ? mCurrentOpenMode : TWPreferencesHelper.getPreferedReaderVersion(this);
    }

    /**
     * Remembers the publication the reader shows; a main publication is kept to return to from
     * its supplements.
     */
    public void savePreviousOpenedPublication() {
        TWHybridReaderFragment reader = getHybridReaderFragment();
        // With no reader there is no current publication, and the previous main publication is
        // left as it was.
        mCurrentOpenedPublication = reader != null ? reader.getPublication() : null;
        if (mCurrentOpenedPublication != null && mCurrentOpenedPublication.isMain()) {
            mPreviousOpenedMainPublication = mCurrentOpenedPublication;
        }
    }

    public ContentPackagePublication getPreviousOpenedMainPublication() {
        return mPreviousOpenedMainPublication;
    }

    //----------------------------------------------------------------------------------------------
    // Editions
    //----------------------------------------------------------------------------------------------

    /**
     * A downloaded edition opens (in the reader when asked), another one shows its cover; a
     * download starts by itself only when the user picked the edition.
     */
    public void openOrDownloadContentPackage(int contentPackageId, boolean openReaderWhenReady) {
        // The click flag is read and cleared before anything else, including the early return, so
        // it never carries over into a later call.
        boolean fromClick = mIsOpenPublicationFromClick;
        mIsOpenPublicationFromClick = false;
        ContentPackage contentPackage = ContentPackageHelper.contentPackageForContentPackageId(contentPackageId, this);
        if (contentPackage == null) {
            return;
        }
        mCurrentContentPackageId = contentPackageId;
        getSideMenuFragment().setContentPackageId(contentPackageId);
        // Example: a downloaded edition with openReaderWhenReady set to true shows its cover with
        // the button, and the reader opens when onCoverReady fires.
        if (Boolean.TRUE.equals(contentPackage.getContentPackageDownloaded())) {
            mOpenReaderAfterCover = openReaderWhenReady;
            showCover(true);
        } else {
            // For a user pick, the cover shows progress instead of the button and the download
            // starts on cover ready. Any other open only shows the cover with its button.
            mDownloadAfterCoverOpen = fromClick;
            showCover(!fromClick);
        }
    }

    public void onContentPackageClicked(ContentPackage contentPackage, boolean fromSideMenu, boolean openReaderWhenReady) {
        if (contentPackage == null) {
            return;
        }
        if (fromSideMenu) {
            mDrawerLayout.closeDrawer(GravityCompat.START);
        }
        // Marks the next openOrDownloadContentPackage call as a user pick.
        mIsOpenPublicationFromClick = true;
        openOrDownloadContentPackage((int) contentPackage.getContentPackageID(), openReaderWhenReady);
    }

    public void onSpecialContentPackageClicked(ContentPackage contentPackage, boolean openReaderWhenReady) {
        onContentPackageClicked(contentPackage, true, openReaderWhenReady);
    }

    @Override
    public void onContentPackageClicked(ContentPackage contentPackage) {
        onContentPackageClicked(contentPackage, true, true);
    }

    @Override
    public void onSpecialContentPackageClicked(ContentPackage contentPackage) {
        onSpecialContentPackageClicked(contentPackage, true);
    }

    /**
     * A tap on the price is handled like a tap on the special edition itself.
     */
    @Override
    public void onSpecialContentPackagePriceClicked(ContentPackage contentPackage) {
        onSpecialContentPackageClicked(contentPackage, true);
    }

    @Override
    public void onOpenSupplementClicked(ContentPackagePublication publication) {
        onOpenSupplementClicked(publication, false);
    }

    /**
     * Supplements from the buy shelf belong to other editions and open in the isolated reader.
     */
    @Override
    public void onOpenSupplementClicked(ContentPackagePublication publication, boolean fromBuyShelf) {
        mDrawerLayout.closeDrawer(GravityCompat.START);
        ((TWApplication) getApplicationContext()).setOpenInIsolatedReader(fromBuyShelf);
        // Example: a downloaded supplement opens straight in PDF mode. One not yet downloaded goes
        // through downloadPublicationWithId, with its network check and one-download-at-a-time
        // check.
        if (Boolean.TRUE.equals(publication.getDownloaded())) {
            openReplicaReaderWithPublicationId(publication.getPublicationID());
        } else {
            downloadPublicationWithId(publication.getPublicationID());
        }
    }

    protected void refreshAfterDeletion(int contentPackageId) {
        Log.d(TAG, "refreshAfterDeletion " + contentPackageId);
        // Only the edition on screen matters here; showCover also closes a reader that was showing
        // it.
        if (mCurrentContentPackageId == contentPackageId) {
            showCover();
        }
    }

    //----------------------------------------------------------------------------------------------
    // Side menu
    //----------------------------------------------------------------------------------------------

    public void toggle() {
        if (mDrawerLayout.isDrawerOpen(GravityCompat.START)) {
            mDrawerLayout.closeDrawer(GravityCompat.START);
        } else {
            mDrawerLayout.openDrawer(GravityCompat.START);
        }
    }

    /**
     * With the home button on, the action bar shows a button back to the cover instead of the
     * side menu button.
     */
    public void showHomeButton(boolean show) {
        // The drawer indicator is off while the home button shows, so a tap reaches the
        // android.R.id.home check in onOptionsItemSelected.
        mDrawerToggle.setDrawerIndicatorEnabled(!show);
    }

    public void updateSlideMenuWithLatestCP() {
        ContentPackage latest = ContentPackageHelper.latestContentPackage(this);
        // With no stored edition, the menu keeps the edition it had.
        if (latest != null) {
            getSideMenuFragment().setContentPackageId((int) latest.getContentPackageID());
        }
    }

    private void refreshSideMenu() {
        SideMenuFragment sideMenu = getSideMenuFragment();
        // Skipped while the menu is not resumed, for example while the activity is stopped.
        if (sideMenu != null && sideMenu.isResumed()) {
            sideMenu.refreshAdapter();
        }
    }

    /**
     * The archive of the main (0) or the secondary download token, in a dialog.
     */
    public void openArchive(int downloadTokenIndex) {
        // The archive cannot open during a download.
        if (((TWApplication) getApplicationContext()).isDownloading()) {
            TWToastUtil.showTWToast(this, R.string.downloading_in_progress);
            return;
        }
        mDrawerLayout.closeDrawer(GravityCompat.START);
        final DSAArchiveDialogFragment archiveDialog = new DSAArchiveDialogFragment();
        Bundle args = new Bundle();
        // Any index other than 0 selects the secondary token.
        args.putString("DOWNLOAD_TOKEN", downloadTokenIndex == 0 ? TWPreferencesHelper.getDownloadToken(this)
                : TWPreferencesHelper.getSecondaryDownloadToken(this));
        args.putString(DSAArchiveDialogFragment.ARCHIVE_TITLE, getString(R.string.archive));
        archiveDialog.setArguments(args);
        archiveDialog.setArchiveDialogListener(new DSAArchiveDialogFragment.onArchiveListener() {
            @Override
            public void onContentPackageSelected(int contentPackageId, boolean isDownloaded) {
                archiveDialog.dismiss();
                // An archive pick counts as a user pick, so an edition not yet downloaded starts
                // downloading once its cover is ready.
                mIsOpenPublicationFromClick = true;
                openOrDownloadContentPackage(contentPackageId, true);
            }

            @Override
            public void onContentPackageDeleted(int contentPackageId) {
                // The side menu moves to the latest stored edition, since the deleted edition may
                // have been the one it showed.
                refreshAfterDeletion(contentPackageId);
                updateSlideMenuWithLatestCP();
            }
        });
        archiveDialog.show(getSupportFragmentManager(), "fragment_archive_dialog");
    }

    @Override
    public void onHomeClicked(String value) {
        mDrawerLayout.closeDrawer(GravityCompat.START);
        showCover();
    }

    @Override
    public void onArchiveClicked(String value) {
        openArchive(0);
    }

    @Override
    public void onRegioClicked(String value) {
        openRegioSettings();
    }

    @Override
    public void onSettingsClicked(String value) {
        mDrawerLayout.closeDrawer(GravityCompat.START);
        startActivity(new Intent(this, TWPreferencesActivity.class));
    }

    public void openRegioSettings() {
        mDrawerLayout.closeDrawer(GravityCompat.START);
        Intent intent = new Intent(this, TWPreferencesActivity.class);
        intent.putExtra(TWPreferencesActivity.OPEN_REGION, true);
        startActivity(intent);
    }

    @Override
    public void onReplicaClicked() {
        mDrawerLayout.closeDrawer(GravityCompat.START);
        openReplicaReader();
    }

    @Override
    public void onNextGenClicked() {
        mDrawerLayout.closeDrawer(GravityCompat.START);
        openNextGenReader();
    }

    @Override
    public void onUrlClicked(String value) {
        openUrl(value);
    }

    @Override
    public void onAppClicked(String packageName) {
        // This is null when the package is not installed or has no launcher activity, and the tap
        // then does nothing.
        Intent intent = getPackageManager().getLaunchIntentForPackage(packageName);
        if (intent != null) {
            startActivity(intent);
        }
    }

    @Override
    public void onPublicationPageIdClicked(int publicationPageId) {
        mDrawerLayout.closeDrawer(GravityCompat.START);
        TWHybridReaderFragment.broadcastUpdatePage(this, publicationPageId);
    }

    /**
     * mailto links go to the mail app, every other address to the in-app web view.
     */
    public void openUrl(String url) {
        // The prefix check is case-sensitive, so a link starting with "MAILTO:" goes to the web
        // view.
        if (url.startsWith("mailto:")) {
            startActivity(new Intent(Intent.ACTION_SENDTO, Uri.parse(url)));
        } else {
            Intent intent = new Intent(this, TWWebviewActivity.class);
            intent.putExtra(TWWebviewActivity.WEB_URL, url);
            startActivity(intent);
        }
    }
}
