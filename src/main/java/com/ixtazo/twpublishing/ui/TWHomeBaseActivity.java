/*
 * Base home screen that decides, for a content package, whether to open it in the reader or to
 * download it first, and routes purchases and logins through a paywall dialog. A request runs from
 * downloadOrOpenContentPackage through downloadCP, then either the paywall or
 * prepareDownloadForContentpackage, then the download initializer, and finally
 * startDownloadForContentPackage with the shared downloadListener. The download state (whether a
 * download runs and for which id) lives on the application object, so progress and completion
 * callbacks look the package up by that id. The mReaderOpened flag keeps one download from opening
 * the reader more than once. Empty protected hooks let subclasses update their UI at each step.
 */
package com.ixtazo.twpublishing.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.ixtazo.twpublishing.R;
import com.ixtazo.twpublishing.TWApplication;
import com.ixtazo.twpublishing.api.TWAdvertiseHelper;
import com.ixtazo.twpublishing.api.TWApiException;
import com.ixtazo.twpublishing.api.TWAppManager;
import com.ixtazo.twpublishing.api.TWAuthenticationProviderHelper;
import com.ixtazo.twpublishing.api.TWDownloadHelper;
import com.ixtazo.twpublishing.api.TWDownloadInitializerHelper;
import com.ixtazo.twpublishing.api.TWGuaranteedHttpRequest;
import com.ixtazo.twpublishing.billing.BillingRestoreController;
import com.ixtazo.twpublishing.dao.Advertise;
import com.ixtazo.twpublishing.dao.ContentPackage;
import com.ixtazo.twpublishing.dao.ContentPackagePublication;
import com.ixtazo.twpublishing.event.FreeDownloadEvent;
import com.ixtazo.twpublishing.helper.ContentPackageHelper;
import com.ixtazo.twpublishing.helper.UiHelper;
import com.ixtazo.twpublishing.ui.to.SideMenuMainActivity;
import com.ixtazo.twpublishing.utils.AnalyticsUtils;
import com.ixtazo.twpublishing.utils.PlayMarketService;
import com.ixtazo.twpublishing.utils.ReplicaLightController;
import com.ixtazo.twpublishing.utils.TWPreferencesHelper;
import com.ixtazo.twpublishing.utils.TWToastUtil;
import com.ixtazo.twpublishing.utils.TWUtils;

import de.greenrobot.event.EventBus;

/**
 * Implements the HomeInterface progress callbacks as empty methods, so a subclass overrides only
 * the ones it shows.
 */
public class TWHomeBaseActivity extends AppCompatActivity implements HomeInterface {

    private static final String TAG = "TWHomeBaseActivity";

    /** Extra of the intent that opens an edition in the reader: its content package id. */
    public static final String EXTRA_OPEN_CONTENTPACKAGE_ID = "open_contentpackage_id";

    /**
     * Set by downloadCP once a network connection is confirmed and before the entitlement check,
     * so it holds the last requested package whether the download or the paywall follows.
     */
    protected ContentPackage mContentPackageToDownload;

    /**
     * Guards against opening the reader twice for one download. It is cleared when a download is
     * prepared and set once openContentPackageForReaderMode starts the reader.
     */
    protected boolean mReaderOpened;

    /**
     * Kept so that onDestroy can unregister the same receiver that onCreate registered.
     */
    private BroadcastReceiver mReceiver;

