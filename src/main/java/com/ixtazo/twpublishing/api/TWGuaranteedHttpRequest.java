/*
 * Sends GET requests to the API without waiting on them, and stores the URLs of failed requests in
 * preferences so they can be retried. Each time an instance is built with a network connection,
 * the stored pending list is emptied and its URLs are resent, so retries happen whenever a new
 * instance is made. reportOpenNewspaper builds a read-event URL from stored user and session
 * values, the app version and the current time. trackAdvertiseUrl sends a given URL, or stores it
 * at once when offline. A failure in startAsynchronous, whether thrown or reported by the client,
 * adds the URL back to the pending list.
 */
package com.ixtazo.twpublishing.api;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.ixtazo.twpublishing.utils.TWPreferencesHelper;
import com.ixtazo.twpublishing.utils.TWUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

/**
 * Simple class to send HTTP requests to the Minolix API.
 * If user is currently connected to a network it will send this information to the Minolix API.
 * If no network is available it will store the network request and send them when a network is available.
 *
 */
public class TWGuaranteedHttpRequest {
    private static final String TAG = "TWGuaranteedHttpRequest";

    /**
     * Z writes a numeric offset such as +0100, whose plus sign would read as a space in a query
     * string.
     */
    private static final SimpleDateFormat UTCZ_FORMAT = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");

    private final Context mContext;

    public TWGuaranteedHttpRequest(Context context) {
        this.mContext = context;

        // The pending list is cleared before resending, so a URL that fails again is added back
        // once by requestFailed instead of appearing twice.
        if (TWUtils.haveNetworkConnection(this.mContext)) {
            List<String> requests = TWPreferencesHelper.getPendingRequests(this.mContext);
            Log.d(TAG, "Requests -> " + requests);

            if (requests != null && requests.size() > 0) {
                TWPreferencesHelper.removeAllPendingRequests(this.mContext);
                for (String item : requests) {
                   startAsynchronous(item);
                }
            }
        }
    }

    public void reportOpenNewspaper(TWDownloadHelper.DownloadMode downloadMode, int contentPackageId, long publicationId) {
        try {
            PackageInfo pInfo = this.mContext.getPackageManager().getPackageInfo(this.mContext.getPackageName(), 0);
            String version = pInfo.versionName;

            Calendar cal = Calendar.getInstance();
            cal.setTimeInMillis(System.currentTimeMillis());
            String UTCZTime = UTCZ_FORMAT.format(cal.getTime());

            // Every mode other than DownloadModePDF is reported as TO.
            String type = downloadMode == TWDownloadHelper.DownloadMode.DownloadModePDF ? "PDF" : "TO";

            // The query values are appended without URL encoding, except the plus sign of the
            // event time offset.
            String url = TWApiClient.getApiUrl(this.mContext) + "reportOpenNewspaper.xhtml?" +
                    "UserID=" + TWPreferencesHelper.getIntvalue(mContext, "UD_USER_ID") +
                    "&SessionID=" + TWPreferencesHelper.getIntvalue(mContext, "UD_SESSION_ID") +
                    "&contentpackageId=" + contentPackageId +
                    "&Device=Android" +
                    "&version=" + version +
                    "&publicatie=" + type +
                    "&publicationId=" + publicationId +
                    "&eventtime=" + UTCZTime.replace("+", "%2B");
            // No connection check is made here; a failed send is stored by the failure paths in
            // startAsynchronous.
            startAsynchronous(url);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    public void trackAdvertiseUrl(String url) {
        Log.d(TAG, "trackAdvertiseUrl " + url);
        if (TWUtils.haveNetworkConnection(this.mContext)) {
            startAsynchronous(url);
        } else {
            requestFailed(url);
        }
    }

    private void startAsynchronous(final String url) {
        try {
            RecurrentAndroidQuery.RecurrentQueryListener<String> queryHandler = new RecurrentAndroidQuery.RecurrentQueryListener<String>() {
                @Override
                public void onQuerySuccess(String content) {
                    Log.e(TAG, "Succesfully delivered HTTP request to " + url);
                }

                @Override
                public void onQueryFailure() {
                    Log.e(TAG, "Failed delivered HTTP request to " + url);
                    // Runs when the client reports failure, so the URL is queued for the next
                    // instance's resend.
                    requestFailed(url);
                }
            };
            new TWApiClient(mContext).executeAsync(url, String.class, queryHandler);
        } catch (final Exception e) {
            // Exceptions thrown while building the client or starting the call also queue the URL.
            requestFailed(url);
        }
    }


    private void requestFailed(String url) {
        Log.d(TAG, "request failed - add to pending " + url);
        TWPreferencesHelper.addPendingRequest(mContext, url);
    }
}
