/*
 * Runs a newsstand download as a started foreground service, driven from onStartCommand rather
 * than from onHandleIntent. onStartCommand claims a static in-progress flag, then handleNewsstand
 * walks a chain of checks (download rights or free app, no running download, newsstand setting and
 * config, wifi, free memory) and asynchronous helper steps (open session, content package list,
 * newsstand info, prepare download, start download), where each success callback calls the next
 * step and each failure ends in newsstandDidFail. Download progress from TWDownloadHelper updates
 * the ongoing notification. Completion archives packages, posts a tap-to-open notification, saves
 * the package id and leaves the foreground; failure saves -1 instead. The steps share mBuilder,
 * mNotifyManager, mCurrentNotificationID, mCurrentNewsstandInfo and mContentPackage.
 */
package com.ixtazo.twpublishing.service;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import com.squareup.picasso.Picasso;
import com.ixtazo.twpublishing.R;
import com.ixtazo.twpublishing.TWApplication;
import com.ixtazo.twpublishing.api.TWApiException;
import com.ixtazo.twpublishing.api.TWAppManager;
import com.ixtazo.twpublishing.api.TWContentPackageDownloaderHelper;
import com.ixtazo.twpublishing.api.TWDownloadHelper;
import com.ixtazo.twpublishing.api.TWDownloadInitializerHelper;
import com.ixtazo.twpublishing.api.TWImageDownloadHelper;
import com.ixtazo.twpublishing.api.TWNewsstandInfoDownloaderHelper;
import com.ixtazo.twpublishing.api.TWSessionHelper;
import com.ixtazo.twpublishing.api.TWStatusReporter;
import com.ixtazo.twpublishing.api.model.TWNewsstandInfoObject;
import com.ixtazo.twpublishing.dao.ContentPackage;
import com.ixtazo.twpublishing.helper.ArchiveHelper;
import com.ixtazo.twpublishing.helper.ContentPackageHelper;
import com.ixtazo.twpublishing.helper.FileLocationHelper;
import com.ixtazo.twpublishing.ui.to.SideMenuMainActivity;
import com.ixtazo.twpublishing.ui.to.SideMenuMainPhoneActivity;
import com.ixtazo.twpublishing.utils.TWPreferencesHelper;
import com.ixtazo.twpublishing.utils.TWUtils;

import java.util.concurrent.atomic.AtomicInteger;

public class NewsstandService extends IntentService {

    private static final String TAG = "NewsstandService";
    /**
     * Shared by every instance; startForeground on Android O and later and downloadCompleted each
     * take a fresh id with incrementAndGet, so the first id handed out is 1, never the 0 that
     * startForeground refuses.
     */
    public static AtomicInteger NOTIFICATION_COUNTER = new AtomicInteger(0);
    /**
     * Static, so it outlives a single service instance; set in onStartCommand before the chain
     * starts and cleared only by a cleaning newsstandDidFail or by downloadCompleted.
     */
    private static boolean mNewsstandDownloadInProgress = false;
    /**
     * Fetched lazily by showProgress or downloadCompleted; stays null until one of them runs.
     */
    private NotificationManager mNotifyManager;
    /**
     * Set in startNewsstandDownload; later read for downloadOnlyPreferred when the download starts
     * and for thumbnailUrl when it completes.
     */
    private TWNewsstandInfoObject mCurrentNewsstandInfo;
    /**
     * Created only in startForeground on Android O and later; below O it stays null, and
     * showProgress and downloadCompleted then skip every notification update.
     */
    private NotificationCompat.Builder mBuilder;
    /**
     * Last progress value shown, used to skip repeated callbacks with the same value.
     */
    private float mCurrentProgress;
    /**
     * Set in prepareDownload; its id is what downloadCompleted saves as the completed package.
     */
    private ContentPackage mContentPackage;
    /**
     * Id of the notification this instance updates; 0 until startForeground runs on O or later,
     * and replaced with a new id in downloadCompleted.
     */
    private int mCurrentNotificationID = 0;

