/*
 * Fetches advertisements over HTTP and reports each outcome to the one listener set on the helper,
 * through onAdvertiseResult or onApiException. The splash flow reads a JSON description and
 * downloads its image unless the stored id already matches, then saves the ad's metadata in
 * preferences. The live news and news detail flows only parse the JSON and pass the Advertise on.
 * The PDF interstitial flow sorts ads by page, downloads their images, stores each Advertise, and
 * shifts PublicationPage rows to make room for an ad page, using a per-run counter of inserted
 * pages. The next-gen flows write per-ad files, then either rewrite a publication JSON file or
 * write an interstitial.json list, so the listener must be set before any public method runs.
 */
package com.ixtazo.twpublishing.api;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.util.Log;

import com.google.gson.Gson;
import com.ixtazo.twpublishing.TWApplication;
import com.ixtazo.twpublishing.api.RecurrentAndroidQuery.RecurrentQueryListener;
import com.ixtazo.twpublishing.api.model.TWAdvertise;
import com.ixtazo.twpublishing.api.model.TWTempAdvertise;
import com.ixtazo.twpublishing.api.parser.AdvertiseParser;
import com.ixtazo.twpublishing.api.parser.DownloadHelperParser;
import com.ixtazo.twpublishing.dao.Advertise;
import com.ixtazo.twpublishing.dao.AdvertiseDao;
import com.ixtazo.twpublishing.dao.ContentPackage;
import com.ixtazo.twpublishing.dao.ContentPackagePublication;
import com.ixtazo.twpublishing.dao.PublicationPage;
import com.ixtazo.twpublishing.dao.PublicationPageDao;
import com.ixtazo.twpublishing.helper.ContentPackageHelper;
import com.ixtazo.twpublishing.helper.FileLocationHelper;
import com.ixtazo.twpublishing.helper.TWDownloadFileManager;
import com.ixtazo.twpublishing.utils.FileUtility;
import com.ixtazo.twpublishing.utils.ScalingUtilities;
import com.ixtazo.twpublishing.utils.TWPreferencesHelper;
import com.ixtazo.twpublishing.utils.TWUtils;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Instance state is the context, the listener and a counter of PDF ad pages inserted during the
 * current interstitial run.
 */
@SuppressWarnings({"TryWithIdenticalCatches", "ResultOfMethodCallIgnored", "RedundantThrows", "unused", "StringOperationCanBeSimplified", "StatementWithEmptyBody", "ComparatorCombinators", "Convert2Diamond"})
public class TWAdvertiseHelper {

    private static final String TAG = "TWAdvertiseHelper";

    // Used for preferences, resources and screen checks, and cast through getApplicationContext to
    // TWApplication to reach the DAO session.
    private final Context mContext;
    // No method checks this for null, so setOnAdvertiseHelperListener must be called before any
    // fetch or a NullPointerException follows on the first report.
    private onAdvertiseHelperListener listener;

    // Reset to zero at the start of downloadPdfInterstitialAdvertises, incremented once per
    // insertPdfAdvertise and added to each later ad's requested page. Example: sorted ads for
    // pages 2 and 5; the first goes in at 2 and the count becomes 1, so the second is placed at 6,
    // which is where the original page 5 now sits.
    private int mInstertedAdvertisementCount = 0;

    public TWAdvertiseHelper(Context mContext) {
        this.mContext = mContext;
    }

    public void setOnAdvertiseHelperListener(onAdvertiseHelperListener listener) {
        this.listener = listener;
    }

    // Resolves the splash URL from the stored download token, runs the JSON query, and on success
    // hands off to downloadSplashAdvertiseImage or removeSplashAdvertise. Every branch ends in
    // exactly one listener call.
    public void getStartupAdvertise() {

        try {
            String downloadToken = TWPreferencesHelper.getDownloadToken(mContext);
            String advertiseDirectGetPath = RedirectorManager.getRedirectorUrlForRedirectorType(RedirectorManager.RedirectorType.ADVERTISE_SPLASH, downloadToken, mContext);

            // This is the one place that passes a null exception, so onApiException
            // implementations must accept null.
            if (advertiseDirectGetPath == null || advertiseDirectGetPath.length() == 0) {
                listener.onApiException(null);
                return;
            }

            RecurrentQueryListener<JSONObject> queryListener = new RecurrentQueryListener<JSONObject>() {
                @Override
                public void onQuerySuccess(JSONObject json) {
                    try {
                        // A null result means the server has no splash ad, so the stored image and
                        // ids are cleared and null is reported as a result, not as an error.
                        Advertise splashAdvertise = AdvertiseParser.createSplashAdvertiseWithJson(json, mContext);
                        if (splashAdvertise != null) {
                            downloadSplashAdvertiseImage(splashAdvertise);
                        } else {
                            removeSplashAdvertise();
                        }
                    } catch (TWApiException apiException) {
                        // The static parser method is used here, not the private
                        // removeSplashAdvertise, so the listener gets only the exception and no
                        // null result.
                        AdvertiseParser.removeSplashAdvertise(mContext);
                        listener.onApiException(apiException);
                    }
                }

                @Override
                public void onQueryFailure() {
                    AdvertiseParser.removeSplashAdvertise(mContext);
                    listener.onApiException(new TWApiException("AdvertiseHelper - Parsing error - json is null", false));
                }
            };
            TWApiClient client = new TWApiClient(mContext);
            client.executeAsync(advertiseDirectGetPath, JSONObject.class, queryListener, false);
        } catch (Exception e) {
            listener.onApiException(new TWApiException("AdvertiseHelper - Parsing error - json is null", false));
        }
    }

