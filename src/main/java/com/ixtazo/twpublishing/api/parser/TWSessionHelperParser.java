/*
 * Opens a server session and stores what the server sends back. openNewSession gathers app
 * version, OS, device and screen details into a JSON request, posts it to the OpenSession endpoint
 * through TWApiClient, and hands the reply to openNewSessionFinished. That method reads the
 * reply's AppData, SessionInfo, AppConfigData, UserData and ProductData sections and writes user,
 * session, credit, update, URL, channel product and per-title front-list values into
 * TWPreferencesHelper. It also calls insertFrontlistInDatabase, which replaces the stored
 * front-list content items through the application's DAO session when they differ from the reply.
 */
package com.ixtazo.twpublishing.api.parser;

import android.app.Activity;
import android.app.Service;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteException;
import android.provider.Settings;
import android.util.Log;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.Gson;
import com.ixtazo.twpublishing.R;
import com.ixtazo.twpublishing.TWApplication;
import com.ixtazo.twpublishing.analytics.TWDreAnalyticsAsync;
import com.ixtazo.twpublishing.api.TWApiClient;
import com.ixtazo.twpublishing.api.TWApiException;
import com.ixtazo.twpublishing.api.model.TWChannelProduct;
import com.ixtazo.twpublishing.api.model.TWChannelProducts;
import com.ixtazo.twpublishing.dao.ContentItem;
import com.ixtazo.twpublishing.dao.ContentItemDao;
import com.ixtazo.twpublishing.helper.HomeImagesHelper;
import com.ixtazo.twpublishing.utils.TWPreferencesHelper;
import com.ixtazo.twpublishing.utils.TWUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Its only state is the context it was built with, which it uses for the network call, the
 * preference writes and the database access.
 */
public class TWSessionHelperParser {

    private static final String TAG = "TWSessionHelperParser";

    /**
     * Used for package info, resources, preferences and the device ID. Its application context is
     * cast to TWApplication to reach the DAO session, so it must belong to that application.
     */
    private final Context mContext;

    public TWSessionHelperParser(Context context) {
        mContext = context;
    }