    /**
     * Receives the callbacks of TWDownloadHelper.startDownload, passed in
     * startDownloadForContentPackage; only progress, failure and overall completion change the
     * service's state.
     */
    protected final TWDownloadHelper.onDownloadHelperListener<NewsstandService> downloadListener = new TWDownloadHelper.onDownloadHelperListener<NewsstandService>(this) {
        @Override
        public void onDownloadProgress(float progress, int totalContentToDownload, String currentOperationText) {
            TWUtils.log(getApplicationContext(), "Show download progress", NewsstandService.class, "onDownloadProgress", "Progress: " + progress, "Total To Download: " + totalContentToDownload, "Text: " + currentOperationText);
            // Float comparison against the last shown value: callbacks of 12.0, 12.0, 13.0 after a
            // start at 0.0 redraw the notification twice, not three times.
            if (mCurrentProgress != progress) {
                Log.e(TAG, "download progress " + progress + " total " + totalContentToDownload);
                mCurrentProgress = progress;
                showProgress(progress, totalContentToDownload);
            }
        }

        @Override
        public void onDownloadFailed(TWApiException e) {
            // The exception message becomes the failure id, and the one-argument String overload
            // cleans the notification and the flag.
            newsstandDidFail(e.getMessage());
            TWUtils.log(getApplicationContext(), "Download failed", NewsstandService.class, "onDownloadFailed");
        }

        @Override
        public void onDownloadCompleted() {
            Log.e(TAG, "download complete!");
            TWUtils.log(getApplicationContext(), "Download completed", NewsstandService.class, "onDownloadCompleted");
            // Hands over to the completion path, which posts the finished notification and leaves
            // the foreground.
            downloadCompleted();
        }

        @Override
        public void onToDownloadComplete() {
            // Partial-step callbacks only log; the flow goes on only when onDownloadCompleted
            // arrives.
            Log.e(TAG, "TO download complete!");
            TWUtils.log(getApplicationContext(), "TO Download completed", NewsstandService.class, "onToDownloadComplete");
        }

        @Override
        public void onPdfDownloadComplete() {
            Log.e(TAG, "PDF download complete!");
            TWUtils.log(getApplicationContext(), "PDF download completed", NewsstandService.class, "onPdfDownloadComplete");
        }
    };

    /**
     * Entry point for callers; from Android O on, startForegroundService obliges the service to
     * call startForeground soon, which onCreate and onStartCommand both do.
     */
    public static void startService(final Context pContext) {
        Intent intent = new Intent(pContext, NewsstandService.class);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            pContext.startForegroundService(intent);
        } else {
            pContext.startService(intent);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null makes the service start-only; nothing can bind to it.
        return null;
    }

