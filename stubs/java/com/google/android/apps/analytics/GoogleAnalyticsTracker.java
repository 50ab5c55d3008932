// Stand-in for Google Analytics v1's GoogleAnalyticsTracker (libGoogleAnalytics.jar, not served):
// page views and events go to logcat (tag "GoogleAnalytics") while a session runs; nothing is sent.
package com.google.android.apps.analytics;

import android.content.Context;
import android.util.Log;

public class GoogleAnalyticsTracker {

    private static final String TAG = "GoogleAnalytics";
    private static final GoogleAnalyticsTracker sInstance = new GoogleAnalyticsTracker();

    private String mAccountId;

    public static GoogleAnalyticsTracker getInstance() {
        return sInstance;
    }

    /**
     * The dispatch period and context are ignored; in the library the period sets how often stored
     * hits are dispatched.
     */
    public synchronized void startNewSession(String accountId, int dispatchPeriod, Context context) {
        mAccountId = accountId;
    }

    public synchronized void stopSession() {
        mAccountId = null;
    }

    public synchronized void trackEvent(String category, String action, String label, int value) {
        if (mAccountId != null) {
            Log.i(TAG, mAccountId + " event " + category + " / " + action + " / " + label + " / " + value);
        }
    }

    public synchronized void trackPageView(String path) {
        if (mAccountId != null) {
            Log.i(TAG, mAccountId + " page view " + path);
        }
    }
}
