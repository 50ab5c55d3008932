/*
 * Wraps the legacy Google Analytics tracker in one shared instance per process, or a shared no-op
 * instance when getInstance gets a null context. setEnabled(true) must run before tracking does
 * anything: it fetches the tracker and starts a session with the key from TWAppManager. Every
 * tracking method returns at once while disabled. When enabled, each call runs on an AsyncTask
 * that sends to the legacy tracker only if Analytics V2 is unavailable, logs the call, and catches
 * any exception as a warning.
 */
package com.ixtazo.twpublishing.utils;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;
import com.ixtazo.twpublishing.api.TWAppManager;

public class AnalyticsUtils {

    private static final String TAG = "AnalyticsUtils";

    /**
     * Handed out for a null context; its two overrides drop events and page views, and its
     * application context stays null.
     */
    private static final AnalyticsUtils sEmptyAnalyticsUtils = new AnalyticsUtils(null) {
        @Override
        public void trackEvent(String category, String action, String label, int value) {}

        @Override
        public void trackPageView(String path) {}
    };
    private static AnalyticsUtils sInstance;
    private GoogleAnalyticsTracker mTracker;
    private Context mApplicationContext;

    private boolean mEnabled = false;

    /**
     * A null context skips all setup and leaves mApplicationContext null; keeping the application
     * context stops the static instance from holding on to a caller's activity.
     */
    private AnalyticsUtils(Context context) {
        if (context != null) {
            mApplicationContext = context.getApplicationContext();

            if (TWAppManager.analyticsV2Available(mApplicationContext)) {
                Log.e(TAG, "START GoogleAnalytics");
            }

            Log.d(TAG, "Initializing Analytics");
        }
    }

    /**
     * Synchronized so only one instance is built; the first non-null context creates it and later
     * contexts are ignored.
     */
    public static synchronized AnalyticsUtils getInstance(Context c) {
        if (c == null) {
            return sEmptyAnalyticsUtils;
        }
        if (sInstance == null) {
            sInstance = new AnalyticsUtils(c);
        }

        return sInstance;
    }

    /**
     * Disabling stops a session only if a tracker was fetched earlier; mEnabled is updated in both
     * cases and is what the tracking methods check.
     */
    public void setEnabled(boolean enabled) {
        if (enabled) {
            mTracker = GoogleAnalyticsTracker.getInstance();
            Log.d(TAG, "start google with key " + TWAppManager.getGoogleAnalyticsKey(mApplicationContext));
            // Dispatch period of 300 seconds
            mTracker.startNewSession(TWAppManager.getGoogleAnalyticsKey(mApplicationContext), 300,
                mApplicationContext);
        } else {
            if (mTracker != null) {
                mTracker.stopSession();
            }
        }

        mEnabled = enabled;
    }

    /**
     * mEnabled is checked on the calling thread and the tracker call runs later in the background;
     * no result or error reaches the caller, and failures only appear as log warnings.
     */
    public void trackEvent(final String category, final String action, final String label, final int value) {
        if (!mEnabled) {
            return;
        }

        AsyncTask<Void, Void, Void> createTrakcerTask = new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                try {
                    // The legacy tracker is only used when Analytics V2 is not available
                    if (!TWAppManager.analyticsV2Available(mApplicationContext)) {
                        mTracker.trackEvent(category, action, label, value);
                    }
                    Log.d(TAG, "Analytics trackEvent: " + category + " / " + action + " / " + label + " / " + value);
                } catch (Exception e) {
                    Log.w(TAG, "Analytics trackEvent error: " + category + " / " + action + " / " + label + " / "
                        + value, e);
                }
                return null;
            }
        };
        createTrakcerTask.execute();
    }

    public void trackPageView(final String path) {
        if (!mEnabled) {
            return;
        }

        AsyncTask<Void, Void, Void> createTrakcerTask = new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                try {
                    // The legacy tracker is only used when Analytics V2 is not available
                    if (!TWAppManager.analyticsV2Available(mApplicationContext)) {
                        mTracker.trackPageView(path);
                    }
                    Log.d(TAG, "Analytics trackPageView: " + path);
                } catch (Exception e) {
                    Log.w(TAG, "Analytics trackPageView error: " + path, e);
                }
                return null;
            }
        };
        createTrakcerTask.execute();
    }

    /**
     * Unlike the other two tracking methods, this never touches the tracker; when enabled it only
     * logs the dimension and page view on a background thread.
     */
    public void trackCustomDimensionWithPageView(final String pageView, final String customDimension) {
        if (!mEnabled) {
            return;
        }

        AsyncTask<Void, Void, Void> createTrakcerTask = new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                try {
                    Log.d(TAG,
                        "Analytics trackCustomDimension " + customDimension + " pageview " + pageView);
                } catch (Exception e) {
                    Log.d(TAG,
                        "Analytics trackCustomDimension ERROR" + customDimension + " pageview " + pageView);

                }
                return null;
            }
        };
        createTrakcerTask.execute();
    }
}
