// Stand-in for the Smart AdServer display SDK's SASConfiguration (the SDK is not served): keeps the
// logging switch that the stand-in's interstitial manager follows.
package com.smartadserver.android.library.util;

import android.content.Context;
import android.util.Log;

public class SASConfiguration {

    private static final SASConfiguration sSharedInstance = new SASConfiguration();

    private boolean mLoggingEnabled;

    public static SASConfiguration getSharedInstance() {
        return sSharedInstance;
    }

    /**
     * Only logs the site; the SDK's configure sets up ad loading for it.
     */
    public void configure(Context context, int siteId) {
        Log.i("SASConfiguration", "site " + siteId);
    }

    public void setLoggingEnabled(boolean loggingEnabled) {
        mLoggingEnabled = loggingEnabled;
    }

    public boolean isLoggingEnabled() {
        return mLoggingEnabled;
    }
}