    // Skips the download when the ad id equals the stored "splashAdvertiseId". Example: stored 42
    // and received 42 gives an immediate result with the image kept from an earlier run; received
    // 43 downloads into the fixed splash file and overwrites it.
    private void downloadSplashAdvertiseImage(final Advertise advertise) {
        final int savedAdvertiseId = TWPreferencesHelper.getIntvalue(mContext, "splashAdvertiseId");
        // The long id is narrowed to int because the preference that holds it is an int.
        int lastAdvertiseId = (int) advertise.getAdvertiseID();
        if (lastAdvertiseId == savedAdvertiseId) {
            Log.d(TAG, "we have the latest advertise");
            listener.onAdvertiseResult(advertise);
            return;
        }
        String imageURLString;
        // Only tablets can get the landscape image, and only when they are in landscape at the
        // moment of the call. Phones always use the portrait URL.
        if (TWUtils.isHoneycombTablet(mContext)) {
            int orientation = mContext.getResources().getConfiguration().orientation;
            if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                imageURLString = advertise.getUrlLandscape();
            } else {
                imageURLString = advertise.getUrlPortrait();
            }
        } else {
            imageURLString = advertise.getUrlPortrait();
        }

        // One fixed path is used for every splash ad, so a new download replaces the previous
        // image.
        File outputFile = FileLocationHelper.splashAdvertiseImage(mContext);

        Log.d(TAG, "download splash " + outputFile);
        Log.e(TAG, "download advertise url " + imageURLString);