    /**
     * Returns true when the server accepted the session and the reply was stored. Returns false
     * when the reply carried a ReturnCode, or when the package info or the request JSON could not
     * be built. Parse failures in the reply come out as TWApiException.
     */
    public boolean openNewSession() throws TWApiException {
        boolean returnValue = false;
        JSONObject response = null;

        try {
            TWApiClient apiClient = new TWApiClient(mContext);
            // versionName of this app's own package; the lookup can throw NameNotFoundException,
            // which ends the method with false.
            String versionName = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionName;
            String androidVersion = android.os.Build.VERSION.RELEASE;
            String android_id = Settings.Secure.getString(mContext.getContentResolver(),
                    Settings.Secure.ANDROID_ID);
            // These stay 0 unless the application object can be reached, in which case the screen
            // size is sent as 0x0.
            int deviceWidth = 0;
            int deviceHeight = 0;

            TWApplication twApplication = null;
            try {
                // Only an Activity or Service exposes getApplication here, so any other context
                // leaves twApplication null. The cast can throw if the application is not a
                // TWApplication; that is caught below and only logged.
                if(mContext instanceof Activity)
                    twApplication = (TWApplication) ((Activity)mContext).getApplication();
                if(mContext instanceof Service)
                    twApplication = (TWApplication) ((Service)mContext).getApplication();
                if(twApplication != null){
                    deviceWidth = twApplication.getDeviceWidth();
                    deviceHeight = twApplication.getDeviceHeight();
                }
            } catch (Exception e) {
                FirebaseCrashlytics.getInstance().log(e.getMessage());
            }

            // UserId is the value stored by a previous session through the UD_USER_ID save in
            // openNewSessionFinished.
            JSONObject map = new JSONObject();
            map.put("Version", versionName);
            map.put("OsVersion", androidVersion);
            map.put("UserId", TWPreferencesHelper.getIntvalue(mContext, "UD_USER_ID"));
            map.put("DeviceReference", android_id);
            map.put("Device", TWUtils.deviceIdentifier(mContext));
            // Built as width x height, so 1080 and 1920 give 1080x1920.
            map.put("ScreenSize", deviceWidth + "x" + deviceHeight);
            map.put("UserAgent", android.os.Build.MANUFACTURER + " " + android.os.Build.MODEL);
            map.put("Brand", android.os.Build.MANUFACTURER);
            map.put("Model", android.os.Build.MODEL);
            map.put("ConfigurationType", "Production");


            // Posts to the OpenSession path under the currently stored API base URL. The reply can
            // replace that base, so the next call may go to a different host.
            response = apiClient.execute(TWApiClient.getApiUrl(mContext), "Session/SessionService.svc/json/OpenSession", map);

            returnValue = openNewSessionFinished(response);


        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return returnValue;
    }

    /**
     * Success is signalled by a JSON null ReturnCode; any other value returns false before
     * anything is stored. All five sections must be present, since getJSONObject throws on a
     * missing key and that is rethrown as TWApiException.
     */
    private boolean openNewSessionFinished(JSONObject response)
            throws TWApiException {
        Log.d(TAG,"openNewSessionFinished " + response);
        if (response != null) {
            try {
                if (response.get("ReturnCode") == JSONObject.NULL) {
                    JSONObject appData = response.getJSONObject("AppData");
                    JSONObject sessionInfo = response.getJSONObject("SessionInfo");
                    JSONObject appConfigData = response.getJSONObject("AppConfigData");
                    JSONObject userData = response.getJSONObject("UserData");
                    JSONObject productData = response.getJSONObject("ProductData");

                    // These locals are written to preferences only at the end. A JSONException
                    // part way through leaves those keys at their previous values, although the
                    // ErTag, URL, alert, channel product and front-list data handled earlier may
                    // already be saved.
                    int sessionId = 0;
                    int userId = 0;
                    boolean forceUpdate;
                    boolean suggestUpdate;
                    boolean isTechnical = false;
                    boolean isPreview = false;
                    int freeDownloads = 0;
                    int numCredits = 0;


                    String supportedProducts = null;
                    String supportedNumeo = null;
                    String gtmTag = null;


                    //GET USER PROFILES FROM JSON
                    Iterator<?> keys = userData.keys();
                    // Only the UserProfiles array is read. Each entry is a Key/Value pair, and
                    // when a key repeats, the later entry wins. A key that is not found keeps its
                    // null.
                    while (keys.hasNext()) {
                        String key = keys.next().toString();
                        if (key.equals("UserProfiles")) {
                            JSONArray jsonArray = userData.getJSONArray(key);
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject k = jsonArray.getJSONObject(i);
                                if ("Regio".equals(k.getString("Key"))) {
                                    k.getString("Value");
                                }
                                if ("SupportedProducts".equals(k.getString("Key"))) {
                                    supportedProducts = k.getString("Value");
                                }
                                if ("SupportedNumeo".equals(k.getString("Key"))) {
                                    supportedNumeo = k.getString("Value");
                                }
                                if ("GtmTag".equals(k.getString("Key"))) {
                                    gtmTag = k.getString("Value");
                                }

                            }
                        }
                    }


                    // A missing or JSON-null ErTag becomes an empty string before the comparison.
                    String newErTag =  "";
                    if (appConfigData.has("ErTag") && !appConfigData.isNull("ErTag")) {
                        newErTag = appConfigData.getString("ErTag");
                    }
                    String storedErTag = TWPreferencesHelper.getStringValue(mContext, "UD_ERTAG");
                    // Lets the API URL step below skip a second reinit when the tag change has
                    // already triggered one.
                    boolean erTagChanged = false;
                    // The comparison ignores case, so a stored tag that differs only in case is
                    // not treated as changed.
                    if (storedErTag != null && !storedErTag.toLowerCase().equalsIgnoreCase(newErTag)) {
                        erTagChanged = true;
                        TWPreferencesHelper.saveStringValue(mContext, newErTag, "UD_ERTAG");
                        //reinit the DRE analytics lib with new ertag
                        if (TWDreAnalyticsAsync.isDreAnalyticsEnabled(mContext)) {
                            TWDreAnalyticsAsync.reinit();
                        }
                    }

                    // START UPDATE BASE URLS
                    JSONObject defaultUrls = appConfigData.getJSONObject("DefaultUrls");
                    if (defaultUrls != null) {
                        String newApiUrl = defaultUrls.getString("ApiUrl");
                        String currentAPiUrl = TWApiClient.getApiUrl(mContext);
                        Log.d(TAG,"newApiUrl " + newApiUrl + " currentAPiUrl " + currentAPiUrl);
                        // The new ApiUrl is stored under UD_APIURL only when it is non-empty and
                        // differs from the current one, ignoring case.
                        if (newApiUrl != null && newApiUrl.length() > 0) {
                            if (!newApiUrl.toLowerCase().equalsIgnoreCase(currentAPiUrl)) {
                                TWPreferencesHelper.saveStringValue(mContext, newApiUrl, "UD_APIURL");
                                //reinit the DRE analytics lib with new url endpoint, unless already done for the new ertag
                                if (TWDreAnalyticsAsync.isDreAnalyticsEnabled(mContext) && !erTagChanged) {
                                    TWDreAnalyticsAsync.reinit();
                                }
                            }
                        }
                        // An empty FreeContentBucketUrl falls back to the app's string resource,
                        // so this preference is rewritten on each successful session.
                        String freeContentBucketUrl = defaultUrls.getString("FreeContentBucketUrl");
                        if (freeContentBucketUrl != null && !freeContentBucketUrl.isEmpty()) {
                            TWPreferencesHelper.saveStringValue(mContext, freeContentBucketUrl, "UD_FREECONTENTBUCKETURL");
                        } else {
                            //Fall back to the default free content bucket URL from resources
                            String defaultBucketUrl = mContext.getResources().getString(R.string.free_content_bucket_url);
                            TWPreferencesHelper.saveStringValue(mContext, defaultBucketUrl, "UD_FREECONTENTBUCKETURL");
                        }
                    }// END UPDATE BASE URLS

                    // START GET SESSION DATA
                    sessionId = sessionInfo.getInt("SessionId");
                    // Crashlytics reports are tagged with the server user id as a string.
                    userId = sessionInfo.getInt("UserId");
                    FirebaseCrashlytics.getInstance().setUserId("" + userId);
                    isTechnical = userData.getBoolean("Technical");
                    isPreview = userData.getBoolean("Preview");


                    // CreditTypeId 1 sets free downloads and 2 sets paid credits. Other types are
                    // ignored, and a repeated type keeps its last value. For example, entries
                    // {1,3} and {2,10} give freeDownloads 3 and numCredits 10; an empty array
                    // leaves both at 0.
                    JSONArray userCreditsArray = userData.getJSONArray("UserCredits");
                    for (int i = 0; i < userCreditsArray.length(); i++) {
                        JSONObject userCredit = userCreditsArray.getJSONObject(i);

                        int creditTypeId = userCredit.getInt("CreditTypeId");
                        int creditValue = userCredit.getInt("Credits");
                        switch (creditTypeId) {
                            case 1:
                                freeDownloads = creditValue;
                                break;
                            case 2:
                                numCredits = creditValue;
                                break;
                        }

                    }

                    // Both flags are required; a missing key throws and aborts the rest of the
                    // parse.
                    forceUpdate = appData.getBoolean("ForceUpdate");
                    suggestUpdate = appData.getBoolean("AskForUpdate");

                    //Get service alert
                    JSONArray communications = appData.getJSONArray("Communication");
                    // Only the first communication's Text is stored as the service alert; an empty
                    // array leaves the previous alert in place.
                    if (communications != null && communications.length() > 0) {
                        JSONObject firstCommunication = communications.getJSONObject(0);
                        if (firstCommunication != null) {
                            String text = firstCommunication.getString("Text");
                            TWPreferencesHelper.saveStringValue(mContext, text, "opensession_service_alert");
                        }
                    }


                    // Products are filtered, wrapped in TWChannelProducts and stored as a Gson
                    // JSON string under channelProducts. A JSONException inside this block is
                    // caught, so the rest of the session still gets stored.
                    JSONArray channelSubscriptionProducts = productData.getJSONArray("ChannelSubscriptionProducts");
                    try {
                        if (channelSubscriptionProducts != null) {

                            Gson gson = new Gson();
                            TWChannelProducts twChannelProducts = new TWChannelProducts();
                            ArrayList<TWChannelProduct> listOfChannelProducts = new ArrayList<TWChannelProduct>();

                            for (int i = 0; i < channelSubscriptionProducts.length(); i++) {

                                // Because && binds tighter than ||, an entry is kept when its
                                // ChannelId is the string 2 or when it has no ChannelId at all. An
                                // entry with ChannelId 5 is dropped.
                                if (channelSubscriptionProducts.getJSONObject(i).has("ChannelId") && channelSubscriptionProducts.getJSONObject(i).getString("ChannelId").equals("2") || !channelSubscriptionProducts.getJSONObject(i).has("ChannelId")) {
                                    TWChannelProduct twChannelProduct = new TWChannelProduct(channelSubscriptionProducts.getJSONObject(i));
                                    listOfChannelProducts.add(twChannelProduct);
                                }
                            }
                            twChannelProducts.setChannelProducts(listOfChannelProducts);
                            String json = gson.toJson(twChannelProducts);
                            TWPreferencesHelper.saveStringValue(mContext, json, "channelProducts");

                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // Only the first publication title's front list feeds the database. The loop
                    // below then stores per-title values keyed by each title's DownloadToken.
                    JSONArray publicationTitles = appConfigData.getJSONArray("PublicationTitles");
                    if (publicationTitles != null && publicationTitles.length() > 0) {
                        JSONObject currentTitle = publicationTitles.getJSONObject(0);
                        JSONObject lastContentPackage = currentTitle.getJSONObject("LastContentPackage");
                        //Save frontList contentIds
                        if (!lastContentPackage.isNull("FrontList") && lastContentPackage.get("FrontList") != null) {
                            JSONArray frontListContentItems = lastContentPackage.getJSONObject("FrontList").getJSONArray("ContentItems");
                            if (frontListContentItems != null && frontListContentItems.length() > 0) {
                                insertFrontlistInDatabase(frontListContentItems);
                            }
                        }


                        // For a token T, values are saved under keys such as
                        // FrontListCPIDForDTokenT, FrontListThumbIDForDTokenT,
                        // FrontListPBIDForDTokenT and FrontListPBDateForDTokenT.
                        for (int a = 0; a < publicationTitles.length(); a++) {
                            JSONObject publicationTitle = publicationTitles.getJSONObject(a);
                            JSONObject lastContentPackageJSON = publicationTitle.getJSONObject("LastContentPackage");
                            String downloadToken = publicationTitle.getString("DownloadToken");


                            if (lastContentPackageJSON.getClass().equals(JSONObject.class)) {
                                int contentPackageId = lastContentPackageJSON
                                        .getInt("ContentPackageId");
                                // A ContentPackageId of 0 skips both the package id save and the
                                // thumbnail id save.
                                if (contentPackageId != 0) {
                                    TWPreferencesHelper.saveIntValue(mContext, contentPackageId,
                                            "FrontListCPIDForDToken" + downloadToken
                                    );
                                }

                                int thumbnailId = lastContentPackageJSON
                                        .getInt("ThumbnailId");
                                if (contentPackageId != 0) {
                                    TWPreferencesHelper.saveIntValue(mContext, thumbnailId,
                                            "FrontListThumbIDForDToken" + downloadToken
                                    );
                                }

                                //GET FRONT LIST
                                if (!lastContentPackageJSON.isNull("FrontList")) {
                                    JSONObject frontListJSON = lastContentPackageJSON.getJSONObject("FrontList");
                                    if (frontListJSON != null) {
                                        JSONArray publicationsArray = frontListJSON
                                                .getJSONArray("Publications");
                                        // Only the first entry of Publications supplies the id. An
                                        // empty array or an id of 0 leaves the stored value
                                        // untouched.
                                        int publicationId = 0;
                                        if (publicationsArray != null
                                                && publicationsArray.length() > 0) {
                                            publicationId = publicationsArray.getJSONObject(
                                                    0).getInt("PublicationId");
                                        }
                                        if (publicationId != 0) {
                                            // Save PB ID
                                            TWPreferencesHelper
                                                    .saveIntValue(
                                                            mContext,
                                                            publicationId,
                                                            "FrontListPBIDForDToken"
                                                                    + downloadToken);
                                        }
                                    }
                                }


                                //Get Publish time
                                if (!lastContentPackageJSON.isNull("PublishTime")) {
                                    // PublishTime is converted to epoch milliseconds before it is
                                    // saved as a long.
                                    Date date = JsonDateToDate(lastContentPackageJSON.getString("PublishTime"));
                                    TWPreferencesHelper
                                            .saveLongValue(
                                                    mContext,
                                                    date.getTime(),
                                                    "FrontListPBDateForDToken"
                                                            + downloadToken);

                                }
                            }
                        }
                    }

                    //Saving the userId
                    TWPreferencesHelper.saveIntValue(mContext.getApplicationContext(), userId, "UD_USER_ID");
                    //Saving the sessionId
                    TWPreferencesHelper.saveIntValue(mContext.getApplicationContext(), sessionId, "UD_SESSION_ID");
                    //Saving user state
                    TWPreferencesHelper.saveBooleanValue(mContext.getApplicationContext(), isTechnical, "UD_USER_TECHNICAL");
                    // These user and update values are saved through the application context
                    // rather than mContext.
                    TWPreferencesHelper.saveBooleanValue(mContext.getApplicationContext(), isPreview, "UD_USER_PREVIEW");
                    //Save number of free downloads
                    TWPreferencesHelper.saveIntValue(mContext.getApplicationContext(), freeDownloads, "UD_NUMBER_FREE_DOWNLOADS");
                    //Save number of credits
                    TWPreferencesHelper.saveIntValue(mContext.getApplicationContext(), numCredits, "UD_NUMBER_CREDITS");
                    //Saving boolean for forced or suggested update
                    TWPreferencesHelper.saveBooleanValue(mContext.getApplicationContext(), forceUpdate, "UD_FORCE_UPDATE");
                    TWPreferencesHelper.saveBooleanValue(mContext.getApplicationContext(), suggestUpdate, "UD_SUGGEST_UPDATE");

                    //save the time of session update after successfull transaction

                    TWPreferencesHelper.saveLastSessionUpdateDate(new Date(), mContext);


                    // A profile value that was not found is passed here as null.
                    TWPreferencesHelper.saveStringValue(mContext.getApplicationContext(), supportedProducts, "SupportedProducts");
                    TWPreferencesHelper.saveStringValue(mContext.getApplicationContext(), supportedNumeo, "SupportedNumeo");
                    TWPreferencesHelper.saveStringValue(mContext.getApplicationContext(), gtmTag, "GtmTag");


                    // Reached only after every write above; the caller treats this as a
                    // successfully opened session.
                    return true;

                } else {
                    return false;
                }

            } catch (JSONException e) {
                e.printStackTrace();
                throw new TWApiException(e.getMessage());
            }
        }
        return true;
    }

    /**
     * Reads characters 6 through 18 as milliseconds since the epoch, which matches a value shaped
     * like /Date(1234567890123)/, where 13 digits follow a six-character prefix. That string
     * yields new Date(1234567890123L). Shorter strings throw StringIndexOutOfBoundsException and
     * non-digits throw NumberFormatException; the caller's JSONException handler catches neither.
     */
    private static Date JsonDateToDate(String datetimeString) {
        long time = Long.valueOf(datetimeString.substring(6, 19));
        return new Date(time);
    }

    /**
     * Replaces the stored front-list items only when the incoming list differs from what the
     * database holds, and removes the front-list image directory at the same time.
     */
    private void insertFrontlistInDatabase(final JSONArray frontListContentItems){

        //Stop method if jsonArray is empty
        if(frontListContentItems.length() == 0)
            return;

        // Requires the application context to be a TWApplication with a daoSession.
        TWApplication application = (TWApplication) this.mContext.getApplicationContext();
        final ContentItemDao contentItemDao = application.daoSession.getContentItemDao();

        // Starts as different, so a count mismatch goes straight to replacement.
        boolean areItemsDifferent = true;
        // All stored rows with content type image/front, in the order the query returns them.
        List<ContentItem> contentItemsInDB = contentItemDao.queryBuilder().where(ContentItemDao.Properties.ContentType.eq("image/front")).list();
        if(frontListContentItems != null && frontListContentItems.length() == contentItemsInDB.size()) {
            areItemsDifferent = false;
            // Compares ids position by position, so the same ids in another order count as
            // different: incoming 5,7 against stored 7,5 triggers replacement. An item that fails
            // to parse is skipped and does not mark the lists as different.
            for (int i = 0; i < frontListContentItems.length(); i++) {
                try {
                    int ContentItemID = frontListContentItems.getJSONObject(i).getInt("ContentItemId");
                    if(ContentItemID != contentItemsInDB.get(i).getContentItemId()) {
                        areItemsDifferent = true;
                        break;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        if(areItemsDifferent){
            //Always delete the stored front list items
            try{
                // Each stored front item is deleted one by one before the new ones are written.
                for(ContentItem contentItem : contentItemsInDB){
                    contentItemDao.delete(contentItem);
                }
            }catch (SQLiteException e){
                new TWApiException(e.getMessage());
            }

            //Delete front list dir
            File frontlistDir = HomeImagesHelper.frontListImageDirectory(mContext);
            try {
                // The whole directory is removed, not only the images of items that changed.
                TWUtils.deleteRecursive(frontlistDir);
            } catch (TWApiException e) {
                e.printStackTrace();
            }

            //Insert contentItems in database
            Runnable run = new Runnable(){
                // Runs inside a single runInTx call on the DAO session. Items whose fields fail to
                // parse are skipped, and the rest are still inserted.
                public void run() {
                    for(int i = 0; i < frontListContentItems.length(); i++){
                        try {
                            JSONObject contentItem = frontListContentItems.getJSONObject(i);

                            //Get field values
                            int contentItemId = contentItem.getInt("ContentItemId");
                            String contentType = contentItem.getString("ContentType");

                            //Update db if already exists
                            if(contentItemDao.load((long) contentItemId) != null)
                                contentItemDao.delete(contentItemDao.load((long) contentItemId));

                            //insert into database
                            ContentItem c = new ContentItem((long) contentItemId);
                            c.setContentType(contentType);
                            // ContentID is set to 0 for every front-list item; only ContentItemId
                            // and ContentType come from the JSON.
                            c.setContentID(0L);
                            contentItemDao.insert(c);

                        } catch (JSONException e) {
                            e.printStackTrace();
                        } catch (IllegalArgumentException e) {
                            e.printStackTrace();
                        }
                    }
                }
            };
            application.daoSession.runInTx(run);
        }
    }


}
