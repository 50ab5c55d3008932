/*
 * Sets up process-wide state when the app starts. It initializes analytics, consent and reader
 * singletons and fills empty download tokens from string resources. It opens the database session,
 * chooses the stored preferred reader mode from device type and app configuration, and archives
 * content packages when a first start or a new app version calls for it, before starting fetches
 * of sharing, speed-detection and share-URL data. Activities then use the same instance for shared
 * state: the database and session, the download flag and package id, the isolated-reader flag, the
 * cached screen size and a timer pair that sets wasInBackground when no stop call arrives within
 * two seconds of a start.
 */
package com.ixtazo.twpublishing;

import android.annotation.TargetApi;
import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Point;
import android.os.Build;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;
import android.webkit.WebView;

import androidx.multidex.MultiDex;

import com.androidquery.callback.AbstractAjaxCallback;
import com.androidquery.util.AQUtility;
import com.ixtazo.twpublishing.analytics.FirebaseManager;
import com.ixtazo.twpublishing.analytics.TWAnalyticsCIM;
import com.ixtazo.twpublishing.analytics.TWAnalyticsNMO;
import com.ixtazo.twpublishing.analytics.TWAnalyticsXiti;
import com.ixtazo.twpublishing.api.TWAppManager;
import com.ixtazo.twpublishing.api.TWAuthenticationProviderHelper;
import com.ixtazo.twpublishing.api.TWDownloadHelper;
import com.ixtazo.twpublishing.api.TWNextgenShareUrlHelper;
import com.ixtazo.twpublishing.api.TWReplicaShareUrlHelper;
import com.ixtazo.twpublishing.api.TWSharingTemplateHelper;
import com.ixtazo.twpublishing.api.TWSpeedDetectionHelper;
import com.ixtazo.twpublishing.component.reader.ReaderAnalytics;
import com.ixtazo.twpublishing.component.reader.ReaderDataManager;
import com.ixtazo.twpublishing.dao.DaoMaster;
import com.ixtazo.twpublishing.dao.DaoSession;
import com.ixtazo.twpublishing.helper.ArchiveHelper;
import com.ixtazo.twpublishing.helper.TWReadingPreferenceHelper;
import com.ixtazo.twpublishing.model.SharingTemplate;
import com.ixtazo.twpublishing.utils.AnalyticsUtils;
import com.ixtazo.twpublishing.utils.ReplicaLightController;
import com.ixtazo.twpublishing.utils.TWPreferencesHelper;
import com.ixtazo.twpublishing.utils.TWUtils;
import com.ixtazo.twpublishing.utils.consent.ConsentManager;

