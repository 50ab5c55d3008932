/*
 * Fetches the content package list for a download token and the stored user id, and mirrors it
 * into the local DAO database. First, every stored package with that token gets quality "0" in one
 * transaction. Each remote entry is then updated or inserted with quality "1", so packages absent
 * from the remote list stay at "0". After the merge, the current time is saved as the last update.
 * A static variant fetches the raw array without touching the database.
 */
package com.ixtazo.twpublishing.api.parser;

import android.content.Context;
import android.database.sqlite.SQLiteConstraintException;
import android.util.Log;

import com.ixtazo.twpublishing.TWApplication;
import com.ixtazo.twpublishing.api.TWApiClient;
import com.ixtazo.twpublishing.api.TWApiException;
import com.ixtazo.twpublishing.api.TWAppManager;
import com.ixtazo.twpublishing.dao.ContentPackage;
import com.ixtazo.twpublishing.dao.ContentPackageDao;
import com.ixtazo.twpublishing.utils.TWPreferencesHelper;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TWContentPackageDownloaderParser {

    /**
     * Log TAG
     */
    private static final String TAG = "TWContentPackageDownloaderParser";

    //Members

    private final Context mContext;


    // Constructor

    public TWContentPackageDownloaderParser(final Context context) {
        super();
        mContext = context;
    }


    // Parsers

    /**
     * Downloads and saves the remote list to local DB. This call will default to download only a number of ConentPackages based on Application specifications
     *
     * @return true if successful
     * @see TWAppManager#numberOfContentPackages(Context)
     */
    public boolean downloadContentpackageList(String downloadToken) throws TWApiException {
        // The package count comes from the application settings in TWAppManager.
        return downloadContentpackageList(downloadToken, TWAppManager.numberOfContentPackages(mContext));
    }

    /**
     * Downloads and saves the remote list to local DB.
     *
     * @param numberOfContentPackages Number of contentpackages to download
     * @return true if successful
     */
    public boolean downloadContentpackageList(String downloadToken, int numberOfContentPackages) throws TWApiException {

        try {

            // The URL path is token/userId/count. For example, token "abc", user 12 and count 5
            // give ".../GetContentPackageList/abc/12/5".
            int intvalue = TWPreferencesHelper.getIntvalue(mContext.getApplicationContext(), "UD_USER_ID");
            String url = TWApiClient.getApiUrl(mContext) + "Data/DataService.svc/GetContentPackageList/" +
                    downloadToken + "/" +
                    intvalue + "/" + numberOfContentPackages;

            final TWApiClient httpClient = new TWApiClient(mContext);
            final JSONArray jArray = httpClient.execute(url, JSONArray.class);
            return contentpackageListFinished(jArray, downloadToken);
        } catch (JSONException e1) {
            e1.printStackTrace();
        }

        return false;
    }

    /**
     * Fetch-only variant that takes the API base URL explicitly and returns the raw array. Because
     * it catches Exception, any failure, including TWApiException, is printed and gives null.
     */
    public static JSONArray downloadContentpackageListOnly(Context context, String apiUrl, String downloadToken,
                                                           int numberOfContentPackages) throws TWApiException {
        try {

            int intvalue = TWPreferencesHelper.getIntvalue(context.getApplicationContext(), "UD_USER_ID");
            String url = apiUrl + "Data/DataService.svc/GetContentPackageList/" +
                    downloadToken + "/" +
                    intvalue + "/" + numberOfContentPackages;

            final TWApiClient httpClient = new TWApiClient(context);

            return httpClient.execute(url, JSONArray.class);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }


    /**
     * Same merge as downloadContentpackageList, but the token comes from the live-news preference
     * and the count is fixed at 1.
     */
    public boolean downloadLiveNewsContentpackageList() throws TWApiException {

        try {
            int intvalue = TWPreferencesHelper.getIntvalue(mContext.getApplicationContext(), "UD_USER_ID");
            String downloadToken = TWPreferencesHelper.getLiveNewsDownloadToken(mContext);
            String url = TWApiClient.getApiUrl(mContext) + "Data/DataService.svc/GetContentPackageList/" +
                    downloadToken + "/" +
                    intvalue + "/" + 1;

            final TWApiClient httpClient = new TWApiClient(mContext);
            final JSONArray jArray = httpClient.execute(url, JSONArray.class);

            return contentpackageListFinished(jArray, downloadToken);
        } catch (JSONException e1) {
            e1.printStackTrace();
        }

        return false;
    }

    /**
     * Merges a fetched list into the database for the token. A null array changes no rows, yet
     * still saves the update timestamp and returns true.
     */
    public boolean contentpackageListFinished(final JSONArray jArray, String downloadToken) throws TWApiException, JSONException {

        final TWApplication twApplication = ((TWApplication) mContext.getApplicationContext());

        final ContentPackageDao contentPackageDao = twApplication.daoSession.getContentPackageDao();
        if (jArray != null) {

            // The query is limited to the current token, so packages under other tokens keep their
            // quality.
            final List<ContentPackage> contentPackages = twApplication.daoSession.getContentPackageDao().queryBuilder().where(ContentPackageDao.Properties.DownloadToken.eq(downloadToken)).orderDesc(ContentPackageDao.Properties.ContentPackagePublicationDate).list();
            // Mark all known packages for this token as stale before applying the remote list
            Runnable task = new Runnable() {
                @Override
                public void run() {
                    for (ContentPackage contentPackage : contentPackages) {
                        contentPackage.setQuality("0");
                        contentPackageDao.update(contentPackage);
                    }
                }
            };
            // runInTx applies all the stale marks as one transaction before any remote entry is
            // processed.
            twApplication.daoSession.runInTx(task);

            for (int i = 0; i < jArray.length(); i++) {
                final JSONObject jObject = jArray.getJSONObject(i);
                // The id arrives as a string and is parsed to a long primary key.
                long id = Long.valueOf(jObject.getString("ContentPackageId"));

                try {
                    // Check if db item exists
                    if (contentPackageDao.load(id) != null) {

                        // update cp
                        ContentPackage contentPackage = updateContentpackage(contentPackageDao.load(id), jObject);
                        contentPackage.setDownloadToken(downloadToken);
                        contentPackageDao.update(contentPackage);
                        Log.d(TAG, "CP updated: " + contentPackage);
                    } else {

                        // new cp
                        ContentPackage contentPackage = new ContentPackage(id);
                        contentPackage = updateContentpackage(contentPackage, jObject);
                        contentPackage.setDownloadToken(downloadToken);
                        // New rows start as not downloaded.
                        contentPackage.setContentPackageDownloaded(false); // new
                        contentPackageDao.insert(contentPackage);
                        Log.d(TAG, "CP inserted: " + contentPackage);

                    }
                } catch (IllegalArgumentException e) {
                    throw new TWApiException(e.getMessage());
                } catch (SQLiteConstraintException e) {
                    throw new TWApiException(e.getMessage());
                }
            }
        }

        TWPreferencesHelper.saveLastContentPackageUpdate(new Date(), mContext);

        return true;
    }


    // Privates

    private ContentPackage updateContentpackage(ContentPackage contentPackage, final JSONObject object) throws JSONException {

        if (object.has("ThumbnailId") && !object.isNull("ThumbnailId")) {

            contentPackage.setThumbnailPublicationPageID(Integer.valueOf(object.getString("ThumbnailId")));
        }

        contentPackage.setQuality("1"); // contentpackage had been updated
        contentPackage.setContentPackageName(object.getString("ContentPackageName"));
        contentPackage.setContentPackageFormat(object.getString("ContentPackageFormat"));
        contentPackage.setContentPackageStatus(object.getString("Status"));
        final JSONArray storeProductsJSON = object.getJSONArray("StoreProducts");

        for (int i = 0; i < storeProductsJSON.length(); i++) {
            final JSONObject storeJSON = storeProductsJSON.getJSONObject(i);
            // Only the store product for this app's channel is used. If several match, the last
            // one wins; if none match, the previous product reference and price remain.
            if (storeJSON.getInt("Channel") == TWAppManager.getChannelId(mContext)) {

                contentPackage.setContentPackageiTunesID(storeJSON.getString("ProductReference"));
                contentPackage.setContentPackagePrice(storeJSON.getString("Price"));
            }
        }

        String publicationDateString = object.getString("PublicationDate");
        String expirationDateString = object.getString("ContentPackageExpirationDate");

        // The pattern has no zone, so times are read in the device's default time zone.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");

        Date publicationDate;
        Date expirationDate;
        // Both setters run only after both parses succeed. A valid publication date with a bad
        // expiration date therefore leaves both dates unchanged.
        try {
            publicationDate = dateFormat.parse(publicationDateString);
            expirationDate = dateFormat.parse(expirationDateString);
            contentPackage.setContentPackagePublicationDate(publicationDate);
            contentPackage.setContentPackageExpirationDate(expirationDate);

        } catch (ParseException e) {
            e.printStackTrace();
        }

        return (contentPackage);
    }

}