        // A null or empty image URL clears the stored splash through the parser and is reported as
        // an error instead of being downloaded.
        if (imageURLString != null && imageURLString.length() > 0) {

            try {
                RecurrentQueryListener<File> queryListener = new RecurrentQueryListener<File>() {
                    @Override
                    public void onQuerySuccess(File downloadedImageFilePath) {
                        int advertiseDuration = advertise.getDuration();

                        Log.d(TAG, "advertiseDuration " + advertiseDuration);

                        // The id is saved only here, after a successful download, so a failed
                        // download does not record the new id and the next call tries again.
                        TWPreferencesHelper.saveIntValue(mContext, advertiseDuration, "splashAdvertiseDuration");
                        TWPreferencesHelper.saveIntValue(mContext, (int) advertise.getAdvertiseID(), "splashAdvertiseId");
                        TWPreferencesHelper.saveStringValue(mContext, advertise.getTrackerUrl(), "splashAdvertiseTrackerUrl");
                        TWPreferencesHelper.saveStringValue(mContext, advertise.getTrackingUrl(), "splashAdvertiseTrackingUrl");
                        TWPreferencesHelper.saveStringValue(mContext, advertise.getBackgroundColor(), "splashBackgroundColor");
                        Log.d(TAG, "advertise downloaded");
                        listener.onAdvertiseResult(advertise);
                    }

                    @Override
                    public void onQueryFailure() {
                        Log.d(TAG, "advertise download failed");
                        AdvertiseParser.removeSplashAdvertise(mContext);
                        listener.onApiException(new TWApiException("advertise download failed", false));
                    }
                };
                TWApiClient client = new TWApiClient(mContext);
                client.executeDownload(imageURLString, outputFile, queryListener, "image/");
            } catch (TWApiException apiException) {
                Log.d(TAG, "advertise download failed");
                AdvertiseParser.removeSplashAdvertise(mContext);
                listener.onApiException(new TWApiException("advertise download failed"));

            }
        } else {
            Log.d(TAG, "advertise url is empty");
            AdvertiseParser.removeSplashAdvertise(mContext);
            listener.onApiException(new TWApiException("advertise url is empty!"));
        }
    }

    // Deletes the splash image if present, sets the stored duration and id to 0, and reports a
    // null result. The tracker URL, tracking URL and background color preferences are left as they
    // were.
    private void removeSplashAdvertise() {
        Log.d(TAG, "removeSplashAdvertise");

        File splashAdvertise = FileLocationHelper.splashAdvertiseImage(mContext);
        if (splashAdvertise.exists()) {
            splashAdvertise.delete();
        }
        TWPreferencesHelper.saveIntValue(mContext, 0, "splashAdvertiseDuration");
        TWPreferencesHelper.saveIntValue(mContext, 0, "splashAdvertiseId");
        listener.onAdvertiseResult(null);
    }


    // Uses a fixed URL constant instead of a redirector lookup, so no download token is involved,
    // and passes the parsed ad straight to the listener.
    public void getLiveNewsAdvertise() {
        try {
            String advertiseDirectGetPath = TWApiClient.ADVERTIE_LIVENEWS_URL;

            RecurrentQueryListener<JSONObject> queryListener = new RecurrentQueryListener<JSONObject>() {

                @Override
                public void onQuerySuccess(JSONObject json) {
                    try {
                        Advertise advertise = AdvertiseParser.parseAdvertiseForBodyXhtml(json, mContext);
                        listener.onAdvertiseResult(advertise);
                    } catch (TWApiException exception) {
                        exception.printStackTrace();
                        listener.onApiException(exception);
                    }
                }

                @Override
                public void onQueryFailure() {
                    listener.onApiException(new TWApiException("AdvertiseHelper - Parsing error - json is null", false));
                }
            };

            TWApiClient client = new TWApiClient(mContext);
            client.executeAsync(advertiseDirectGetPath, JSONObject.class, queryListener, false);
        } catch (TWApiException e) {
            listener.onApiException(new TWApiException("AdvertiseHelper - Parsing error - json is null", false));
        }
    }

    // Chooses a top or bottom banner URL by device class and location, then parses the JSON like
    // getLiveNewsAdvertise. Any location other than "bottom", including an unknown one, selects
    // the top banner.
    public void downloadAdvertiseForNewsDetail(String location) {
        try {
            String advertiseUrl;

            // A null location throws a NullPointerException here, which the TWApiException catch
            // below does not handle.
            if (location.equals("bottom")) {
                advertiseUrl = (TWUtils.isHoneycombTablet(mContext)) ? TWAppManager.getAdvertiseTabletBannerBottom(mContext) : TWAppManager.getAdvertisePhoneBannerBottom(mContext);
            } else {
                advertiseUrl = (TWUtils.isHoneycombTablet(mContext)) ? TWAppManager.getAdvertisetabletBannerTop(mContext) : TWAppManager.getAdvertisePhoneBannerTop(mContext);
            }

            RecurrentQueryListener<JSONObject> queryListener = new RecurrentQueryListener<JSONObject>() {
                @Override
                public void onQuerySuccess(JSONObject json) {

                    try {
                        Advertise downloadedAdvertise = AdvertiseParser.parseAdvertiseForBodyXhtml(json, mContext);
                        listener.onAdvertiseResult(downloadedAdvertise);
                    } catch (TWApiException exception) {
                        exception.printStackTrace();
                        listener.onApiException(exception);
                    }
                }

                @Override
                public void onQueryFailure() {
                    listener.onApiException(new TWApiException("AdvertiseHelper - Parsing error - json is null", false));
                }
            };

            TWApiClient client = new TWApiClient(mContext);
            client.executeAsync(advertiseUrl, JSONObject.class, queryListener, false);
        } catch (TWApiException e) {
            listener.onApiException(new TWApiException("AdvertiseHelper - Parsing error - json is null", false));
        }

    }

    // Validates one ad object, downloads its images synchronously, saves an Advertise row and
    // inserts an ad page into the main PDF publication. It returns that Advertise, or null after
    // reporting an error, so it must run off the main thread.
    private Advertise parsePdfInterstitalAdvertise(final JSONObject json, ContentPackage contentPackage) {

        Advertise adv = null;
        try {

            // Every device needs "id" and "src_portrait"; tablets also need "src". Otherwise
            // nothing is downloaded and an error is reported.
            if (json.has("id") && (TWUtils.isHoneycombTablet(mContext) ? json.has("src") && json.has("src_portrait") : json.has("src_portrait"))) {
                Log.d(TAG, "JSON ADVERTISE " + json);
                // mInstertedAdvertisementCount should be resetted before each advertisement fetch
                final String advertiseId = json.getString("id");
                // A missing page and a page of 0 both become 2. optInt also returns 0 for a
                // non-numeric value, so that case becomes 2 as well. Example: {"page":"x"} gives
                // page 2.
                int page = (json.has("page")) ? json.optInt("page") : 2; // get page/pageID
                page = (page == 0) ? 2 : page;
                // A null publication makes the getPublicationID calls throw, which the outer catch
                // reports as an error with a null return.
                final ContentPackagePublication publication = ContentPackageHelper.mainPublicationForContentPackage((int) contentPackage.getContentPackageID(), TWDownloadHelper.DownloadMode.DownloadModePDF, mContext);
                TWApplication app = (TWApplication) mContext.getApplicationContext();
                PublicationPage publicationPage = app.daoSession.getPublicationPageDao().queryBuilder()
                        .where(PublicationPageDao.Properties.PublicationID.eq(publication.getPublicationID()),
                                PublicationPageDao.Properties.PageNumber.eq(page)).limit(1).unique();


                page = page + mInstertedAdvertisementCount;    // add the offset caused by several advertisement insertions

                // One folder per content package and ad id. mkdir creates only the last level, so
                // the parent must already exist.
                final File advertiseFolder = ContentPackageHelper.advertiseFilePathForContentPackageID((int) contentPackage.getContentPackageID(), advertiseId, mContext);

                if (!advertiseFolder.exists()) {
                    advertiseFolder.mkdir();
                }
                Log.e(TAG, "ADVERTISE - " + advertiseFolder.getAbsolutePath());

                // The landscape image is fetched with the synchronous download so that the file
                // exists before the thumbnail thread reads it.
                if (json.has("src")) {
                    String advertiseImageUrl = json.getString("src");

                    RecurrentQueryListener<File> queryListener = new RecurrentQueryListener<File>() {

                        @Override
                        public void onQuerySuccess(File downloadedImageFilePath) {

                            Log.d(TAG, "OK");

                        }

                        @Override
                        public void onQueryFailure() {

                            Log.d(TAG, "Failed");
                        }


                    };
                    TWApiClient client = new TWApiClient(mContext);
                    final File advertiseOutputFile = ContentPackageHelper.advertiseImageFilePath(advertiseFolder, advertiseId, false);
                    // Both callbacks only log, so a failed image download does not stop the ad
                    // from being saved and its page inserted.
                    client.executeDownloadSync(advertiseImageUrl, advertiseOutputFile, queryListener, "image/");

                    // create thumbnail in its own thread
                    Thread thumbnailThread = new Thread("resizer thread - contentPackageId, publicationPageID: " + contentPackage.getContentPackageID() + "," + advertiseId) {

                        @Override
                        public void run() {
                            try {
                                File thumbnailOutputFile = ContentPackageHelper.advertiseImageThumbFilePath(advertiseFolder, advertiseId, false);
                                // Writes a 160 by 225 JPEG thumbnail next to the image; the false
                                // flag selects the landscape file name, matching the download
                                // above.
                                ScalingUtilities.saveThumbnailToFile(advertiseOutputFile.getAbsolutePath(), thumbnailOutputFile.getAbsolutePath(), 160, 225, Bitmap.CompressFormat.JPEG);
                            } catch (IOException e) {
                                Log.e(TAG, "advertisement image thumbnail creation failed: " + advertiseId);
                                e.printStackTrace();
                            }
                        }
                    };
                    // The thread is not joined, so the method may return and insert the page
                    // before the thumbnail file exists.
                    thumbnailThread.start();

                }

                // Same sequence as the landscape branch, with the portrait flag set to true for
                // both the image and the thumbnail paths.
                if (json.has("src_portrait")) {
                    String advertiseImageUrlPortrait = json.getString("src_portrait");

                    RecurrentQueryListener<File> queryListener = new RecurrentQueryListener<File>() {

                        @Override
                        public void onQuerySuccess(File downloadedImageFilePath) {

                            Log.d(TAG, "OK");

                        }

                        @Override
                        public void onQueryFailure() {

                            Log.d(TAG, "Failed");
                        }


                    };

                    TWApiClient client = new TWApiClient(mContext);
                    final File advertiseOutputFilePortrait = ContentPackageHelper.advertiseImageFilePath(advertiseFolder, advertiseId, true);
                    client.executeDownloadSync(advertiseImageUrlPortrait, advertiseOutputFilePortrait, queryListener, "image/");

                    // create thumbnail in its own thread
                    Thread thumbnailThread = new Thread("resizer thread - contentPackageId, publicationPageID: " + contentPackage.getContentPackageID() + "," + advertiseId) {

                        @Override
                        public void run() {
                            try {
                                File thumbnailOutputFile = ContentPackageHelper.advertiseImageThumbFilePath(advertiseFolder, advertiseId, true);
                                ScalingUtilities.saveThumbnailToFile(advertiseOutputFilePortrait.getAbsolutePath(), thumbnailOutputFile.getAbsolutePath(), 160, 225, Bitmap.CompressFormat.JPEG);
                            } catch (IOException e) {
                                Log.e(TAG, "advertisement image thumbnail creation failed: " + advertiseId);
                                e.printStackTrace();
                            }
                        }
                    };
                    thumbnailThread.start();

                }


                AdvertiseDao advertiseDao = app.daoSession.getAdvertiseDao();

                // The id must be numeric: Long.valueOf throws NumberFormatException on other text,
                // which the outer catch turns into an error report and a null return.
                if (advertiseId != null && advertiseId.length() > 0) {
                    adv = new Advertise(Long.valueOf(advertiseId));
                    String clickthroughUrl = (json.has("url")) ? json.getString("url") : null;
                    adv.setUrl(clickthroughUrl);
                    // The portrait click-through URL falls back to "url" when "url_portrait" is
                    // missing or empty. Example: url "a" with url_portrait "" gives "a" for both.
                    String clickthroughPortraitUrl = (json.has("url_portrait")) ? json.getString("url_portrait") : clickthroughUrl;
                    if (clickthroughPortraitUrl != null && clickthroughPortraitUrl.equals("")) {
                        clickthroughPortraitUrl = clickthroughUrl;
                    }
                    adv.setUrlPortraitClickThrough(clickthroughPortraitUrl);
                    if (json.has("campaign_name")) {
                        adv.setCampaignName(json.getString("campaign_name"));
                    }
                    // The type is set to "html" only when isHTML is present and true; otherwise
                    // the Advertise keeps the type it was built with.
                    if (json.has("isHTML") && json.getBoolean("isHTML")) {
                        adv.setType("html");
                    }

                    if (json.has("tracker")) {
                        adv.setTrackerUrl(json.getString("tracker"));
                    }

                    if (json.has("trackingUrl")) {
                        adv.setTrackingUrl(json.getString("trackingUrl"));
                    }

                    // insertOrReplace means fetching the same ad id again overwrites its row
                    // instead of failing on the key.
                    advertiseDao.insertOrReplace(adv);
                    // The page passed here already includes the offset from earlier insertions in
                    // this run.
                    insertPdfAdvertise(page, advertiseId, (int) publication.getPublicationID());
                } else {
                    listener.onApiException(new TWApiException("no valid advertise id", false));
                    return null;
                }

            } else {
                listener.onApiException(new TWApiException("no src or src_portrait in advertise", false));
                return null;
            }


        } catch (Exception e) {
            // Any failure in this method, including JSON, database and number errors, is reported
            // with its message and null is returned.
            e.printStackTrace();
            listener.onApiException(new TWApiException(e.getMessage(), false));
            return null;
        }
        return adv;
    }

    // Runs the whole interstitial fetch synchronously: the JSON request, each image download and
    // each database update happen on the caller's thread.
    public void downloadPdfInterstitialAdvertises(final ContentPackage contentPackage) {
        // The counter must start at zero because parsePdfInterstitalAdvertise adds it to every
        // page it places during this run.
        mInstertedAdvertisementCount = 0;

        final String downloadToken = contentPackage.getDownloadToken();
        String advertiseURL = RedirectorManager.getRedirectorUrlForRedirectorType(RedirectorManager.RedirectorType.ADVERTISE_REPLICA_INTERSTITIAL, downloadToken, mContext);
        String resultJsonString;

        // append pub date if in config
        if (TWAppManager.enableDataOnReplicaInterstitial(mContext)) {
            // When the app setting is on, the publication date is appended as a yyyyMMdd path
            // segment, so ads can differ per issue.
            advertiseURL += "/" + ContentPackageHelper.getFormattedPubicationDateWithPattern(contentPackage.getContentPackagePublicationDate(), "yyyyMMdd", mContext);
        }

        try {
            TWApiClient apiClient = new TWApiClient(mContext);
            // A request failure is treated like an empty response and leads to the "no advertise
            // available" report below.
            resultJsonString = apiClient.execute(advertiseURL, String.class);
        } catch (TWApiException e) {
            e.printStackTrace();
            resultJsonString = null;
        }

        if (resultJsonString != null && resultJsonString.length() > 0) {

            try {
                // nextValue only inspects the first value to choose between object and array. Any
                // value that is not an object is parsed as an array, and a scalar makes that parse
                // throw into the catch below.
                Object json = new JSONTokener(resultJsonString).nextValue();
                if (json instanceof JSONObject) {
                    Log.d(TAG, "advertise is an object");
                    JSONObject stringAsJSONObject = new JSONObject(resultJsonString);
                    Advertise interstitialAdvertise = parsePdfInterstitalAdvertise(stringAsJSONObject, contentPackage);
                    if (interstitialAdvertise != null) {
                        // Success for a single object is reported as a null result; the parsed
                        // Advertise itself is not passed on.
                        listener.onAdvertiseResult(null);
                    } else {
                        listener.onApiException(new TWApiException("AdvertiseHelper - Parsing error - no advertise", false));
                    }
                } else {
                    Log.d(TAG, "advertise is an array");
                    JSONArray jsonArray = new JSONArray(resultJsonString);
                    // In the array path, success is not reported through onAdvertiseResult; the
                    // listener hears only per-ad errors.
                    if (jsonArray.length() > 0) {
                        ArrayList<TWTempAdvertise> tmpAdvertises = new ArrayList<>();
                        for (int x = 0; x < jsonArray.length(); x++) {
                            JSONObject jsonObject = jsonArray.getJSONObject(x);
                            TWTempAdvertise ad = new TWTempAdvertise(jsonObject);
                            tmpAdvertises.add(ad);
                        }
                        // Ascending page order is what makes the counter offset correct. Example:
                        // pages 5 then 2 unsorted would insert at 5, raise the count to 1, then
                        // place the second ad at 3, after the original page 2 instead of before
                        // it.
                        Collections.sort(tmpAdvertises, new Comparator<TWTempAdvertise>() {

                            public int compare(TWTempAdvertise v1, TWTempAdvertise v2) {
                                return new Integer(v1.getPage()).compareTo(v2.getPage());
                            }
                        });

                        for (int i = 0; i < tmpAdvertises.size(); i++) {
                            TWTempAdvertise ads = tmpAdvertises.get(i);
                            // The returned Advertise is ignored; a failed ad has already reported
                            // its own error and the loop goes on to the next one.
                            parsePdfInterstitalAdvertise(ads.getJsonObject(), contentPackage);
                        }

                    } else {
                        listener.onApiException(new TWApiException("AdvertiseHelper - Parsing error - json is null", false));
                    }
                }

            } catch (Exception e) {
                listener.onApiException(new TWApiException("advertise error: " + e.getMessage(), false));
            }

        } else {
            listener.onApiException(new TWApiException("AdvertiseHelper - no advertise available", false));
        }

    }

    /*
     * Loads the advertisement json array and inserts each advertisement into the publication json file
     */
    public void downloadToInterstitialAdvertise(ContentPackage contentPackage) {
        // Each array entry that has a page gets its own folder of files and is then inserted into
        // the publication JSON file on disk. A null result from execute is reported as an empty
        // result.
        final String downloadToken = contentPackage.getDownloadToken();
        String advertiseURL = RedirectorManager.getRedirectorUrlForRedirectorType(RedirectorManager.RedirectorType.ADVERTISE_NEXTGEN_INTERSTITIAL, downloadToken, mContext);
        try {
            JSONArray resultJsonArray;

            TWApiClient apiClient = new TWApiClient(mContext);
            resultJsonArray = apiClient.execute(advertiseURL, JSONArray.class);
            // each advertisement must be downloaded separately

            if (resultJsonArray != null) {
                for (int x = 0; x < resultJsonArray.length(); x++) {
                    JSONObject catalogAdvertiseJSON = resultJsonArray.getJSONObject(x);
                    if (catalogAdvertiseJSON.has("page")) {
                        final String advertiseId = catalogAdvertiseJSON.getString("id");
                        final File advertiseFolder = ContentPackageHelper.advertiseFilePathForContentPackageID((int) contentPackage.getContentPackageID(), advertiseId, mContext);
                        if (!advertiseFolder.exists()) {
                            advertiseFolder.mkdir();
                        }

                        // getString throws when "src" is missing, which ends the whole loop in the
                        // catch below; ads already processed keep their files and catalog changes.
                        String advertiseImageUrl = catalogAdvertiseJSON.getString("src");

                        RecurrentQueryListener<File> queryListener = new RecurrentQueryListener<File>() {
                            @Override
                            public void onQuerySuccess(File downloadedImageFilePath) {
                            }

                            @Override
                            public void onQueryFailure() {
                                Log.d(TAG, "Failed");
                            }


                        };

                        File advertiseOutputFile = new File(advertiseFolder, "image.jpg");
                        // The callback only logs, so the loop goes on to write the text files
                        // whatever the download outcome.
                        apiClient.executeDownload(advertiseImageUrl, advertiseOutputFile, queryListener, "image/");

                        String bodyXhtml = null;
                        if (catalogAdvertiseJSON.has("bodyXhtml")) {
                            bodyXhtml = catalogAdvertiseJSON.getString("bodyXhtml");
                        }
                        // index.html is written for every ad, even when the entry has no
                        // "bodyXhtml" key. The other files below are written only when their value
                        // is non-empty.
                        FileUtility.writeFileToSDCard(bodyXhtml, new File(advertiseFolder, "index.html"));

                        String html5 = null;
                        if (catalogAdvertiseJSON.has("html5")) {
                            html5 = catalogAdvertiseJSON.getString("html5");
                            if (html5 != null && html5.length() > 0) {
                                FileUtility.writeFileToSDCard(html5, new File(advertiseFolder, "index5.html"));
                            }
                        }

                        String tracker = null;
                        if (catalogAdvertiseJSON.has("tracker")) {
                            tracker = catalogAdvertiseJSON.getString("tracker");
                            if (tracker != null && tracker.length() > 0) {
                                FileUtility.writeFileToSDCard(tracker, new File(advertiseFolder, "tracker"));
                            }
                        }

                        String trackingUrl = null;
                        if (catalogAdvertiseJSON.has("trackingUrl")) {
                            trackingUrl = catalogAdvertiseJSON.getString("trackingUrl");
                            if (trackingUrl != null && trackingUrl.length() > 0) {
                                // The trackingUrl value goes to a file named "tracker2", next to
                                // the "tracker" file written above.
                                FileUtility.writeFileToSDCard(trackingUrl, new File(advertiseFolder, "tracker2"));
                            }
                        }

                        String url = null;
                        if (catalogAdvertiseJSON.has("url")) {
                            url = catalogAdvertiseJSON.getString("url");
                            if (url != null && url.length() > 0) {
                                FileUtility.writeFileToSDCard(url, new File(advertiseFolder, "url"));
                            }
                        }

                        // The night edition flag selects which publication file for the package is
                        // rewritten.
                        boolean nightEdition = TWAppManager.isNightEdition(mContext);

                        File catalog = ContentPackageHelper.publicationFileForContentPackageId((int) contentPackage.getContentPackageID(), mContext, nightEdition);

                        if (catalog != null) {
                            // The id must be an integer here. No offset is added, so later
                            // entries' pages refer to positions in the file as already changed by
                            // earlier entries. Example: ads for 2 then 5 put the second ad before
                            // the original page 4.
                            insertAdvertise(catalogAdvertiseJSON.getInt("page"), catalogAdvertiseJSON.getInt("id"), catalog);
                        } else {
                            listener.onApiException(new TWApiException("no valid publication json file"));
                        }
                    } else {
                        // An entry without a page reports an error but does not stop the loop, so
                        // the listener can receive errors and then the final null result.
                        listener.onApiException(new TWApiException("no page in advertise"));
                    }
                }
                // Reached after the loop even when some entries reported errors.
                listener.onAdvertiseResult(null);
            } else {
                listener.onApiException(new TWApiException("AdvertiseHelper - empty JSON result returned", false));
            }

        } catch (Exception e) {
            e.printStackTrace();
            listener.onApiException(new TWApiException(e.getMessage()));
        }

    }

    // Downloads each ad's portrait image into the content package directory and writes all the ads
    // to interstitial.json there. Success is not reported to the listener; an empty redirector URL
    // and any exception are reported as errors.
    @SuppressWarnings("unchecked")
    public void downloadAdvertiseForTONightEdition(ContentPackage contentPackage) {
        String downloadToken = contentPackage.getDownloadToken();
        String advertiseURL = RedirectorManager.getRedirectorUrlForRedirectorType(RedirectorManager.RedirectorType.ADVERTISE_NEXTGEN_INTERSTITIAL, downloadToken, mContext);
        if (advertiseURL == null || advertiseURL.isEmpty()) {
            listener.onApiException(new TWApiException("no advertise setup"));
            return;
        }
        try {
            JSONArray resultJsonArray;

            TWApiClient apiClient = new TWApiClient(mContext);
            resultJsonArray = apiClient.execute(advertiseURL, JSONArray.class);
            // each advertisement must be downloaded separately
            ArrayList<TWAdvertise> advertisements = new ArrayList<>();

            if (resultJsonArray != null) {
                for (int x = 0; x < resultJsonArray.length(); x++) {
                    JSONObject catalogAdvertiseJSON = resultJsonArray.getJSONObject(x);
                    if (catalogAdvertiseJSON.has("page")) {
                        TWAdvertise advertise = new TWAdvertise(catalogAdvertiseJSON);
                        File advertiseFolder = TWDownloadFileManager.getContentDirectoryForContentPackageId(mContext, (int) contentPackage.getContentPackageID());
                        // getString throws when "src_portrait" is missing, which sends the whole
                        // method to the catch and skips writing interstitial.json.
                        String advertiseImagePortraitUrl = catalogAdvertiseJSON.getString("src_portrait");

                        if (advertiseImagePortraitUrl != null) {

                            RecurrentQueryListener<File> queryListener = new RecurrentQueryListener<File>() {
                                @Override
                                public void onQuerySuccess(File downloadedImageFilePath) {
                                    Log.d(TAG, "advertise downloaded");
                                }

                                @Override
                                public void onQueryFailure() {
                                    Log.w(TAG, "Failed ");
                                }
                            };

                            // All images share the package content directory, told apart only by
                            // the file name the TWAdvertise provides.
                            File advertiseOutputFile = new File(advertiseFolder, advertise.getImagePortraitFilename());
                            apiClient.executeDownload(advertiseImagePortraitUrl, advertiseOutputFile, queryListener, "image/");
                            advertisements.add(advertise);
                        }

                    }
                }

                Gson gson = new Gson();

                // Gson serializes the TWAdvertise fields; when no entry has a page the file still
                // gets written as an empty JSON array.
                String jsonStringJava = gson.toJson(advertisements);

                File jsonFile = TWDownloadFileManager.getContentDirectoryForContentPackageId(mContext, (int) contentPackage.getContentPackageID());
                FileUtility.writeFileToSDCard(jsonStringJava, new File(jsonFile, "interstitial.json"));

            } else {
                listener.onApiException(new TWApiException("AdvertiseHelper - empty JSON result returned", false));
            }


        } catch (Exception e) {
            e.printStackTrace();
            listener.onApiException(new TWApiException(e.getMessage()));
        }

    }

    // Callers implement both methods. A null result means success with nothing to hand back, or a
    // cleared splash; the exception passed to onApiException may itself be null.
    public abstract static class onAdvertiseHelperListener {
        public abstract void onAdvertiseResult(Advertise advertise);

        public abstract void onApiException(TWApiException exception);
    }

    // Moves every page of the publication numbered at or after the target up by one, one update
    // per row, then inserts an "Ad" row marked as downloaded with the ad id as its label. Example:
    // pages 1 to 4 with target 3 become 1, 2, ad 3, 4, 5.
    private void insertPdfAdvertise(int page, String advertiseId, int catalogId) {

        Log.e(TAG, "ADVERTISE - insertPdfAdvertise  " + page + ", advertiseId " + advertiseId + ",publicationId: " + catalogId);
        TWApplication app = (TWApplication) mContext.getApplicationContext();
        PublicationPageDao dao = app.daoSession.getPublicationPageDao();
        List<PublicationPage> tempPages = dao.queryBuilder().where(PublicationPageDao.Properties.PublicationID.eq(catalogId), PublicationPageDao.Properties.PageNumber.ge(page)).list();

        for (PublicationPage tempPage : tempPages) {
            // Each matching page moves by exactly one. The offset for earlier insertions is
            // already applied to the page before this call, so any change here must be checked
            // against both.
            tempPage.setPageNumber(tempPage.getPageNumber() + 1);
            dao.update(tempPage);
        }
        // Example for the row id below: publication 10 and ad 500 give -510.
        PublicationPage newPage = new PublicationPage();
        // The page id is the negated sum of the publication id and the numeric advertise id, so
        // insertOrReplace never overwrites one of the publication's own pages, whose ids are
        // positive.
        newPage.setPublicationPageID(-(catalogId + Long.valueOf(advertiseId)));
        newPage.setPublicationID((long) catalogId);
        newPage.setPageNumber(page);
        newPage.setPageLabel(advertiseId);
        newPage.setPageCategory("Ad");
        newPage.setPDFDownloaded(true);
        dao.insertOrReplace(newPage);
        // Incremented only after the insert, so an exception in the shift or insert leaves the
        // offset for later ads unchanged.
        mInstertedAdvertisementCount++;
    }

    // Uses the remainder of a double: 4.0 gives true, 3.0 and 2.5 give false.
    boolean isEven(double number) {
        return (number % 2) == 0;
    }

    // Reads the publication JSON file, shifts pages at or after the target, adds the ad page and
    // writes the file again with only PublicationId and PublicationPages. Any other top-level keys
    // and page fields are not carried over.
    private void insertAdvertise(int page, int advertiseId, File catalog) {

        BufferedReader br = null;
        FileInputStream fIs = null;

        try {
            String line;
            fIs = new FileInputStream(catalog);
            br = new BufferedReader(new InputStreamReader(fIs));
            line = new String();
            StringBuffer sb = new StringBuffer();
            // Lines are joined without separators, which is harmless for JSON but drops line
            // breaks inside string values.
            while ((line = br.readLine()) != null) {
                sb.append(line);
            }

            JSONObject object = new JSONObject(sb.toString());

            DownloadHelperParser dp = new DownloadHelperParser(mContext);
            ArrayList<PublicationPage> pages = dp.publicationPagesForContentpackageId(object);
            for (PublicationPage tempPage : pages) {
                if (tempPage.getPageNumber() >= page) {
                    tempPage.setPageNumber(tempPage.getPageNumber() + 1);
                }
            }
            PublicationPage newPage = new PublicationPage();
            newPage.setPageCategory("Ad");
            newPage.setPageNumber(page);
            newPage.setPublicationPageID(advertiseId);
            // Assumes the parsed list is ordered by page. A page below 1 or above the list size
            // plus one throws, and the catch reports it before the file is touched.
            pages.add(page - 1, newPage);

            JSONObject resultJson = new JSONObject();
            resultJson.put("PublicationId", object.get("PublicationId"));
            JSONArray jsonArray = new JSONArray();
            for (int x = 0; x < pages.size(); x++) {
                JSONObject pageObj = new JSONObject();
                pageObj.put("PageCategory", pages.get(x).getPageCategory());
                pageObj.put("PageNumber", pages.get(x).getPageNumber());
                // Here the ad page's id is the raw advertise id, unlike the negated id used for
                // the PDF database rows.
                pageObj.put("PublicationPageId", pages.get(x).getPublicationPageID());
                jsonArray.put(pageObj);

            }
            resultJson.put("PublicationPages", jsonArray);

            // The file is deleted before the writer opens it in append mode, so the file ends up
            // with only the new JSON.
            catalog.delete();
            BufferedWriter bw = new BufferedWriter(new FileWriter(catalog, true));
            bw.write(resultJson.toString());
            bw.close();
        } catch (Exception e) {
            listener.onApiException(new TWApiException("AdvertiseHelper - " + e.getMessage()));
        } finally {
            // Closing the reader and the stream is reported to the listener separately, so one
            // call can produce two onApiException reports.
            try {
                if (br != null) {
                    br.close();
                }
                if (fIs != null) {
                    fIs.close();
                }
            } catch (IOException e) {
                listener.onApiException(new TWApiException("AdvertiseHelper  - " + e.getMessage()));
            }
        }
    }


}