    public void fireTrackerEvent(String event) {
        // Sends the event under category "Home" and action "Click" with a value of 0; the label
        // passed in tells which action was taken.
        AnalyticsUtils.getInstance(getApplicationContext()).trackEvent("Home", "Click", event, 0);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        IntentFilter filter = new IntentFilter();
        // The action string comes from TWUtils for this context, so only broadcasts with that
        // exact action reach the receiver below.
        filter.addAction(TWUtils.actionRefreshFilter(this));

        mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Log.e(TAG, "onReceive " + intent);
                // Any matching broadcast triggers the same refresh hook that onResumeFragments
                // runs after the app returns from the background.
                refreshFromBackground();
            }
        };

        // Registered here and unregistered in onDestroy, so the receiver stays active for the
        // whole life of the activity, including while it is stopped.
        registerReceiver(mReceiver, filter);
    }

    public void restoreSubscriptions() {
        BillingRestoreController billingRestoreController = new BillingRestoreController(this);
        billingRestoreController.restoreSubscriptions();
    }

    @Override
    protected void onStart() {
        super.onStart();
        Log.e(TAG, "HOME ON START");
        // Registration happens here and is guarded again in onResume, because registering the same
        // subscriber twice with this EventBus throws.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        Log.e(TAG, "HOME ON STOP");
        // Paired with the register call in onStart.
        EventBus.getDefault().unregister(this);
    }

    public void onEventMainThread(FreeDownloadEvent event) {
        // The remaining count is shown only when more than one free download was left and the app
        // is set to show that count. For example, freeDownloads = 3 gives a message with 2
        // remaining, while freeDownloads = 1 gives the plain free-of-charge message.
        Toast.makeText(
                getApplicationContext(), event.freeDownloads > 1 && TWAppManager.showFreeDownloadsNumber(getApplicationContext()) ?
                getString(R.string.this_download_was_free_of_charge_remaining, event.freeDownloads - 1) :
                getString(R.string.this_download_was_free_of_charge),
                Toast.LENGTH_LONG).show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.e(TAG, "DESTROY!!");
        unregisterReceiver(mReceiver);
    }

    @Override
    public void onResume() {
        super.onResume();

        // onPause unregisters, so resuming without passing through onStart (pause then resume)
        // would leave the activity without events unless it registers again here.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        Log.e(TAG, "HOME ON RESUME");

        // The returned providers are not used here; the call is made for its effect on the helper.
        TWAuthenticationProviderHelper.getInstance(getApplicationContext()).getAuthenticationProviders();
        UiHelper.showServiceAlert(this);
    }

    @Override
    protected void onResumeFragments() {
        super.onResumeFragments();
        Log.e(TAG, "ON RESUME FRAGMENTS");

        TWApplication application = (TWApplication) getApplication();
        // The flag is read before stopping the transition timer that onPause started, so a resume
        // after a short pause does not count as coming back from the background.
        if (application.wasInBackground)
        {
            Log.d(TAG, "APP WAS IN BACKGROUND!!");
            refreshFromBackground();
        }

        application.stopActivityTransitionTimer();
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.e(TAG, "HOME ON PAUSE");
        // Guarded because onStop also unregisters, and this method may run when the activity is no
        // longer registered.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }

        ((TWApplication) this.getApplication()).startActivityTransitionTimer();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        Log.e(TAG, "HOME ON RESTART");
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Log.e(TAG, "HOME CONFIG CHANGE " + newConfig);
    }

    public void onEventMainThread(ReplicaLightController.DownloadSpeedLimitExceededEvent event) {
        // The controller handles the event with this activity as its context.
        ReplicaLightController.getInstance().handleDownloadSpeedLimitEvent(this, event);
    }

    /**
     * Hook, empty here, run when the refresh broadcast arrives or when the app resumes after being
     * in the background.
     */
    protected void refreshFromBackground() {
    }

    public void downloadOrOpenContentPackage(final ContentPackage cp) {

        // Tracked before the null check, so a null package is still counted as a click.
        fireTrackerEvent("Download");

        if (cp == null) {
            return;
        }

        int contentPackageIdDownloading =
                ((TWApplication)getApplicationContext()).getContentPackageIdDownloading();
        boolean isDownloading =
                ((TWApplication)getApplicationContext()).isDownloading();
        // A null downloaded flag counts as not downloaded.
        boolean isDownloaded = cp.getContentPackageDownloaded() != null && cp.getContentPackageDownloaded();

        // Opens at once if the package is already downloaded, or if it is the package being
        // downloaded right now. For example, with id 42 in progress, a tap on package 42 opens the
        // reader, while a tap on package 43 goes to downloadCP.
        if(isDownloaded || (isDownloading && (int)cp.getContentPackageID() == contentPackageIdDownloading)){
            openContentPackageOfPreferredMode(cp);
        }else{
            downloadCP(cp);
        }

    }

    public void downloadCP(ContentPackage contentPackage) {
        // Without a network connection, the failure hook runs and neither the paywall nor the
        // download starts.
        if (!TWUtils.haveNetworkConnection(this)) {
            TWToastUtil.showTWToast(this, R.string.no_internet);
            downloadFailed();
            return;
        }
        mContentPackageToDownload = contentPackage;
        // Packages the user may not download yet go to the paywall, whose success callbacks resume
        // the download.
        if (TWDownloadHelper.isAbleToDownloadContentPackage(contentPackage, this)) {
            prepareDownloadForContentpackage(contentPackage);
        } else {
            openPayWall(contentPackage);
        }
    }

    protected void downloadFailed() {

    }

    public void openPayWall(final ContentPackage contentPackage) {
        // The fragment is shown under the tag "login", which onActivityResult uses to find it
        // again and forward results to it.
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        final TWLoginDialogFragment overlayFragment = new TWLoginDialogFragment();
        Bundle bundle = new Bundle();
        // The id is passed as a long under the key "contentPackageId".
        bundle.putLong("contentPackageId", contentPackage.getContentPackageID());
        overlayFragment.setArguments(bundle);
        overlayFragment.setOnLoginDialogListener(new TWLoginDialogFragment.OnLoginDialogListener() {

            @Override
            public void onLoginSuccess() {
                if (overlayFragment != null) {
                    overlayFragment.dismissAllowingStateLoss();
                }
                // After a login, the download goes through prepareDownloadForContentpackage, which
                // checks the network and the one-download rule again.
                prepareDownloadForContentpackage(contentPackage);
            }

            @Override
            public void onApiException(TWApiException exception) {
                Log.e(TAG, "exception " + exception);
            }

            @Override
            public void onInAppPurchaseSuccess() {
                Log.e(TAG, "onInAppPurchaseSuccess!!");
                if (overlayFragment != null) {
                    overlayFragment.dismissAllowingStateLoss();
                }
                ((TWApplication)getApplicationContext()).setDownloading(true);
                ((TWApplication)getApplicationContext()).setContentPackageIdDownloading((int)contentPackage.getContentPackageID());
                startDownloadForContentPackage(contentPackage);

            }

            @Override
            public void onPayWallClosed() {
                Log.e(TAG, "paywall closed --> STOP DOWNLOAD!");
                // Only the subclass hook runs here; no download state is changed.
                payWallClosed();
            }


        });
        overlayFragment.show(ft, "login");

        fireTrackerEvent("Login");
        // The subclass hook runs after the dialog has been shown.
        payWallOpened();
    }

    protected void payWallOpened() {

    }

    protected void payWallClosed() {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.e(TAG, "onActivityResult!");

        FragmentManager fragmentManager = getSupportFragmentManager();
        Fragment overlayLogin = fragmentManager.findFragmentByTag("login");
        Fragment overlayNewEdition = fragmentManager.findFragmentByTag("new_edition_dialog");

        // The login dialog takes precedence; the new-edition dialog gets the result only when no
        // login dialog is present.
        if (overlayLogin != null) {
            ((TWLoginDialogFragment)overlayLogin).onActivityResult(requestCode, resultCode, data);
        } else if (overlayNewEdition != null) {

            ((TWDownloadEditionDialogFragment)overlayNewEdition).onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void updateForStartDownload() {

    }

    @Override
    public void updateProgress(float percent, int type) {

    }

    @Override
    public void resetDownloadProgressStatus() {

    }

    /**
     * One listener is built when the activity is constructed and shared by every download started
     * from it. Its callbacks find the package by the id stored on the application, not by a
     * captured reference.
     */
    protected final TWDownloadHelper.onDownloadHelperListener<TWHomeBaseActivity> downloadListener =
            new TWDownloadHelper.onDownloadHelperListener<TWHomeBaseActivity>(this) {

                @Override
                public void onDownloadProgress(float percent, int status, String contentPackageID) {
                    updateProgress(percent, status);

                    TWDownloadHelper.DownloadMode currentMode = TWPreferencesHelper.getPreferedReaderVersion(TWHomeBaseActivity.this);

                    // At 100 percent in PDF mode, the reader opens early if the first pages exist,
                    // even before the completion callbacks arrive; mReaderOpened then stops them
                    // from opening it a second time.
                    if (percent >= 100.0f && !mReaderOpened && currentMode == TWDownloadHelper.DownloadMode.DownloadModePDF) {

                        Log.d(TAG, "PROGRESS " + percent + " reader opened " + mReaderOpened);
                        long cpId = ((TWApplication)getApplicationContext()).getContentPackageIdDownloading();

                        boolean firstPagesDownloaded = ContentPackageHelper.firstPagesAreDownloadedForContentPackageId(cpId, TWHomeBaseActivity.this);
                        if (firstPagesDownloaded) {
                            TWToastUtil.showTWToast(TWHomeBaseActivity.this, R.string.progress_open_newspaper);
                            ContentPackage contentPackage = ContentPackageHelper.contentPackageForContentPackageId(cpId, TWHomeBaseActivity.this);
                            openContentPackageForReaderMode(contentPackage, currentMode);
                        }
                    }
                }

                @Override
                public void onDownloadFailed(TWApiException e) {
                    if (e != null) {
                        // The exception's message is shown as it is; a null exception falls back
                        // to the generic download-failed text.
                        TWToastUtil.showTWToast(getApplicationContext(), e.getMessage());
                    } else {
                        TWToastUtil.showTWToast(TWHomeBaseActivity.this, R.string.download_failed);
                    }
                    resetDownloadProgressStatus();
                }

                @Override
                public void onDownloadCompleted() {
                    TWToastUtil.showTWToast(getApplicationContext(), R.string.download_finished);
                    resetDownloadProgressStatus();
                }

                @Override
                public void onToDownloadComplete() {
                    // The package is loaded again from storage by the downloading id before it is
                    // opened.
                    if (!mReaderOpened) {
                        ContentPackage contentPackage = ContentPackageHelper.contentPackageForContentPackageId(((TWApplication)getApplicationContext()).getContentPackageIdDownloading(),
                                TWHomeBaseActivity.this);
                        // openContentPackageOfPreferredMode clears mReaderOpened first, so the
                        // reader opens here even though the check above already passed.
                        openContentPackageOfPreferredMode(contentPackage);
                        ((TWHomeBaseActivity)getParent()).mReaderOpened = true;
                    }
                }

                @Override
                public void onPdfDownloadComplete() {
                    // Same flow as onToDownloadComplete, for the PDF completion callback.
                    if (!mReaderOpened) {
                        ContentPackage contentPackage = ContentPackageHelper.contentPackageForContentPackageId(((TWApplication)getApplicationContext()).getContentPackageIdDownloading(),
                                TWHomeBaseActivity.this);
                        openContentPackageOfPreferredMode(contentPackage);
                        ((TWHomeBaseActivity)getParent()).mReaderOpened = true;
                    }
                }

            };

    protected void prepareDownloadForContentpackage(final ContentPackage contentPackage) {
        // Checked again here because the paywall login path reaches this method without going
        // through downloadCP.
        if (!TWUtils.haveNetworkConnection(this)) {

            TWToastUtil.showTWToast(this, R.string.no_internet);
            return;
        }

        // not handle more than one requests
        if (((TWApplication)getApplicationContext()).isDownloading()) {

            TWToastUtil.showTWToast(this, R.string.downloading_only1);
            return;
        }

        // Cleared before each new download, so that this download may open the reader once.
        mReaderOpened = false;

        TWDownloadHelper.DownloadMode currentReaderVersion = TWPreferencesHelper.getPreferedReaderVersion(this);
        if (currentReaderVersion == TWDownloadHelper.DownloadMode.DownloadModePDF) {
            fireTrackerEvent("Download-PDF");
        } else {
            fireTrackerEvent("Download-TO");
        }

        final TWDownloadInitializerHelper helper = new TWDownloadInitializerHelper(
                this, (int) contentPackage.getContentPackageID());
        helper.setOnDownloadInitializerListener(new TWDownloadInitializerHelper.onDownloadInitializerHelperListener() {
            @Override
            public void onInitizalierDidSucceed() {

                startDownloadForContentPackage(contentPackage);
            }

            @Override
            public void onApiException(TWApiException exception) {

                if (exception != null) {
                    // A refused download sends the user to the paywall rather than showing an
                    // error. Any other error shows the server's custom status message if one is
                    // set, and otherwise the exception's own message.
                    if (exception.getMessage().equals("download refused")){

                        openPayWall(contentPackage);
                    } else {
                        final String message =
                                exception.getCustomStatusMessage() != null ? exception.getCustomStatusMessage() : exception.getMessage();
                        TWToastUtil.showTWToast(TWHomeBaseActivity.this, message);
                    }
                } else {
                    TWToastUtil.showTWToast(TWHomeBaseActivity.this, R.string.download_failed);
                }
                // Runs for every initializer error, including a refusal that opens the paywall.
                resetDownloadProgressStatus();
            }
        });
        // The start hook runs before the initializer request, so the UI shows the start of the
        // download before any listener callback.
        updateForStartDownload();
        helper.prepareDownload();
    }

    protected void startDownloadForContentPackage(ContentPackage contentPackage) {
        // Every download reports to the shared downloadListener.
        TWDownloadHelper.getInstance(getApplicationContext()).startDownload(contentPackage, downloadListener, true);
    }

    protected void openContentPackageOfPreferredMode(ContentPackage contentPackage) {
        // Clearing the flag makes the reader open even if a previous open had set it.
        mReaderOpened = false;
        openContentPackageForReaderMode(contentPackage, TWPreferencesHelper.getPreferedReaderVersion(this));
    }

    protected void openContentPackageForReaderMode(final ContentPackage contentPackage, final TWDownloadHelper.DownloadMode mode) {

        // The id is cut to int and then widened to long, matching the int ids stored on the
        // application.
        long contentPackageID = (int) contentPackage.getContentPackageID();
        TWDownloadHelper.DownloadMode currentTypeOfDownload = mode;
        ContentPackagePublication contentPackagePublication =
                ContentPackageHelper.mainPublicationForContentPackage(contentPackageID, currentTypeOfDownload, this);

        // A PDF publication is accepted as soon as it exists, while the other mode also needs
        // isPublicationViewable to pass.
        if (contentPackagePublication != null &&
                (currentTypeOfDownload == TWDownloadHelper.DownloadMode.DownloadModePDF ||
                ContentPackageHelper.isPublicationViewable(contentPackagePublication, this))) {
            // The open is reported with the mode and publication that were actually used.
            new TWGuaranteedHttpRequest(this).reportOpenNewspaper(currentTypeOfDownload,
                    (int) contentPackageID, contentPackagePublication.getPublicationID());
            if (currentTypeOfDownload == TWDownloadHelper.DownloadMode.DownloadModePDF)
                fireTrackerEvent("Open-PDF");
            else fireTrackerEvent("Open-TO");
            Log.e(TAG, "OPEN READER " + mReaderOpened);
            // The open is still reported and tracked when the reader is already open; only
            // starting the activity is skipped.
            if (!mReaderOpened) {
                openReaderActivity(contentPackageID,
                        currentTypeOfDownload.ordinal(),
                        0);
                resetDownloadProgressStatus();
                mReaderOpened = true;
            }
        } else {
            // we don't have the requested mode to open, so we try for the alternative. If we don't have an alternative, the package is marked as not downloaded
            TWDownloadHelper.DownloadMode alternativeMode = (currentTypeOfDownload == TWDownloadHelper.DownloadMode.DownloadModePDF
                    ? TWDownloadHelper.DownloadMode.DownloadModeTabletOptimized
                    : TWDownloadHelper.DownloadMode.DownloadModePDF);
            // The fallback is used only if its publication exists, is viewable and the app allows
            // tablet mode. For example, if PDF was requested but only a viewable tablet-optimized
            // publication exists, the user sees the paper-not-available message and the tablet
            // version opens.
            ContentPackagePublication contentPackagePublicationAlternative =
                    ContentPackageHelper.mainPublicationForContentPackage(contentPackageID, alternativeMode, this);
            if (contentPackagePublicationAlternative != null &&
                    ContentPackageHelper.isPublicationViewable(contentPackagePublicationAlternative, this) &&
                    TWAppManager.isTabletAvailable(getApplicationContext())) {

                if (currentTypeOfDownload == TWDownloadHelper.DownloadMode.DownloadModePDF) {

                    TWToastUtil.showTWToast(this, R.string.paper_version_not_available);
                } else {
                    TWToastUtil.showTWToast(this, R.string.digital_version_not_available);
                }

                // The tracking label follows the mode that opens, not the one that was requested.
                if (alternativeMode == TWDownloadHelper.DownloadMode.DownloadModePDF) {
                    fireTrackerEvent("Open-PDF");
                } else {
                    fireTrackerEvent("Open-TO");
                }
                new TWGuaranteedHttpRequest(this).reportOpenNewspaper(alternativeMode,
                        (int) contentPackageID, contentPackagePublicationAlternative.getPublicationID());
                if (!mReaderOpened) {
                    openReaderActivity(contentPackageID,
                            alternativeMode.ordinal(),
                            0);
                    mReaderOpened = true;
                    resetDownloadProgressStatus();
                }
            } else {
                Log.e(TAG, "No PDF nor TabletOptimized publication available, marking as not downloaded!");
                // With neither mode usable, the package is marked not downloaded and saved, so the
                // next tap starts a download instead of trying to open it.
                contentPackage.setContentPackageDownloaded(false);
                ((TWApplication)getApplicationContext()).daoSession.getContentPackageDao().update(contentPackage);
            }
        }
    }

    /**
     * The reader (TWHybridReaderFragment) is hosted by the side-menu home, which opens the edition
     * it is started with; the reader's home button comes back here.
     */
    protected void openReaderActivity(long contentPackageID, int downloadMode, long newsPackageId) {
        // The mode and news package arguments are not forwarded; the intent carries only the
        // package id.
        startActivity(readerIntent(this, contentPackageID));
    }

    public static Intent readerIntent(Context context, long contentPackageID) {
        // The extra is stored as an int, so the receiver must read it with getIntExtra. For
        // example, id 1234 is sent as the int 1234.
        return new Intent(context, SideMenuMainActivity.class).putExtra(EXTRA_OPEN_CONTENTPACKAGE_ID, (int) contentPackageID);
    }

    protected void checkAppUpdate() {
        Log.d(TAG, "app Update force " + TWPreferencesHelper.getBooleanValue(this, "UD_FORCE_UPDATE") +
                " suggest " + TWPreferencesHelper.getBooleanValue(this, "UD_SUGGEST_UPDATE"));

        // A forced update takes precedence over a suggested one; if neither flag is set, no
        // version check runs.
        if (TWPreferencesHelper.getBooleanValue(this, "UD_FORCE_UPDATE")) {
            new PlayMarketService(this)
                    .level(0)
                    .force(true)
                    .checkVersion();
        } else if (TWPreferencesHelper.getBooleanValue(this, "UD_SUGGEST_UPDATE")) {
            new PlayMarketService(this)
                    .level(0)
                    .suggest(true)
                    .checkVersion();
        }
    }

    protected void downloadSplashAdvertise() {
        Log.d(TAG, "download splash advertise");
        TWAdvertiseHelper helper = new TWAdvertiseHelper(this);
        // The startup advertise result and any failure are only logged; nothing is shown or stored
        // here.
        helper.setOnAdvertiseHelperListener(new TWAdvertiseHelper.onAdvertiseHelperListener() {

            @Override
            public void onAdvertiseResult(Advertise advertise) {
                Log.e(TAG, "advertise splash " + advertise);
            }

            @Override
            public void onApiException(TWApiException exception) {
                Log.e(TAG, "advertise splash failed");
            }
        });
        helper.getStartupAdvertise();
    }
}