    public NewsstandService() {
        // The tag also serves as the name IntentService gives its worker thread.
        super(TAG);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Promotes to foreground as early as possible; onStartCommand calls startForeground again
        // and so takes another notification id.
        startForeground();
        Log.e(TAG, "create newsstand service");
        TWUtils.log(getApplicationContext(), "Creating NewstandService", NewsstandService.class, "onCreate");
    }
    private void startForeground() {
        // Below Android O this does nothing, so there is no foreground notification and no
        // builder.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            mCurrentNotificationID = NOTIFICATION_COUNTER.incrementAndGet();
            String channelId = "tw_notification_channel";
            String channelName = getApplicationContext().getResources().getString(R.string.notification_channel_name);

            // Low importance keeps the progress notification silent; creating a channel whose id
            // already exists does not add a second one, so this is safe to run on every start.
            NotificationChannel channel = new NotificationChannel(
                    channelId,
                    channelName,
                    NotificationManager.IMPORTANCE_LOW
            );

            NotificationManager notificationManager = (NotificationManager)
                    getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.createNotificationChannel(channel);

            mBuilder = new NotificationCompat.Builder(this, channelId)
                    .setContentTitle(getString(R.string.notification_newsstand_title))
                    .setContentText(getString(R.string.notification_newsstand_text))
                    .setSmallIcon(R.drawable.ic_download);

            Notification notification = mBuilder.build();
            // Marks the notification as ongoing and not clearable by the user while the download
            // runs.
            notification.flags |= Notification.FLAG_ONGOING_EVENT | Notification.FLAG_FOREGROUND_SERVICE | Notification.FLAG_NO_CLEAR;
            startForeground(mCurrentNotificationID, notification);
        }
    }
    /**
     * On O and later, stopForeground(true) leaves the foreground and removes the foreground
     * notification; below O the service stops itself instead.
     */
    private void stopForeground() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            stopForeground(true);
        } else {
            stopSelf();
        }
    }
    @Override
    protected void onHandleIntent(Intent intent) {
    }

    /**
     * First gate of the chain; each outcome reports its own status code and each refusal passes
     * that same code to newsstandDidFail.
     */
    private void handleNewsstand() {
        TWUtils.log(getApplicationContext(), "Checking if able to download", NewsstandService.class, "handleNewsstand");
        // The non-short-circuit | evaluates both calls; passing either one is enough to continue.
        if (TWDownloadHelper.isAbleToDownload(getApplicationContext()) | TWAppManager.isAppFree(getApplicationContext())) {
            TWUtils.log(getApplicationContext(), "Able to download", NewsstandService.class, "handleNewsstand");
            // App-wide download flag on TWApplication; a download already running elsewhere
            // refuses the newsstand run.
            if (((TWApplication) getApplicationContext()).isDownloading()) {
                TWUtils.log(getApplicationContext(), "Is downloading already, fail", NewsstandService.class, "handleNewsstand");
                TWStatusReporter.reportStatus(this, 177);
                newsstandDidFail(177);
            }else {
                TWStatusReporter.reportStatus(this, 150);
                // The user setting and the app configuration must both allow the newsstand.
                if (TWPreferencesHelper.isNewsstandSettingEnabled(this) && TWAppManager.isNewsstandEnabledByConfig(this)) {
                    TWUtils.log(getApplicationContext(), "Newstand setting is enabled", NewsstandService.class, "handleNewsstand");
                    TWStatusReporter.reportStatus(this, 60);
                    checkIfWifiAvailable();
                } else {
                    TWUtils.log(getApplicationContext(), "Newstand setting not enabled, fail", NewsstandService.class, "handleNewsstand");
                    TWStatusReporter.reportStatus(this, 61);
                    newsstandDidFail(61);
                }
            }
        }else {
            TWUtils.log(getApplicationContext(), "Not able to download, fail", NewsstandService.class, "handleNewsstand");
            TWStatusReporter.reportStatus(this, 555);
            newsstandDidFail(555);
        }
    }

    /**
     * Reports status 170, then either continues to startNewsstand on wifi or fails with the code
     * that was reported.
     */
    private void checkIfWifiAvailable() {
        TWStatusReporter.reportStatus(this, 170);
        if (TWUtils.haveWifiNetworkConnection(getApplicationContext())) {
            TWUtils.log(getApplicationContext(), "Wifi available", NewsstandService.class, "checkIfWifiAvailable");
            TWStatusReporter.reportStatus(this, 172);
            startNewsstand();
        } else {
            TWUtils.log(getApplicationContext(), "Wifi not available", NewsstandService.class, "checkIfWifiAvailable");
            TWStatusReporter.reportStatus(this, 171);
            newsstandDidFail(171);
        }
    }

    /**
     * The overloads all end in the String version; an int id turns into its decimal text, so 451
     * becomes "451", and cleaning defaults to true.
     */
    private void newsstandDidFail(int pErrorId) {
        newsstandDidFail(pErrorId, true);
    }

    private void newsstandDidFail(int pErrorId, boolean pCleanNotification) {
        newsstandDidFail("" + pErrorId, pCleanNotification);
    }

    private void newsstandDidFail(String pErrorId) {
        newsstandDidFail(pErrorId, true);
    }

    /**
     * When pCleanNotification is true, this stores -1 as the completed content package id, clears
     * the in-progress flag and leaves the foreground state. mNotifyManager is set only once
     * progress or completion has been shown, so a failure before the first progress update does not cancel the
     * notification here; stopForeground(true) removes it on Android O and later.
     */
    private void newsstandDidFail(String pErrorId, boolean pCleanNotification) {

        // The id is only logged; the stored package id below is -1 whatever id was given.
        Log.e(TAG, "newsstandDidFail! : " + pErrorId + ", cancelNotification: " + pCleanNotification);

        if (pCleanNotification) {
            if (mNotifyManager != null) {
                mNotifyManager.cancel(mCurrentNotificationID);
            }
            TWUtils.log(getApplicationContext(), "Save completed content package id", NewsstandService.class, "newsstandDidFail", "id: " + pErrorId);
            // -1 marks a run that produced no package, in the same preference that
            // downloadCompleted fills with a real id.
            saveCompletedContentPackageID(-1);
            mNewsstandDownloadInProgress = false;
            // Clearing the flag before this lets a later onStartCommand begin a new run.
            stopForeground();
        }
    }

    /**
     * Wifi is checked again here through canDownloadNewsstand, together with free memory, before
     * any network call.
     */
    private void startNewsstand() {
        TWStatusReporter.reportStatus(this, 190);

        if (canDownloadNewsstand()) {
            TWUtils.log(getApplicationContext(), "Can download newstand", NewsstandService.class, "startNewsstand");
            TWStatusReporter.reportStatus(this, 250);
            TWSessionHelper sessionHelper = new TWSessionHelper(this);
            sessionHelper.setOnSessionHelperListener(new TWSessionHelper.onSessionHelperListener() {
                @Override
                public void onOpenNewSessionFinished() {
                    TWUtils.log(getApplicationContext(), "opensession finished: ", NewsstandService.class, "startNewsstand");
                    Log.d(TAG, "open new session finished");
                    downloadContentPackageList();
                }

                @Override
                public void onApiException(TWApiException pException) {
                    TWUtils.log(getApplicationContext(), "openSession failed: " + pException, NewsstandService.class, "startNewsstand");
                    TWStatusReporter.reportStatus(NewsstandService.this, 251);
                    newsstandDidFail(251);
                }
            });
            // The listener is set before the call, so the asynchronous result always reaches
            // downloadContentPackageList or the 251 failure.
            sessionHelper.openNewSession();
        } else {
            TWUtils.log(getApplicationContext(), "Can't download newstand", NewsstandService.class, "startNewsstand");
            TWStatusReporter.reportStatus(this, 251);
            newsstandDidFail(251);
        }
    }

    /**
     * True only with wifi and free memory; each of the three outcomes reports its own status, e.g.
     * wifi without memory reports 200 and then 231 and returns false.
     */
    private boolean canDownloadNewsstand() {
        if (TWUtils.haveWifiNetworkConnection(getApplicationContext())) {
            TWStatusReporter.reportStatus(this, 200);
            if (FileLocationHelper.freeMemoryAvailable(this)) {
                TWStatusReporter.reportStatus(this, 230);
                return true;
            } else {
                TWStatusReporter.reportStatus(this, 231);
                return false;
            }
        } else {
            TWStatusReporter.reportStatus(this, 201);
            return false;
        }
    }

    /**
     * Two dependent downloads: the content package list first, then inside its success callback
     * the newsstand info, whose result picks the package to fetch.
     */
    private void downloadContentPackageList() {
        Log.d(TAG, "downloadContentPackageList()");

        TWStatusReporter.reportStatus(this, 300);
        final TWContentPackageDownloaderHelper contentPackageDownloaderHelper = new TWContentPackageDownloaderHelper(this);
        contentPackageDownloaderHelper.setOnContentPackageDownloaderHelperListener(new TWContentPackageDownloaderHelper.onContentPackageDownloaderHelperListener() {
            @Override
            public void onContentPackageListFinished() {
                Log.d(TAG, "onContentPackageListFinished()");
                TWUtils.log(getApplicationContext(), "Newsstand Content Package Info Finished", NewsstandService.class, "downloadContentPackageList.onContentPackageListFinished()");
                TWNewsstandInfoDownloaderHelper newsstandInfoDownloaderHelper = new TWNewsstandInfoDownloaderHelper(NewsstandService.this);
                newsstandInfoDownloaderHelper.setOnNewsstandInfoDownloaderHelperListener(new TWNewsstandInfoDownloaderHelper.onNewsstandInfoDownloaderHelperListener() {
                    @Override
                    public void onNewsstandInfoFinished(TWNewsstandInfoObject pNewsstandInfoObject) {
                        TWUtils.log(getApplicationContext(), "Newsstand Content Package Info Finished", NewsstandService.class, "downloadContentPackageList.onNewsstandInfoFinished()");
                        Log.d(TAG, "onNewsstandInfoFinished(): " + pNewsstandInfoObject);
                        TWStatusReporter.reportStatus(NewsstandService.this, 302);
                        // The package download starts first, then covers are requested regardless
                        // of whether startNewsstandDownload went on or failed.
                        startNewsstandDownload(pNewsstandInfoObject);
                        startDownloadCovers();
                    }

                    @Override
                    public void onApiException(TWApiException pException) {
                        Log.d(TAG, "onApiException(): " + pException);
                        TWUtils.log(getApplicationContext(), "Newsstand Content Package Info Failed", NewsstandService.class, "downloadContentPackageList");
                        TWStatusReporter.reportStatus(NewsstandService.this, 301);
                        newsstandDidFail(301);
                    }
                });

                TWUtils.log(getApplicationContext(), "start newsstandifo download()", NewsstandService.class, "downloadContentPackageList");
                Log.d(TAG, "start newsstandifo download()");
                newsstandInfoDownloaderHelper.downloadContentPackageList();
            }

            @Override
            public void onApiException(TWApiException pException) {
                Log.d(TAG, "onApiException(): " + pException.getMessage());
                // The message string is used as the failure id; null gives a fixed fallback text.
                newsstandDidFail("" + (pException != null ? pException.getMessage() : "unkown error"));
            }
        });

        Log.d(TAG, "start contentpackageList download()");
        TWUtils.log(getApplicationContext(), "Download content package list", NewsstandService.class, "downloadContentPackageList");
        contentPackageDownloaderHelper.downloadContentPackageList();
    }

    /**
     * Both callbacks are empty, so cover results never change the newsstand flow; the count passed
     * is the number of known content packages.
     */
    private void startDownloadCovers() {
        TWImageDownloadHelper twImageDownloadHelper = new TWImageDownloadHelper(this);
        twImageDownloadHelper.setOnDownloadHelperParserListener(new TWImageDownloadHelper.onImageDownloadHelperListener() {
            @Override
            public void onImageDownloaded() {

            }

            @Override
            public void onImageDownloadFailed(TWApiException pException) {

            }
        });
        twImageDownloadHelper.downloadCoverThumbnailsForAllContentPackages(this, TWAppManager.numberOfContentPackages(this));
    }

    /**
     * Proceeds only when a local package exists for the info's contentPackageId and its downloaded
     * flag is null or false; a null flag counts as not downloaded.
     */
    private void startNewsstandDownload(TWNewsstandInfoObject pNewsstandInfoObject) {
        Log.d(TAG, "startNewsstandDownload(): " + pNewsstandInfoObject);

        mCurrentNewsstandInfo = pNewsstandInfoObject;

        TWStatusReporter.reportStatus(this, 310);


        // The lookup reads local package data, which the package list download in the previous
        // step is expected to have filled.
        final ContentPackage contentPackage = ContentPackageHelper.contentPackageForContentPackageId(pNewsstandInfoObject.contentPackageId, this);
        Log.d(TAG, "startNewsstandDownload CP: " + contentPackage);

        if (contentPackage != null) {
            // content package already there
            if (contentPackage.getContentPackageDownloaded() == null || !contentPackage.getContentPackageDownloaded()) {
                // not yet downloaded! -> download the thing!
                TWPreferencesHelper.setDownloadIDForNewsstand(this, (int) pNewsstandInfoObject.sessionInfo.downloadId);
                TWUtils.log(getApplicationContext(), "Content package not downloaded, prepare download", NewsstandService.class, "startNewsstandDownload");
                TWStatusReporter.reportStatus(this, 312);

                prepareDownload(contentPackage);
            } else {
                TWUtils.log(getApplicationContext(), "Content package already downloaded, fail", NewsstandService.class, "startNewsstandDownload");
                TWStatusReporter.reportStatus(this, 311);
                Log.d(TAG, "already downloaded(): " + contentPackage);
                // A package that is already downloaded ends the run as a failure, which also saves
                // -1.
                newsstandDidFail(311);
            }
        } else {
            TWUtils.log(getApplicationContext(), "Content package is null, not yet downloaded, fail", NewsstandService.class, "startNewsstandDownload");
            TWStatusReporter.reportStatus(this, 313);
            Log.d(TAG, "ContentPackage is null, not yet downloaded");
            newsstandDidFail(313);
        }
    }

    /**
     * Records the package for the completion step, then asks the initializer to prepare it; its
     * success callback starts the actual download.
     */
    private void prepareDownload(final ContentPackage pContentPackage) {
        Log.d(TAG, "prepareDownload(): " + pContentPackage);
        mContentPackage = pContentPackage;

        TWStatusReporter.reportStatus(this, 450);
        // The package id is narrowed to int for the initializer.
        TWDownloadInitializerHelper downloadInitializerHelper = new TWDownloadInitializerHelper(this, (int) pContentPackage.getContentPackageID());
        downloadInitializerHelper.setOnDownloadInitializerListener(new TWDownloadInitializerHelper.onDownloadInitializerHelperListener() {
            @Override
            public void onInitizalierDidSucceed() {
                Log.d(TAG, "onInitizalierDidSucceed()");
                TWUtils.log(getApplicationContext(), "Prepare download success, start download for content package", NewsstandService.class, "prepareDownload", "Content package ID:" + (int) pContentPackage.getContentPackageID());
                TWStatusReporter.reportStatus(NewsstandService.this, 452);
                startDownloadForContentPackage(pContentPackage);
            }

            @Override
            public void onApiException(TWApiException pException) {
                Log.d(TAG, "onApiException(): " + pException.getMessage());
                TWUtils.log(getApplicationContext(), "Prepare download failed", NewsstandService.class, "prepareDownload", "Content package ID:" +(int) pContentPackage.getContentPackageID());
                TWStatusReporter.reportStatus(NewsstandService.this, 451);
                newsstandDidFail(451);
            }
        });
        TWUtils.log(getApplicationContext(), "Prepare download for content package", NewsstandService.class, "prepareDownload", "Content package ID:" +(int) pContentPackage.getContentPackageID());
        // prepareDownload is given true; only its callbacks are relied on here.
        downloadInitializerHelper.prepareDownload(true);
    }

    /**
     * Configures the shared TWDownloadHelper singleton before starting, so these settings apply to
     * this download run.
     */
    private void startDownloadForContentPackage(ContentPackage pContentPackage) {
        Log.d(TAG, "startDownloadForContentPackage(): " + pContentPackage);
        TWStatusReporter.reportStatus(this, 500);
        TWDownloadHelper helper = TWDownloadHelper.getInstance(getApplicationContext());
        helper.setDownloadNightEdition(TWAppManager.isNightEdition(this));
        helper.setNewsstandDownload(true);
        // Only the value 1 enables preferred-only; 0 or any other value disables it.
        helper.setNewsstandDownloadOnlyPreferred(mCurrentNewsstandInfo.downloadOnlyPreferred == 1);
        // Progress, failure and completion come back through downloadListener.
        helper.startDownload(pContentPackage, downloadListener, false);
        TWUtils.log(getApplicationContext(), "Start download", NewsstandService.class, "startDownloadForContentPackage", "Content package ID:" +(int) pContentPackage.getContentPackageID());
    }

    /**
     * Progress is truncated to int before display, so 42.7 of a total of 100 shows as 42.
     */
    private void showProgress(float pProgress, int pTotal) {
        if (mNotifyManager == null) {
            mNotifyManager = (NotificationManager) this.getSystemService(NOTIFICATION_SERVICE);
            TWUtils.log(getApplicationContext(), "Set NotificationManager", NewsstandService.class, "showProgress");
        }

        // A null builder, as below Android O, skips the redraw but still logs the values.
        if (mBuilder != null) {
            // Set title
            mBuilder.setContentTitle(getString(R.string.notification_newsstand_title))
                    .setContentText(getString(R.string.notification_newsstand_text))
                    .setSmallIcon(R.drawable.ic_download);
            TWUtils.log(getApplicationContext(), "Set NotificationCompat.Builder", NewsstandService.class, "showProgress");

            // Set progress
            mBuilder.setProgress(pTotal, (int) pProgress, false);
            mNotifyManager.notify(mCurrentNotificationID, mBuilder.build());
        }
        TWUtils.log(getApplicationContext(), "Notify NotificationManager", NewsstandService.class, "showProgress", "Progress: " + pProgress, "Total: " + pTotal);
    }

    /**
     * A fresh notification id keeps the finished notification apart from the foreground one, so
     * stopForeground(true) at the end removes only the progress notification.
     */
    private void downloadCompleted() {
        Log.d(TAG, "downloadCompleted()");
        TWStatusReporter.reportStatus(this, 800);

        mCurrentNotificationID = NOTIFICATION_COUNTER.incrementAndGet();

        // trigger archive cleanup
        ArchiveHelper archiveHelper = new ArchiveHelper(this);
        // Archiving runs before the notification is built, on every completed download.
        archiveHelper.archiveContentPackages();

        Intent notificationIntent = null;

        // Four cases: tablet or phone, each with either the home screen activity named by class
        // string or the side-menu activity.
        if (TWUtils.isHoneycombTablet(this)) {
            TWUtils.log(getApplicationContext(), "Download completed on tablet", NewsstandService.class, "downloadCompleted");
            // handle tablet
            if (TWAppManager.useOFRHomeScreen(getApplicationContext())) {
                notificationIntent = new Intent();
                String packageName = getApplicationContext().getPackageName();
                ComponentName componentName = new ComponentName(packageName, "com.ixtazo.twpublishing.activity.HomeScreenActivity");
                notificationIntent.setComponent(componentName);
            } else {
                notificationIntent = new Intent(this, SideMenuMainActivity.class);
            }
        } else {
            TWUtils.log(getApplicationContext(), "Download completed on phone", NewsstandService.class, "downloadCompleted");
            // handle phone
            if (TWAppManager.useOFRHomeScreen(getApplicationContext())) {
                notificationIntent = new Intent();
                String packageName = getApplicationContext().getPackageName();
                ComponentName componentName = new ComponentName(packageName, "com.ixtazo.twpublishing.activity.HomeScreenPhoneActivity");
                notificationIntent.setComponent(componentName);
            } else {
                notificationIntent = new Intent(this, SideMenuMainPhoneActivity.class);
            }
        }
        // Brings an existing instance of the target activity to the top instead of stacking a new
        // one.
        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // Request code 0 with FLAG_CANCEL_CURRENT replaces any earlier pending intent for the same
        // target.
        PendingIntent intent = PendingIntent.getActivity(this, 0,
                notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT);

        // Needed when no progress update arrived before completion.
        if (mNotifyManager == null) {
            mNotifyManager = (NotificationManager) this.getSystemService(NOTIFICATION_SERVICE);
        }

        // Update notification for finished download
        if (android.os.Build.VERSION.SDK_INT >= 16 && mCurrentNewsstandInfo != null && mCurrentNewsstandInfo.thumbnailUrl != null) {

            TWUtils.log(getApplicationContext(), "Current status info not null and thumbnail not null", NewsstandService.class, "downloadCompleted");
            // We can use RemoteView to update the image in our Custom Notification
            RemoteViews remoteViews = new RemoteViews(getPackageName(), R.layout.layout_remote_view);
            // The check icon stays in the image view until the thumbnail finishes loading.
            remoteViews.setImageViewResource(R.id.image, R.drawable.ic_check);
            remoteViews.setTextViewText(R.id.title, getString(R.string.notification_newsstand_complete));
            remoteViews.setTextViewText(R.id.text, getString(R.string.notification_newsstand_tap_to_open));

            if (mBuilder != null) {
                mBuilder.setContentIntent(intent)
                        .setSmallIcon(R.drawable.ic_check)
                        .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.ic_check))
                        .setWhen(System.currentTimeMillis())
                        .setAutoCancel(true)
                        .setCustomContentView(remoteViews)
                        .setCustomBigContentView(remoteViews)
                        .setContentTitle(getString(R.string.notification_newsstand_complete))
                        .setContentText(getString(R.string.notification_newsstand_tap_to_open))
                        .setStyle(new NotificationCompat.BigPictureStyle().setSummaryText(getString(R.string.notification_newsstand_tap_to_open)));

                Notification notification = mBuilder.build();
                // mNotifyManager is set at the start of this method if no progress update set it.
                mNotifyManager.notify(mCurrentNotificationID, notification);
                TWUtils.log(getApplicationContext(), "Download thumbnail icon and display downloaded notification", NewsstandService.class, "downloadCompleted");
                // Picasso loads the thumbnail asynchronously into the remote view's image and
                // posts the notification again under the same id once it arrives.
                Picasso.with(getApplicationContext()).load(mCurrentNewsstandInfo.thumbnailUrl).into(remoteViews, R.id.image, mCurrentNotificationID, notification);
            }
        } else {
            TWUtils.log(getApplicationContext(), "Current status info null or thumbnail null, complete notification", NewsstandService.class, "downloadCompleted");
            // No thumbnail available, simply update notification text
            if (mBuilder != null) {
                // Reuses the builder's progress-era settings and swaps in the finished text, the
                // tap intent and auto-cancel.
                mBuilder.setContentTitle(getString(R.string.notification_newsstand_complete))
                        .setContentText(getString(R.string.notification_newsstand_tap_to_open))
                        .setWhen(System.currentTimeMillis())
                        .setContentIntent(intent)
                        .setAutoCancel(true);

                mNotifyManager.notify(mCurrentNotificationID, mBuilder.build());
            }
        }

        // With no package recorded, no id is saved here, and the preference keeps its previous
        // value.
        if (mContentPackage != null) {
            saveCompletedContentPackageID(mContentPackage.getContentPackageID());
        }
        // Cleared before leaving the foreground, so a later start can begin a new run.
        mNewsstandDownloadInProgress = false;
        TWUtils.log(getApplicationContext(), "Stop self", NewsstandService.class, "downloadCompleted");
        stopForeground();
    }

    /**
     * Single place that writes the completed id: a package id on success, -1 on any cleaning
     * failure.
     */
    protected void saveCompletedContentPackageID(long pContentPackageId) {
        Log.d(TAG, "saveCompletedContentPackageID: " + pContentPackageId);
        TWPreferencesHelper.saveNewsstandCompletedContentPackageID(this, pContentPackageId);
        TWUtils.log(getApplicationContext(), "Save newsstand completed", NewsstandService.class, "saveCompletedContentPackageID", "Id: " + pContentPackageId);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        Log.d(TAG, "starting newsstand service " + intent + "object: " + toString());

        // Only one run at a time: the static flag stays true from here until the run completes or
        // fails with cleanup.
        if (!mNewsstandDownloadInProgress) {
            mNewsstandDownloadInProgress = true;
            startForeground();
            TWUtils.log(getApplicationContext(), "Service started", NewsstandService.class, "onStartCommand");
            Log.d(TAG, "service started");
            handleNewsstand();
        } else {
            Log.d(TAG, "service is already operating...");
            TWUtils.log(getApplicationContext(), "Newstand already in progress, fail", NewsstandService.class, "onStartCommand");
            TWStatusReporter.reportStatus(this, 175);
            // Passing false leaves the running download's flag, notification and stored id
            // untouched; the duplicate start is only reported.
            newsstandDidFail(175, false);
        }

        // START_STICKY asks the system to recreate the service after it is killed, with a null
        // intent, which the code accepts since it ignores the intent.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        // Only logs; it does not clear the in-progress flag.
        TWUtils.log(getApplicationContext(), "Service stopped", NewsstandService.class, "onDestroy");
        super.onDestroy();
    }
}
