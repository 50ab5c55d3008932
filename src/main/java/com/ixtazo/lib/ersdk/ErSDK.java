/*
 * Singleton facade that owns a hidden WebView wrapper and a connectivity receiver, and uses them
 * to load a JavaScript SDK and forward events to it. init asks SdkDownloader for a fresh download
 * first. Whether that download succeeds or fails, it then posts loadJavascriptSDK to the main
 * thread, and the loading listener sets isLoaded to true when the page finishes. Tracking, survey
 * submission and cancellation are posted to the main-thread Handler and forwarded to the wrapper,
 * and tracking is refused until isLoaded is true. Regaining internet and a successful update both
 * trigger a reload, and a track call made more than a day after the last load reloads before
 * sending.
 */
package com.ixtazo.lib.ersdk;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.util.Log;

import com.ixtazo.lib.ersdk.download.SdkDownloader;
import com.ixtazo.lib.ersdk.download.SdkDownloaderCallback;
import com.ixtazo.lib.ersdk.elements.EventData;
import com.ixtazo.lib.ersdk.elements.EventType;
import com.ixtazo.lib.ersdk.elements.devicecontext.App;
import com.ixtazo.lib.ersdk.elements.devicecontext.Device;
import com.ixtazo.lib.ersdk.elements.devicecontext.DeviceContext;
import com.ixtazo.lib.ersdk.elements.userdata.UserData;
import com.ixtazo.lib.ersdk.helper.DeviceHelper;
import com.ixtazo.lib.ersdk.helper.DreLogger;
import com.ixtazo.lib.ersdk.helper.Utils;
import com.ixtazo.lib.ersdk.network.NetworkChangeBroadcastReceiver;
import com.ixtazo.lib.ersdk.network.NetworkConnectivityChangeListener;
import com.ixtazo.lib.ersdk.survey.SurveyActivity;

import java.io.File;
import java.io.IOException;
import java.util.Calendar;
import java.util.Date;

public class ErSDK implements NetworkConnectivityChangeListener {
    private static final String TAG = "ErSDK";
    /**
     * Set false at the start of init and whenever a reload starts, and set true only by a loading
     * listener once the WebView page finishes; track drops events while it is false, and reloadSdk
     * does nothing until it has once been true.
     */
    private boolean isLoaded = false;
    /**
     * Created lazily by getInstance and dropped by clearInstance; if the constructor throws, it
     * stays null.
     */
    private static ErSDK mInstance;
    private Context mContext;
    private Handler mMainThreadHandler;
    private ErSdkWebview mSdkWebview;
    private String mErTag;
    private NetworkChangeBroadcastReceiver mNetworkChangeBroadcastReceiver;
    /**
     * Static so ErSdkWebview.restart can read it through hasInternetAccess; it stays false until a
     * connectivity change reports a connection that has internet.
     */
    private static boolean mHasInternetAccess;
    /**
     * Read by the WebView wrapper on every page finish and passed to the JavaScript initialize
     * call; may be null, which the wrapper sends as an empty string.
     */
    private static String mDebugUrl;

    private ErSDK(Context context) {
        DreLogger.d(TAG, "new ErSDK()");
        mContext = context;
        Intent activityIntent = new Intent(mContext, SurveyActivity.class);

        // Construction throws if SurveyActivity is not declared in the host manifest, because
        // ErSdkWebview.showSurvey starts that activity.
        if (!Utils.isActivityRegisteredInManifest(mContext,activityIntent)){
            throw new ErSdkRuntimeException("SurveyActivity (com.ixtazo.lib.ersdk.survey.SurveyActivity) needs to be registered in the manifest!");
        }

        // All WebView work is posted through this handler so that it runs on the main looper.
        mMainThreadHandler = new Handler(mContext.getMainLooper());
        mSdkWebview = new ErSdkWebview(mContext);
        mSdkWebview.initSdkWebview();

        /**
         * Register for net change listener
         */
        mNetworkChangeBroadcastReceiver = new NetworkChangeBroadcastReceiver(this);
        // The receiver holds this instance and calls onConnectionChanged; it stays registered
        // until deinit unregisters it.
        mContext.registerReceiver(mNetworkChangeBroadcastReceiver, new IntentFilter(
                ConnectivityManager.CONNECTIVITY_ACTION));
    }

