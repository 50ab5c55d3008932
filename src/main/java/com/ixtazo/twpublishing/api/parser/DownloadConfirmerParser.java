/*
 * Reports the outcome of a download to the session service's Confirm_Download call. On a success
 * status it records an analytics event and uses up one free download. It also marks the stored
 * content package as downloaded, but only when the status sent was "confirmed" and the app is not
 * opening content in the isolated reader. Unlike the authorizer, JSON errors are caught here and
 * turned into a false result instead of an exception.
 */
package com.ixtazo.twpublishing.api.parser;

import android.content.Context;
import android.util.Log;

import com.ixtazo.twpublishing.TWApplication;
import com.ixtazo.twpublishing.api.TWApiClient;
import com.ixtazo.twpublishing.api.TWApiException;
import com.ixtazo.twpublishing.api.TWLoginHelper;
import com.ixtazo.twpublishing.api.model.DownloadPublicationStatusHistory;
import com.ixtazo.twpublishing.dao.ContentPackage;
import com.ixtazo.twpublishing.dao.ContentPackageDao;
import com.ixtazo.twpublishing.utils.AnalyticsUtils;
import com.ixtazo.twpublishing.utils.TWPreferencesHelper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class in charge to parse the result from the Confirm_Download API
 */
public class DownloadConfirmerParser {

    private static final String TAG = "DownloadConfirmerParser";

    private final Context mContext;

    public DownloadConfirmerParser(Context context) {
        this.mContext = context;
    }

    /**
     * statusHistory must be non-null, because its JSON form is embedded in the request body.
     */
    public boolean confirmDownload(String downloadStatus, int downloadId, DownloadPublicationStatusHistory statusHistory) throws TWApiException {
        TWApiClient twApiClient = new TWApiClient(mContext);
        try {
            JSONObject jsonPostObject = twApiClient.getDefaultJsonPostObject();
            jsonPostObject.put("DownloadId", downloadId);
            jsonPostObject.put("DownloadStatus", downloadStatus);
            jsonPostObject.put("DownloadPublicationStatusHistory", statusHistory.getAsJsonObject());

            Log.v("json object", jsonPostObject.toString());

            JSONObject jsonResult = twApiClient.execute(TWApiClient.getApiUrl(mContext), "Session/SessionService.svc/json/Confirm_Download", jsonPostObject);
            if (null == jsonResult) {
                return false;
            }
            Log.e(TAG, "jsonResult " + jsonResult);

            if (!(jsonResult instanceof JSONObject)) {
                return false;
            }

            if (jsonResult.getString("Status").equalsIgnoreCase("success") ||
                    jsonResult.getString("Status").equalsIgnoreCase("succes")) {
                String downloadStatusResult = jsonResult.getString("Status");
                // The event label is the status that was sent to the server, not the one returned.
                AnalyticsUtils.getInstance(mContext).trackEvent("Download", downloadStatus, "", 0);


                if (downloadStatusResult.equalsIgnoreCase("refused")) {
                    TWLoginHelper.logoutUser(mContext);
                    throw new TWApiException("download refused");
                }

                // decrease the number of free downloads
                int numberOfFreeDownloads = TWPreferencesHelper.getIntvalue(mContext, "UD_NUMBER_FREE_DOWNLOADS");
                // The counter never drops below 0: a stored 1 becomes 0, and 0 stays 0. The
                // decrement happens on every successful confirmation, whatever downloadStatus was
                // sent.
                if (numberOfFreeDownloads > 0) {
                    numberOfFreeDownloads--;
                    TWPreferencesHelper.saveIntValue(mContext, numberOfFreeDownloads, "UD_NUMBER_FREE_DOWNLOADS");
                }

                //the content package is only marked downloaded when it is not opened in the isolated reader
                TWApplication twApplication = (TWApplication) mContext.getApplicationContext();
                boolean shouldOpenInIsolatedReader = twApplication.shouldOpenInIsolatedReader();
                // The match is case-sensitive, so any other status, such as a failure report,
                // leaves the package unmarked.
                if (downloadStatus.equals("confirmed")
                        && !shouldOpenInIsolatedReader
                        ) {
                    markContentPackageDownloaded(jsonResult.getInt("ContentPackageID"));
                }
                return true;
            }
            // A Status other than success still returns true, but skips the analytics, counter and
            // marking steps.
            return true;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Reached only after a JSONException, for example a reply without Status or
        // ContentPackageID, which has already been printed.
        return false;
    }

    //mark the content package as downloaded
    private void markContentPackageDownloaded(int contentPackageId) {
        // Does nothing without a context; the row is also left unchanged when no package has this
        // id.
        if (mContext != null) {
            TWApplication twApplication = (TWApplication) mContext.getApplicationContext();
            ContentPackageDao contentPackageDao = twApplication.daoSession.getContentPackageDao();
            //update our content package info and mark as downloaded
            ContentPackage contentPackage = contentPackageDao.load((long) contentPackageId);
            if (contentPackage != null) {
                contentPackage.setContentPackageDownloaded(true);
                // update() persists the flag, so the downloaded state survives beyond this object
                // instance.
                contentPackageDao.update(contentPackage);
            }
        }
    }
}