import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class TWApplication extends Application {
    private static final String TAG = "TWApplication";

    /**
     * Name of a file in the app's private files directory that holds a serialized HashMap from app
     * versionName to the delete-content flag recorded for that version.
     */
    private final static String UPDATE_INFO_FILE = "update_info_file";

    /**
     * Delay after startActivityTransitionTimer before wasInBackground becomes true, unless
     * stopActivityTransitionTimer runs first.
     */
    private final long MAX_ACTIVITY_TRANSITION_TIME_MS = 2000;
    /**
     * Set to true by the timer task on the Timer's own thread and reset to false by
     * stopActivityTransitionTimer.
     */
    public boolean wasInBackground;
    private Timer mActivityTransitionTimer;
    private TimerTask mActivityTransitionTimerTask;

    public static boolean RUN_SUBSCRIPTION_RESTORE = true;

    /**
     * SQLLITE
     */
    public SQLiteDatabase database;
    /**
     * Both database and daoSession are null until onCreate has opened the database.
     */
    public DaoSession daoSession;

    /**
     * Process-wide download state, changed through the setters below; onCreate resets the flag to
     * false, and the package id starts at 0.
     */
    private boolean isDownloading;
    private int contentPackageIdDownloading;

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Runs in attachBaseContext so the secondary dex files are installed before onCreate or
        // any other app code loads classes from them.
        MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        TWUtils.log(getApplicationContext(), "Application created", TWApplication.class, "onCreate");
        Log.e(TAG, "** ON CREATE APPLICATION **");
        AnalyticsUtils.getInstance(getApplicationContext()).trackEvent("AppStart", "", "", 0);
        AQUtility.setDebug(true);
        AQUtility.setContext(this);

        ReaderDataManager.initialize(getApplicationContext());
        ReaderAnalytics.initialize(getApplicationContext());
        // setWebContentsDebuggingEnabled exists only from KitKat, and it is switched on only for
        // builds whose manifest marks them debuggable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
                && (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
            WebView.setWebContentsDebuggingEnabled(true);
        }
        // Each analytics provider is initialized only when the app configuration turns it on.
        if (TWAppManager.useFirebase(this)) {
            FirebaseManager.getInstance().init(this);
        }
        if (TWAppManager.hasCIM(this)) {
            TWAnalyticsCIM.getInstance().initialize(this);
        }
        if (TWAppManager.hasNMO(this)) {
            TWAnalyticsNMO.getInstance().initialize(this);
        }

        ReplicaLightController.getInstance().initialize(this);

        // default the timeout to 30s
        AbstractAjaxCallback.setTimeout(30 * 1000);
        // Initialize ATInternet tracking
        TWAnalyticsXiti.getInstance().initialize(getApplicationContext());

        ConsentManager.initialize(this);
        // Fall back to the default language if the device language isn't supported
        updateLanguage();

        // don't overwrite token if it was entered earlier
        if (TWPreferencesHelper.getDownloadToken(getApplicationContext()) == null && !TWAppManager.showRegionAfterFirstStartup(getApplicationContext())) {
            TWPreferencesHelper.setDownloadToken(getApplicationContext(), getResources().getString(R.string.download_token));
        }

        // fill livenews token
        if (TWPreferencesHelper.getLiveNewsDownloadToken(getApplicationContext()) == null) {
            String downloadToken = getResources().getString(R.string.livenews_download_token);
            if (downloadToken != null) {
                TWPreferencesHelper.setLiveNewsDownloadToken(getApplicationContext(), downloadToken);
            }
        }

        // fill secondary token
        if (TWPreferencesHelper.getSecondaryDownloadToken(getApplicationContext()) == null) {
            String downloadToken = getResources().getString(R.string.secondary_download_token);
            if (downloadToken != null) {
                TWPreferencesHelper.setSecondaryDownloadToken(getApplicationContext(), downloadToken);
            }
        }

        // The database name comes from resources, and the writable database is opened here in
        // onCreate, so daoSession is ready before any activity starts.
        DaoMaster.DevOpenHelper helper = new DaoMaster.DevOpenHelper(getApplicationContext(), getResources().getString(R.string.database_name), null);
        database = helper.getWritableDatabase();
        daoSession = new DaoMaster(database).newSession();
        // init
        isDownloading = false;

        boolean isFirstStart = TWPreferencesHelper.isFirstStart(getApplicationContext());
        // Called on every launch, not only when it is needed, because it also records the current
        // version in the update info file; it returns true at most once per versionName.
        boolean deleteContentPackagesAfterUpdate = shouldDeleteContentPackagesAfterUpdate();
        boolean forceToNextgenAfterReplicaToNextgenUpgrade = TWAppManager.forceToNextgenAfterReplicaToNextgenUpgrade(this);
        // Example: a first start with forceToNextgenAfterReplicaToNextgenUpgrade true archives all
        // packages, and so does the first launch of a new version when the configuration asks for
        // deletion after update.
        if ((isFirstStart && forceToNextgenAfterReplicaToNextgenUpgrade)  || deleteContentPackagesAfterUpdate) {
            ArchiveHelper archiveHelper = new ArchiveHelper(this);
            archiveHelper.archiveAllContentPackages();
        }
        // On phones the reader mode is set only when none is stored, or on a first start with the
        // forced-nextgen upgrade; an existing user choice is otherwise kept.
        if (!TWUtils.isTablet(getApplicationContext())) {
            Log.d(TAG, "is FirstStart  flag there?: " + TWPreferencesHelper.isFirstStart(getApplicationContext()));
            // -99999 is the value that getPreferredReaderVersionWithoutDefault returns when
            // nothing is stored; isFirstStart still reads the same as at the top of onCreate
            // because the flag is cleared only further down.
            if (TWPreferencesHelper.getPreferredReaderVersionWithoutDefault(getApplicationContext()) == -99999 || (TWPreferencesHelper.isFirstStart(getApplicationContext()) && forceToNextgenAfterReplicaToNextgenUpgrade)) {
                if (TWAppManager.isNextgenPreferredOnPhone(getApplicationContext())) {
                    // The preference is stored as the DownloadMode ordinal under
                    // "UD_PREFERED_READER", so reordering that enum would change what stored
                    // values mean.
                    TWPreferencesHelper.saveIntValue(getApplicationContext(), TWDownloadHelper.DownloadMode.DownloadModeTabletOptimized.ordinal(), "UD_PREFERED_READER");
                } else {
                    TWPreferencesHelper.saveIntValue(getApplicationContext(), TWDownloadHelper.DownloadMode.DownloadModePDF.ordinal(), "UD_PREFERED_READER");
                }
            }
            TWUtils.log(getApplicationContext(), "Tablet update app state", TWApplication.class, "onCreate", "ShouldDeleteContentPackagesAfterUpdate: " + deleteContentPackagesAfterUpdate);

            // Runs after the choice above, so a forced phone reading preference overrides it.
            forceReadingPreferenceIfNeeded(TWAppManager.getPreferredPhoneReadingPreference(getApplicationContext()));
        } else {

            // doesn't have a tablet version
            if (!TWAppManager.isTabletAvailable(getApplicationContext())) {
                TWPreferencesHelper.saveIntValue(getApplicationContext(), TWDownloadHelper.DownloadMode.DownloadModePDF.ordinal(), "UD_PREFERED_READER");
            }
            // not a honeycomb tablet: pdf reader only
            if (!TWUtils.isHoneycombTablet(getApplicationContext())) {
                TWPreferencesHelper.saveIntValue(getApplicationContext(), TWDownloadHelper.DownloadMode.DownloadModePDF.ordinal(), "UD_PREFERED_READER");
            }

            forceReadingPreferenceIfNeeded(TWAppManager.getPreferredTabletReadingPreference(getApplicationContext()));
        }

        // Cleared only after both branches above have read the first-start flag, so those reads
        // see true on the first launch.
        TWPreferencesHelper.saveFirstStartValue(getApplicationContext(), false);

        // for arhiving
        if (TWAppManager.getAppId(getApplicationContext()).equals("wanifra")) {
            // Written on every launch for this app id, replacing any earlier "pref_archive" value.
            TWPreferencesHelper.saveIntValue(getApplicationContext(), 1000, "pref_archive");
        }

        // This fetch, with listeners that log the result, happens only when tablet-optimized
        // sharing is on; the fetch with empty callbacks further down runs either way.
        if (TWAppManager.hasTabletOptimizedSharing(getApplicationContext())) {
            updateSharingTemplate();
        }

        /*
        Update Speed Detection File
         */
        updateSpeedDetection();

        /*
        Update Share URL
         */
        updateShareUrl();

        /*
        Update Next-gen Share URL
         */
        updateNextgenShareUrl();

        // Called only to start the provider lookup; its return value is not used here.
        TWAuthenticationProviderHelper.getInstance(getApplicationContext()).getAuthenticationProviders();

        TWSharingTemplateHelper sharingTemplateHelper = new TWSharingTemplateHelper(getApplicationContext(), new TWSharingTemplateHelper.OnSharingTemplateListener() {
            @Override
            public void onSharingTemplateFetched(SharingTemplate template) {

            }

            @Override
            public void onSharingTemplateError(String message) {

            }
        });
        sharingTemplateHelper.getSharingTemplate(true);

        // The base onCreate is called only after all of the setup above.
        super.onCreate();
        initFirebaseRemoteConfig();

    }

    private void initFirebaseRemoteConfig() {
        if(!TWAppManager.useFirebase(getApplicationContext())) {
            return;
        }
    }

    /**
     * Does nothing unless forcing is enabled; 0 stores the PDF mode and 1 the tablet-optimized
     * mode, and any other value is logged and leaves the stored preference unchanged.
     */
    protected void forceReadingPreferenceIfNeeded(int readingPreference) {
        if (TWReadingPreferenceHelper.shouldForceReadingPreference(getApplicationContext())) {
            switch (readingPreference) {
                case 0:
                    TWPreferencesHelper.saveIntValue(getApplicationContext(), TWDownloadHelper.DownloadMode.DownloadModePDF.ordinal(), "UD_PREFERED_READER");
                    break;
                case 1:
                    TWPreferencesHelper.saveIntValue(getApplicationContext(), TWDownloadHelper.DownloadMode.DownloadModeTabletOptimized.ordinal(), "UD_PREFERED_READER");
                    break;
                default:
                    Log.d(TAG, "Unknown reading preference: " + readingPreference);
                    break;
            }
        }
    }

    /**
     * Checks if Content Packages should be deleted after update
     *
     * @return true if Content Packages should be deleted
     */
    @SuppressWarnings("unchecked")
    protected boolean shouldDeleteContentPackagesAfterUpdate() {
        // This configured flag is what gets recorded and returned for a version seen for the first
        // time; the file only decides whether this launch is that first time.
        boolean shouldDeleteContentPackagesAfterUpdate = TWAppManager.deleteContentPackagesAfterUpdate(this);

        File updateInfoFile = new File(getFilesDir() + "/" + UPDATE_INFO_FILE);

        // A new empty file makes the first read end in EOFException, which is caught below and
        // leads to an empty map.
        if (!updateInfoFile.exists()) {
            try {
                updateInfoFile.createNewFile();
            } catch (IOException e) {
                Log.w(TAG, "update info file creation error: " + e.getMessage());
                return false;
            }
        }

        ObjectInputStream objectInputStream = null;
        HashMap<String, Boolean> updateInfoMap = null;

        try {
            // The inner try handles only EOFException; any other read error goes to the outer
            // catch, which returns false without recording the version.
            try {
                objectInputStream = new ObjectInputStream(new FileInputStream(updateInfoFile));
                updateInfoMap = (HashMap<String, Boolean>) objectInputStream.readObject();
                objectInputStream.close();
            } catch (EOFException e) {
                Log.w(TAG, "EOF reached: " + e.getMessage());
            }

            if (updateInfoMap == null) {
                updateInfoMap = new HashMap<>();
            }

            // Example: the file holds {"3.1": false} and the app now reports "3.2" with the flag
            // true, so "3.2" -> true is added, the file is rewritten and true is returned; the
            // next launch finds "3.2" and returns false.
            String version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;

            if (updateInfoMap.containsKey(version)) {
                return false;
            }

            updateInfoMap.put(version, shouldDeleteContentPackagesAfterUpdate);

            // Passing false to FileOutputStream truncates the file, so the whole map is written
            // again each time a version is added.
            ObjectOutputStream objectOutputStream = new ObjectOutputStream(new FileOutputStream(updateInfoFile, false));
            objectOutputStream.writeObject(updateInfoMap);
            objectOutputStream.flush();
            objectOutputStream.close();

            return shouldDeleteContentPackagesAfterUpdate;
        } catch (IOException e) {
            Log.w(TAG, "update info file opening error: " + e.getMessage());
            return false;
        } catch (ClassNotFoundException e) {
            Log.w(TAG, "update info file opening error: " + e.getMessage());
            return false;
        } catch (PackageManager.NameNotFoundException e) {
            Log.w(TAG, "getting app version error: " + e.getMessage());
            return false;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Check if language has changed
        updateLanguage();
    }

    private void updateSharingTemplate() {
        TWSharingTemplateHelper.OnSharingTemplateListener listener = new TWSharingTemplateHelper.OnSharingTemplateListener() {
            @Override
            public void onSharingTemplateFetched(SharingTemplate template) {
                Log.d(TAG, "SharingTemplate updated" + template);
            }

            @Override
            public void onSharingTemplateError(String ex) {
                Log.e(TAG, "SharingTemplate updated" + ex);
            }
        };
        TWSharingTemplateHelper sharingTemplateHelper = new TWSharingTemplateHelper(getApplicationContext(), listener);
        sharingTemplateHelper.getSharingTemplate(true);
    }

    private void updateSpeedDetection() {
        TWSpeedDetectionHelper speedDetectionHelper = new TWSpeedDetectionHelper(getApplicationContext());
        speedDetectionHelper.getSpeedDetection();
    }

    private void updateShareUrl() {
        TWReplicaShareUrlHelper helper = new TWReplicaShareUrlHelper(getApplicationContext());
        helper.getShareUrl();
    }

    private void updateNextgenShareUrl() {
        TWNextgenShareUrlHelper helper = new TWNextgenShareUrlHelper(getApplicationContext());
        helper.getShareUrl();
    }

    /**
     * Switches to the app's default language when the device language isn't supported.
     *
     * @return the updated context, or null if the device language is supported
     */
    public Context updateLanguage() {

        // Only the language code is compared, so a device locale such as de_AT counts as
        // supported, while for example "pl" falls back to the default language from the app
        // configuration.
        final String[] languages = {"nl", "de", "en", "fr", "es", "it"};
        Boolean isLanguageSet = false;

        // Read from the base context's configuration, which reflects the device locale and not the
        // application context that the update methods below change.
        String currentLanguage = getBaseContext().getResources().getConfiguration().locale.getLanguage();

        if (!Arrays.asList(languages).contains(currentLanguage)) {
            String defaultLang = TWAppManager.getDefaultLanguage(getApplicationContext());
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                // The returned context is only useful to a caller that uses it; onCreate and
                // onConfigurationChanged ignore it.
                return updateResources(getApplicationContext(), defaultLang);
            } else {
                return updateResourcesLegacy(getApplicationContext(), defaultLang);
            }
        }

        return null;
    }

    /**
     * update resource config according to language
     */
    @TargetApi(Build.VERSION_CODES.N)
    private static Context updateResources(Context context, String language) {
        Locale locale = new Locale(language);
        // Locale.setDefault changes the default locale for the whole process, which affects number
        // and date formatting as well as resources.
        Locale.setDefault(locale);
        Configuration configuration = context.getResources().getConfiguration();
        configuration.setLocale(locale);
        return context.createConfigurationContext(configuration);
    }

    @SuppressWarnings("deprecation")
    private static Context updateResourcesLegacy(Context context, String language) {
        Locale locale = new Locale(language);
        Locale.setDefault(locale);

        Resources resources = context.getResources();

        Configuration configuration = resources.getConfiguration();
        configuration.locale = locale;

        // The legacy path changes the application resources in place, which is why it returns the
        // same context it was given.
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());

        return context;
    }

    /**
     * Set by callers before they open a reader; shouldOpenInIsolatedReader is true only when this
     * flag is set and the app configuration also enables isolated mode.
     */
    private boolean openInIsolatedReader = false;
    public void setOpenInIsolatedReader(boolean openInIsolatedReader) {
        this.openInIsolatedReader = openInIsolatedReader;
    }

    public boolean shouldOpenInIsolatedReader() {
       boolean shouldOpenInIsolatedReader = TWAppManager.isIsolatedModeEnabled(this) && this.openInIsolatedReader;
       return shouldOpenInIsolatedReader;
    }


    /**
     * Set resolution
     */
    private int width;
    private int height;

    private void initResolution() {
        WindowManager wm = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        // Display.getSize exists only from API 13; older devices use the deprecated getWidth and
        // getHeight.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            Point size = new Point();
            display.getSize(size);
            width = size.x;
            height = size.y;
        } else {
            width = display.getWidth();
            height = display.getHeight();
        }
    }

    public int getDeviceWidth() {
        // initResolution sets both fields, so a call to either getter also fills the other one.
        if (width == 0) {
            initResolution();
        }
        return width;
    }

    public int getDeviceHeight() {
        if (height == 0) {
            initResolution();
        }
        return height;
    }

    public boolean isDownloading() {
        return isDownloading;
    }

    /**
     * Logs each change at error level and in the app's own log before and after storing it; the
     * package id is kept separately and is not cleared here.
     */
    public void setDownloading(boolean downloading) {
        Log.e(TAG, "APP DOWNLOADING " + downloading);
        isDownloading = downloading;
        TWUtils.log(getApplicationContext(), "Set downloading parameter", TWApplication.class, "setDownloading", "Downloading: " + downloading);
    }

    public int getContentPackageIdDownloading() {
        return contentPackageIdDownloading;
    }

    public void setContentPackageIdDownloading(int contentPackageIdDownloading) {
        this.contentPackageIdDownloading = contentPackageIdDownloading;
    }

    /**
     * Check if app went background
     */
    public void startActivityTransitionTimer() {
        Log.i(TAG, "startActivityTransitionTimer");
        mActivityTransitionTimer = new Timer();
        mActivityTransitionTimerTask = new TimerTask() {
            public void run() {
                // Runs on the Timer's background thread after MAX_ACTIVITY_TRANSITION_TIME_MS,
                // that is 2000 ms, if the task has not been cancelled by then.
                wasInBackground = true;
            }
        };

        mActivityTransitionTimer.schedule(mActivityTransitionTimerTask,
                MAX_ACTIVITY_TRANSITION_TIME_MS);
    }

    public void stopActivityTransitionTimer() {
        Log.i(TAG, "stopActivityTransitionTimer");
        // The null checks allow stop to be called before any start.
        if (mActivityTransitionTimerTask != null) {
            mActivityTransitionTimerTask.cancel();
        }

        if (mActivityTransitionTimer != null) {
            mActivityTransitionTimer.cancel();
        }

        // The flag is reset here, so a caller that needs to know whether the app was in the
        // background has to read it before calling this method.
        wasInBackground = false;
    }

}