    /**
     * Get instance of SDK factory
     *
     * @param context context
     */
    public static final synchronized ErSDK getInstance(Context context) {
        // Only the context from the first successful call is kept; later calls return the existing
        // instance and ignore their argument.
        if (mInstance == null) {
            mInstance = new ErSDK(context);
        }

        return mInstance;
    }

    /**
     * Release the current instance of SDK factory
     *
     */
    public static final void clearInstance() {
        // deinit clears pending posts and unregisters the receiver before the reference is
        // dropped, so the next getInstance builds a fresh SDK.
        if (mInstance != null) {
            mInstance.deinit();
            mInstance = null;
        }
    }

    /**
     * A null or blank erTag logs an error and returns with isLoaded left false, so every later
     * track call is refused. Load failures are caught and printed inside the posted runnable and
     * never reach the caller.
     */
    public void init(final String erTag, final ErSdkLoadingListener listener) throws IOException {
        DreLogger.d(TAG, "init()");
        // Cleared first, so events are refused for the whole time the download and the page load
        // take.
        isLoaded = false;

        if (erTag == null || erTag.trim().equals("")) {
            Log.e(TAG, "init() failed, erTag can not be null or empty!");
            return;
        }

        mErTag = erTag;

        // Wraps the caller's listener so that isLoaded becomes true only after the caller has been
        // told the load finished.
        final ErSdkLoadingListener localListener = new ErSdkLoadingListener() {
            @Override
            public void onLoadStarted() {
                if (listener != null) {
                    listener.onLoadStarted();
                }
            }

            @Override
            public void onLoadFinished() {
                if (listener != null) {
                    listener.onLoadFinished();
                }
                isLoaded = true;
            }
        };

        if (mMainThreadHandler != null) {
            mMainThreadHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Both onSuccess and onFailure lead to continueInit, so the page is loaded
                    // whether or not the download worked; a failure is only logged.
                    SdkDownloader.getInstance(mContext).downloadSDK(new SdkDownloaderCallback() {
                        @Override
                        public void onSuccess() {
                            DreLogger.d(TAG, "onSuccess()");
                            continueInit();
                        }

                        @Override
                        public void onFailure(int errorCode, Throwable error, File destFile) {
                            DreLogger.w(TAG, "onFailure: " +
                                    (destFile != null ? destFile.getAbsolutePath() : "no file") +
                                    ", errorCode: " + errorCode +
                                    ", error: " +
                                    (error != null ?
                                            error.getMessage() : "no error message"));
                            continueInit();
                        }

                        // Posts again so the WebView is driven from the main looper, whatever
                        // thread the downloader uses for its callbacks.
                        protected void continueInit() {
                            DreLogger.d(TAG, "continueInit()");
                            mMainThreadHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        mSdkWebview.loadJavascriptSDK(mErTag, localListener);
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                        }
                    });
                }
            });
        }
    }

    /**
     * Events are dropped with a log when the SDK is not loaded or eventType is null. eventData,
     * the two strings and the two objects may be null and are serialized as given.
     */
    private void track(final EventType eventType, final EventData eventData, final String eventOrigin, final String screenInView, final UserData userData, final DeviceContext deviceContext) {
        DreLogger.d(TAG, "track()");
        if (!isLoaded) {
            Log.e(TAG, "SDK need to be initialized!");
            return;
        }

        if (eventType == null) {
            DreLogger.w(TAG, "eventType and eventData can not be null!");
            return;
        }

        // More than a day after the last page load, the event waits for a reload and is sent from
        // its finish callback instead. This branch is reached only when isLoaded is true, so
        // reloadSdk will not return early on that check.
        if (isLastInitTooOld()) {
            reloadSdk(new ErSdkLoadingListener() {
                @Override
                public void onLoadStarted() {
                    //do nothing
                }

                @Override
                public void onLoadFinished() {
                    if (mSdkWebview != null && mMainThreadHandler != null) {
                        mMainThreadHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                mSdkWebview.track(eventType, eventData, eventOrigin, screenInView, userData, deviceContext);
                            }
                        });
                    }
                }
            });
            return;
        }

        mMainThreadHandler.post(new Runnable() {
            @Override
            public void run() {
                mSdkWebview.track(eventType, eventData, eventOrigin, screenInView, userData, deviceContext);
            }
        });
    }

    /**
     * Adds one calendar day to the last load time and compares the result with now. A page loaded
     * at 10:00 stays fresh until 10:00 the next day and is stale after that. With no recorded
     * load, it returns false.
     */
    private boolean isLastInitTooOld() {
        if (mSdkWebview != null && mSdkWebview.getLastInitTime() != null) {
            Calendar lastInit = Calendar.getInstance();
            lastInit.setTime(mSdkWebview.getLastInitTime());
            lastInit.add(Calendar.DAY_OF_MONTH, 1);
            Date expireTime = lastInit.getTime();
            Date now = new Date();
            return expireTime.before(now);
        }
        return false;
    }

    /**
     * Builds a new device context on every call, so app name, version, Android ID and device type
     * are read at the moment of the event.
     */
    public void track(final EventType eventType, final EventData eventData, final String eventOrigin, final String screenInView, final UserData userData) {
        track(eventType, eventData, eventOrigin, screenInView, userData, getDeviceContext());
    }

    private DeviceContext getDeviceContext() {
        DeviceContext deviceContext = new DeviceContext();

        deviceContext.app = new App();
        deviceContext.app.appInstanceReference = DeviceHelper.getAndroidID(mContext);
        deviceContext.app.appName = DeviceHelper.getAppName(mContext);
        deviceContext.app.appVersion = DeviceHelper.getAppVersion(mContext);

        deviceContext.device = new Device();
        deviceContext.device.deviceType = DeviceHelper.getDeviceType(mContext);

        return deviceContext;
    }

    /**
     * Runs the JavaScript storage reset directly on the calling thread, without the main-thread
     * post that the survey calls use.
     */
    public void eraseStoredData() {
        DreLogger.d(TAG, "eraseStoredData()");
        if (mSdkWebview != null) {
            mSdkWebview.resetStorage();
        }
    }

    /**
     * The null check runs before posting and again inside the runnable, because deinit sets
     * mSdkWebview to null.
     */
    public void submitSurvey(final String surveyResult) {
        DreLogger.d(TAG, "submitSurvey()");
        if (mSdkWebview == null || mMainThreadHandler == null) {
            return;
        }

        mMainThreadHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mSdkWebview != null) {
                    mSdkWebview.submitSurvey(surveyResult);
                }
            }
        });
    }

    /**
     * The wrapper escapes the reason and puts it in single quotes after the ID in the JavaScript
     * cancel call.
     */
    public void cancelSurvey(final long surveyID, final String cancelReason) {
        DreLogger.d(TAG, "cancelSurvey()");
        if (mSdkWebview == null || mMainThreadHandler == null) {
            return;
        }

        mMainThreadHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mSdkWebview != null) {
                    mSdkWebview.cancelSurvey(surveyID, cancelReason);
                }
            }
        });
    }

    /**
     * The JavaScript cancel call receives the ID alone.
     */
    public void cancelSurvey(final long surveyID) {
        DreLogger.d(TAG, "cancelSurvey()");
        if (mSdkWebview == null || mMainThreadHandler == null) {
            return;
        }

        mMainThreadHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mSdkWebview != null) {
                    mSdkWebview.cancelSurvey(surveyID);
                }
            }
        });
    }

    /**
     * Also false while any reload is in progress, because onLoadStarted clears it.
     */
    public boolean isLoaded() {
        return isLoaded;
    }

    @Override
    public void onConnectionChanged(final int type, final boolean isConnected, final boolean hasInternet) {
        DreLogger.d(TAG, "onConnectionChanged(): networkType: " +
                type +
                ", connected: " +
                isConnected +
                ", hasInternet: " +
                hasInternet);

        if (isConnected && hasInternet) {
            mHasInternetAccess = true;
            reloadSdk();
        } else {
            mHasInternetAccess = false;
        }
    }

    private void reloadSdk() {
        reloadSdk(null);
    }

    /**
     * Unlike init, no download is attempted; the page is loaded again with the stored tag.
     * loadJavascriptSDK calls onLoadStarted synchronously, which sets isLoaded to false, and
     * onLoadFinished sets it back to true.
     */
    private void reloadSdk(final ErSdkLoadingListener listener) {
        DreLogger.d(TAG, "reloadSdk()");
        if (!isLoaded) {
            DreLogger.d(TAG, "SDK was not yet loaded...");
            return;
        }

        if (mSdkWebview == null || mMainThreadHandler == null) {
            return;
        }

        mMainThreadHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    mSdkWebview.loadJavascriptSDK(mErTag, new ErSdkLoadingListener() {
                        @Override
                        public void onLoadStarted() {
                            DreLogger.d(TAG, "onConnectionChanged(): loadJavascriptSDK onLoadStarted ");
                            isLoaded = false;
                            if (listener != null) {
                                listener.onLoadStarted();
                            }
                        }

                        @Override
                        public void onLoadFinished() {
                            DreLogger.d(TAG, "onConnectionChanged(): loadJavascriptSDK onLoadFinished ");
                            isLoaded = true;
                            if (listener != null) {
                                listener.onLoadFinished();
                            }
                        }
                    });
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public static void enableDebug(boolean enabled) {
        enableDebug(enabled, null);
    }

    /**
     * The debug flag is kept by DreLogger and the URL is kept here. The wrapper reads both at each
     * page finish, so a change takes effect at the next load.
     */
    public static void enableDebug(boolean enabled, String debugUrl) {
        DreLogger.enableDebug(enabled);
        mDebugUrl = debugUrl;
    }

    public static boolean isDebugEnabled() {
        return DreLogger.isDebugEnabled();
    }

    public static String getDebugUrl() {
        return mDebugUrl;
    }

    public static boolean hasInternetAccess() {
        return mHasInternetAccess;
    }

    /**
     * The download call is not posted to the handler. On success the page is reloaded, which
     * happens only if already loaded, and then success is reported. On failure the error is logged
     * and forwarded, with no reload.
     */
    public void update(final SdkDownloaderCallback callback) {
        SdkDownloader.getInstance(mContext).downloadSDK(new SdkDownloaderCallback() {
            @Override
            public void onSuccess() {
                reloadSdk();
                if (callback != null) {
                    callback.onSuccess();
                }
            }

            @Override
            public void onFailure(int errorCode, Throwable error, File destFile) {
                DreLogger.w(TAG, "onFailure: " +
                        (destFile != null ? destFile.getAbsolutePath() : "no file") +
                        ", errorCode: " + errorCode +
                        ", error: " +
                        (error != null ?
                                error.getMessage() : "no error message"));

                if (callback != null) {
                    callback.onFailure(errorCode, error, destFile);
                }
            }
        });
    }

    /**
     * Pending posted runnables are removed before the receiver is unregistered. After this call
     * mContext and mSdkWebview are null, so the instance must not be used again.
     */
    private void deinit() {
        mMainThreadHandler.removeCallbacksAndMessages(null);
        mContext.unregisterReceiver(mNetworkChangeBroadcastReceiver);
        mSdkWebview = null;
        mContext = null;
    }
}
