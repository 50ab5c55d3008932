/*
 * Reports a numeric status for a message to the server by building a URL from status_reporter_url,
 * the device token, the current message id and the status plus 10000, then requesting it
 * asynchronously. The token and message id are static, shared by all calls, so setDeviceToken and
 * setMessageId decide what later reports send. When no token was set in this process, reportStatus
 * reads it from preferences.
 */
package com.ixtazo.twpublishing.api;

import android.content.Context;
import android.util.Log;

import com.ixtazo.twpublishing.R;

import com.ixtazo.twpublishing.utils.TWPreferencesHelper;
import com.ixtazo.twpublishing.utils.TWUtils;

public class TWStatusReporter {
    private static final String TAG = "TWStatusReporter";

    private static String mDeviceToken;
    /**
     * Stays 0 until setMessageId is called and keeps the last value for all later reports.
     */
    private static int mMessageId;

    public static void setMessageId(int messageId) {
        mMessageId = messageId;
    }

    public static void setDeviceToken(Context applicationContext, String deviceToken) {
        mDeviceToken = deviceToken;
        TWPreferencesHelper.setRegistrationDeviceToken(applicationContext, deviceToken);

        TWUtils.log(applicationContext, "Report status", TWStatusReporter.class, "setDeviceToken",
                "token: " + deviceToken);
    }

    public static void reportStatus(Context applicationContext, int status) {
        if (mDeviceToken == null) {
            // Loaded once; later reports reuse the static value until setDeviceToken changes it.
            mDeviceToken = TWPreferencesHelper.getRegistrationDeviceToken(applicationContext);
        }

        // Example: status 3 is sent as 10003.
        status += 10000;

        // url looks like: .../NewsstandFeedback/{deviceToken}/{messageId}/{status}
        final String url = applicationContext.getString(R.string.status_reporter_url) + mDeviceToken + "/" + mMessageId + "/" + status;

        TWUtils.log(applicationContext, "Report status", TWStatusReporter.class, "reportStatus",
                "status: " + status, "messageId: " + mMessageId, "url: " + url);
        try {
            RecurrentAndroidQuery.RecurrentQueryListener queryListener = new RecurrentAndroidQuery.RecurrentQueryListener<String>() {
                @Override
                public void onQuerySuccess(String response) {
                    Log.e(TAG, "Success");
                }

                @Override
                public void onQueryFailure() {
                    // Success and failure are only logged; nothing retries the report.
                    Log.e(TAG, "Failure");
                }
            };

            new TWApiClient(applicationContext).executeAsync(url, String.class, queryListener);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

}
