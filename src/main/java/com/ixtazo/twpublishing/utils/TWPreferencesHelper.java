/*
 * Stores and reads the app's settings in one private SharedPreferences file named by PREFS_NAME,
 * through static typed getters and setters that each pick their own default for an absent key.
 * Most writes go through setPreference, which picks the editor call from the runtime type of the
 * value and commits at once. The pending-request, date, token-list and remove methods open their
 * own editor, and each of them also commits at once. Lists are kept as one comma-joined string and
 * split again on read. Some defaults come from resources or from TWAppManager, and the nested
 * classes hold key names that callers share.
 */
package com.ixtazo.twpublishing.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.ixtazo.twpublishing.R;
import com.ixtazo.twpublishing.analytics.FirebaseManager;
import com.ixtazo.twpublishing.api.TWAppManager;
import com.ixtazo.twpublishing.api.TWDownloadHelper;
import com.ixtazo.twpublishing.model.ReplicaLight;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

/**
 * Every member is static and there is no instance state, so all callers share the one preferences
 * file through getSettings.
 */
public class TWPreferencesHelper {
    private static final String TAG = "TWPreferencesHelper";

    public final static String PREFS_NAME = "ds-prefs";

    /**
     * getIntvalueWithoutDefault returns this sentinel for a missing key, so callers can tell
     * "never set" from a stored 0. A stored -99999 would look the same as a missing key.
     */
    public static final int INT_VALUE_NOT_PRESENTED = -99999;
    /**
     * These match cases 0 and 1 of the switch in getPreferedReaderVersion (tablet optimized and
     * PDF). Case 2, which gives both, has no constant here.
     */
    public static final int PREFERED_TABLET = 0;
    public static final int PREFERED_PDF = 1;

    /**
     * getReplicaPageMode returns SPREAD when nothing has been saved.
     */
    public static final int REPLICA_PAGE_MODE_SINGLE = 0;
    public static final int REPLICA_PAGE_MODE_SPREAD = 1;

    /**
     * The value under this key is the list of request ids joined with ",". addPendingRequest
     * writes it and getPendingRequests splits it.
     */
    public static final String PENDING_REQUESTS = "PENDING_REQUESTS_LIST";
    public static final String SERVICE_ALERT = "opensession_service_alert";
    public static final String SAVED_CONFIRMATIONS = "saved_confirmations";
    public static final String LAST_SESSION_UPDATE = "LastSessionUpdate";
    public static final String LAST_CONTENTPACKAGE_UPDATE = "LastContentPackageUpdate";
    public static final String NEWSSTAND_SETTING_ENABLED="newsstand_manually_status_changed";
    public static final String NEWSSTAND_COMPLETED_CONTENTPACKAGE_ID="newsstand_completed_content_package_id";
    /**
     * The value under this key uses the same comma-joined format, written by
     * saveAdditionalDownloadTokens and split by getAdditionalDownloadTokens.
     */
    public static final String ADDITIONAL_DOWNLOAD_TOKENS = "ADDITIONAL_DOWNLOAD_TOKENS";
    public static final String LAST_STARTED_VERSION = "last_started_version";
    public static final String KEY_GOOGLEANALYTICS = "enableGAnalytics";

    public static final String C2DM_REGISTRATION_DEVICE_TOKEN = "c2dm_registration_device_token";
    public static final String UPGRADE_TO_102 = "upgrade_to_102";

    /**
     * Every getter and setter goes through here, so they all use the same named, app-private file.
     */
    private static SharedPreferences getSettings(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static void saveStringValue(Context context, String value, String key){
        setPreference(context,key,value);
    }

    public static String getStringValue(Context context, String key){
        SharedPreferences prefs = getSettings(context);
        // Returns null when the key is absent. SharedPreferences throws ClassCastException if the
        // key holds a value of another type.
        return prefs.getString(key, null);
    }

    public static void saveBooleanValue(Context context, Boolean value, String key){
        setPreference(context,key,value);
    }

    public static Boolean getBooleanValue(Context context, String key){
        SharedPreferences prefs = getSettings(context);
        // Defaults to false. getBooleanValueDefaultTrue and getSettingsBooleanValue read the same
        // way but default to true.
        return prefs.getBoolean(key, false);
    }

    public static Boolean getBooleanValueDefaultTrue(Context context, String key){
        SharedPreferences prefs = getSettings(context);
        return prefs.getBoolean(key, true);
    }

    public static Boolean getSettingsBooleanValue(Context context, String key){
        SharedPreferences prefs = getSettings(context);
        return prefs.getBoolean(key, true);
    }

    public static void saveIntValue(Context context, int value, String key){
        setPreference(context,key,value);
    }

    public static int getIntvalue(Context context, String key){
        SharedPreferences prefs = getSettings(context);
        // A missing key and a stored 0 both return 0. Reading a key saved as a long (for example
        // through saveLongValue) throws ClassCastException.
        return prefs.getInt(key, 0);
    }

    public static int getIntvalueWithoutDefault(Context context, String key){
        SharedPreferences prefs = getSettings(context);
        // Returns INT_VALUE_NOT_PRESENTED instead of 0 when the key is absent.
        return prefs.getInt(key, INT_VALUE_NOT_PRESENTED);
    }

    public static void saveLongValue(Context context, long value, String key){
        setPreference(context,key,value);
    }

    public static long getLongvalue(Context context, String key){
        SharedPreferences prefs = getSettings(context);
        return prefs.getLong(key, 0);
    }

    public static int getArchiveIntValue(Context context, String key){
        SharedPreferences prefs = getSettings(context);
        // The resource default is looked up on every call, even when a value is stored.
        return prefs.getInt(key, context.getResources().getInteger(R.integer.default_archive_value));
    }

    /**
     * Get stored value for ALB Font size
     *
     * @param context
     */
    public static int getFontSize(Context context) {
        // The values are numeric strings. The config index picks one entry as the default. For
        // example, index 2 with entry "18" gives a default of 18. A non-numeric entry or an index
        // outside the array throws, even when a font size is already stored, because the default
        // is built first.
        String[] lettergrootteInterneWaarde = context.getResources().getStringArray(
                R.array.pref_lettergrootte_values);

        int fontSizeValueFromConfigIndex = TWAppManager.getDefaultPhoneALBFontSizeIndex(context);

        SharedPreferences prefs = getSettings(context);
        // Both this method and getFontSizeTablet read the one "pref_fontsize" key, so a stored
        // size wins on phone and tablet alike. Only the default differs.
        return prefs.getInt("pref_fontsize", Integer.parseInt(lettergrootteInterneWaarde[fontSizeValueFromConfigIndex]));
    }

    public static int getFontSizeTablet(Context context) {
        String[] lettergrootteInterneWaarde = context.getResources().getStringArray(R.array.pref_lettergrootte_tablet_values);
        int fontSizeValueFromConfigIndex = TWAppManager.getDefaultTabletALBFontSizeIndex(context);

        SharedPreferences prefs = getSettings(context);
        return prefs.getInt("pref_fontsize", Integer.parseInt(lettergrootteInterneWaarde[fontSizeValueFromConfigIndex]));
    }

    /**
     * Get stored value for Paperversion Quality, 2 by default
     *
     * @param context
     */
    public static int getPageQuality(Context context) {
        SharedPreferences prefs = getSettings(context);
        // Returns 2 when no quality has been saved.
        return prefs.getInt("pref_pagequality", 2);
    }

    /**
     * Set replicaLight in preferences.
     *
     * @param context Context
     * @param replicaLight Replica light entity to save
     */
    public static void setReplicaLight(Context context, ReplicaLight replicaLight) {
        // The entity is stored as a Gson JSON string, and getReplicaLight parses it back with the
        // same library.
        String jsonReplicaLight= new Gson().toJson(replicaLight);
        setPreference(context, UserPrefs.REPLICA_LIGHT, jsonReplicaLight);
    }

    public static ReplicaLight getReplicaLight(Context context) {
        SharedPreferences prefs = getSettings(context);
        String jsonReplicaLight=prefs.getString(UserPrefs.REPLICA_LIGHT, null);

        // When the key is absent the method returns a newly built ReplicaLight instead of null.
        return (jsonReplicaLight!=null?new Gson().fromJson(jsonReplicaLight, ReplicaLight.class):new ReplicaLight());
    }

    /**
     * Set download token in preferences.
     *
     * @param context  Context
     * @param download Download Token to be saved
     */
    public static void setDownloadToken(Context context, String download) {
        // A null token matches no branch in setPreference, so the previous token stays stored.
        setPreference(context, UserPrefs.UD_DOWNLOAD_TOKEN, download);
    }

    public static String getDownloadToken(Context context) {
        SharedPreferences prefs = getSettings(context);
        return prefs.getString(UserPrefs.UD_DOWNLOAD_TOKEN, null);
    }

    /**
     * Set live download token in preferences.
     *
     * @param context  Context
     * @param download Download Token to be saved
     */
    public static void setLiveNewsDownloadToken(Context context, String download) {
        setPreference(context, UserPrefs.UD_LIVENEWS_DOWNLOAD_TOKEN, download);
    }

    public static String getLiveNewsDownloadToken(Context context) {
        SharedPreferences prefs = getSettings(context);
        return prefs.getString(UserPrefs.UD_LIVENEWS_DOWNLOAD_TOKEN, null);
    }

    /**
     * Set secondary download token in preferences.
     *
     * @param context  Context
     * @param download Download Token to be saved
     */
    public static void setSecondaryDownloadToken(Context context, String download) {
        setPreference(context, UserPrefs.UD_SECONDARY_DOWNLOAD_TOKEN, download);
    }

    public static String getSecondaryDownloadToken(Context context) {
        SharedPreferences prefs = getSettings(context);
        return prefs.getString(UserPrefs.UD_SECONDARY_DOWNLOAD_TOKEN, null);
    }

    /**
     * Set region name
     *
     * @param context  Context
     * @param regioNaam region name to be saved
     */
    public static void setRegioName(Context context, String regioNaam) {
        //firebase log modification reglage
        FirebaseManager.getInstance().logModifReglage("Changement \u00e9dition", regioNaam);

        // The change is logged to analytics before the new name is saved.
        setPreference(context, UserPrefs.UD_REGIO_NAME, regioNaam);
    }

    public static String getRegioName(Context context) {
        SharedPreferences prefs = getSettings(context);
        // When no region has been saved, TWAppManager supplies the default name.
        return prefs.getString(UserPrefs.UD_REGIO_NAME, TWAppManager.getDefaultRegionName(context));
    }

    public static int getLastStartedVersion(Context context) {
        SharedPreferences prefs = getSettings(context);
        // -1 means no version has been recorded yet.
        return prefs.getInt(LAST_STARTED_VERSION, -1);
    }

    public static void setLastStartedVersion(Context context, int lastStartedVersion) {
        setPreference(context, LAST_STARTED_VERSION, lastStartedVersion);
    }

    public static void setDownloadPrefs(Context context, int downloadID, int orderID, String downloadStatus, String downloadServer) {
        // Each of the four values is written and committed by its own setPreference call, one
        // after another.
        setPreference(context, DownloadPrefs.DOWNLOAD_ID, downloadID);
        setPreference(context, DownloadPrefs.ORDER_ID, orderID);
        setPreference(context, DownloadPrefs.DOWNLOAD_STATUS, downloadStatus);
        setPreference(context, DownloadPrefs.DOWNLOAD_SERVER, downloadServer);
    }

    public static String getDownloadID(Context context) {
        SharedPreferences prefs = getSettings(context);
        // The stored int comes back as text, and "0" is returned when nothing has been saved.
        return String.valueOf(prefs.getInt(DownloadPrefs.DOWNLOAD_ID, 0));
    }

    public static void setDownloadIDForNewsstand(Context context, int downloadID) {
        // Only the download id is overwritten. The order id, status and server from
        // setDownloadPrefs are left as they were.
        setPreference(context, DownloadPrefs.DOWNLOAD_ID, downloadID);
    }

    public static int getOrderId(Context context) {
        SharedPreferences prefs = getSettings(context);
        // This reads OrderPrefs.ORDER_ID ("OD_ORDER_ID"), which setOrderPrefs writes. It does not
        // read DownloadPrefs.ORDER_ID, which setDownloadPrefs stores under another key.
        return prefs.getInt(OrderPrefs.ORDER_ID, 0);
    }

    public static void setOrderPrefs(Context context, int contentPackageId, int orderID, String paymentMethod) {
        setPreference(context, OrderPrefs.CONTENTPACKAGE_ID, contentPackageId);
        setPreference(context, OrderPrefs.ORDER_ID, orderID);
        setPreference(context, OrderPrefs.PAYMENT_METHOD, paymentMethod);
    }

    /**
     * Boolean, Float, Integer, Long and String values are stored with the matching put call. A
     * null value, or a value of any other type, matches no branch, so nothing is put and the
     * existing entry is kept. commit() writes synchronously on the calling thread.
     */
    private static void setPreference(Context context, String key, Object value) {
        SharedPreferences.Editor editor = getSettings(context).edit();
        if (value instanceof Boolean)
            editor.putBoolean(key, (Boolean) value);
        else if (value instanceof Float)
            editor.putFloat(key, (Float) value);
        else if (value instanceof Integer)
            editor.putInt(key, (Integer) value);
        else if (value instanceof Long)
            editor.putLong(key, (Long) value);
        else if (value instanceof String)
            editor.putString(key, (String) value);
        editor.commit();
    }

    public static TWDownloadHelper.DownloadMode getPreferedReaderVersion(Context context) {
        // Apps configured as next-gen only always get the tablet-optimized mode, whatever the user
        // stored.
        if (TWAppManager.isNextGenOnly(context)) {
            return TWDownloadHelper.DownloadMode.DownloadModeTabletOptimized;
        } else {
            //retrieve from preference
            TWDownloadHelper.DownloadMode mode;
            // A missing key reads as 0 through getIntvalue, so it gives the tablet-optimized mode.
            // A stored 2 gives tablet-optimized plus PDF, and any value outside 0 to 2 falls back
            // to tablet-optimized.
            switch (TWPreferencesHelper.getIntvalue(context, UserPrefs.UD_PREFERED_READER)) {
                case 0:
                    mode = TWDownloadHelper.DownloadMode.DownloadModeTabletOptimized;
                    break;
                case 1:
                    mode = TWDownloadHelper.DownloadMode.DownloadModePDF;
                    break;
                case 2:
                    mode = TWDownloadHelper.DownloadMode.DownloadModeTabletOptimizedAndPDF;
                    break;
                default:
                    mode = TWDownloadHelper.DownloadMode.DownloadModeTabletOptimized;
                    break;
            }
            return mode;
        }
    }

    public static int getPreferredReaderVersionWithoutDefault(Context context) {
        // Returns INT_VALUE_NOT_PRESENTED when the user has never chosen a reader.
        return getIntvalueWithoutDefault(context, UserPrefs.UD_PREFERED_READER);
    }

    public static void addPendingRequest(Context context, String requestId) {
        // The list is read, extended and rewritten in full. With "a,b" stored, adding "c" saves
        // "a,b,c". An id that contains a comma comes back as several entries. Duplicates are kept.
        List<String> currentList = getPendingRequests(context);
        currentList.add(requestId);

        SharedPreferences.Editor preferences = getSettings(context).edit();
        String temp = TextUtils.join(",", currentList);
        preferences.putString(PENDING_REQUESTS, temp);
        preferences.commit();
    }

    public static List<String> getPendingRequests(Context context) {
        SharedPreferences prefs = getSettings(context);
        String stringList = prefs.getString(PENDING_REQUESTS, null);
        if (stringList != null) {
            // TextUtils.split gives an empty array for an empty string, so an empty stored list
            // reads back as an empty list.
            String[] stringArr = TextUtils.split(stringList, ",");
            // The list is copied into a LinkedList because Arrays.asList has a fixed size, and
            // addPendingRequest calls add on the list returned here.
            List<String> tempList = new LinkedList<>(Arrays.asList(stringArr));
            return tempList;
        } else {
            // Absent key: a new, mutable empty list is returned, never null.
            return new ArrayList<>();
        }
    }

    public static void removeAllPendingRequests(Context context) {
        SharedPreferences.Editor preferences = getSettings(context).edit();
        // Putting null removes the key, so getPendingRequests afterwards takes its empty-list
        // branch.
        preferences.putString(PENDING_REQUESTS, null);
        preferences.commit();
    }


    public static void saveLastContentPackageUpdate(Date pubDate, Context context){
        SharedPreferences.Editor preferences = getSettings(context).edit();
        // The date is stored as epoch milliseconds. A null date throws NullPointerException before
        // anything is written.
        preferences.putLong(LAST_CONTENTPACKAGE_UPDATE, pubDate.getTime());
        preferences.commit();
    }

    public static Date getLastContentPackageUpdate(Context context){
        SharedPreferences prefs = getSettings(context);
        // If the key is absent, the result is Date(0), which is the epoch, so any real date
        // compares as later.
        return new Date(prefs.getLong(LAST_CONTENTPACKAGE_UPDATE, 0));
    }

    public static void saveLastSessionUpdateDate(Date sessionDate, Context context){
        SharedPreferences.Editor preferences = getSettings(context).edit();
        preferences.putLong(LAST_SESSION_UPDATE, sessionDate.getTime());
        preferences.commit();
    }

    public static Date getLastSessionUpdateDate(Context context){
        SharedPreferences prefs = getSettings(context);
        // Same scheme as the content-package date: epoch milliseconds, with Date(0) when the key
        // is absent.
        return new Date(prefs.getLong(LAST_SESSION_UPDATE, 0));
    }

    /**
     * Get replica page mode saved. Spread mode by default
     * @param context
     */
    public static int getReplicaPageMode(Context context){
        // Defaults to REPLICA_PAGE_MODE_SPREAD (1) until setReplicaPageMode stores a value.
        return getSettings(context).getInt(UserPrefs.UD_REPLICA_PAGE_MODE,REPLICA_PAGE_MODE_SPREAD);
    }

    /**
     * Set replica page mode
     * @param mode Mode to be saved
     * @param context
     */
    public static void setReplicaPageMode(int mode, Context context){
        setPreference(context, UserPrefs.UD_REPLICA_PAGE_MODE,mode);
    }

    /**
     * Messagesettings marketing, service and publisher
     */
    public enum MessageTypes {
        /**
         * Each constant carries the integer key that getFromIndex maps back to it.
         */
        PUBLISHER(1), SERVICE(2), MARKETING(3);
        private final int key;

        MessageTypes(int key) {
            this.key = key;
        }

        public int getKey() {
            return key;
        }

        /**
         * Indexes 1 to 3 map to their constants. Any other value, such as 0 or 4, returns
         * PUBLISHER.
         */
        public static MessageTypes getFromIndex(int index) {
            switch (index) {
                case 1:
                    return PUBLISHER;
                case 2:
                    return SERVICE;
                case 3:
                    return MARKETING;
                default:
                    return PUBLISHER;
            }
        }
    }

    /**
     * Get storage token for additional downloads
     *
     * @param context
     */
    public static List<String> getAdditionalDownloadTokens(Context context) {
        SharedPreferences prefs = getSettings(context);
        // Uses the same comma-joined format and absent-key handling as getPendingRequests. The
        // returned list is mutable.
        String stringList = prefs.getString(ADDITIONAL_DOWNLOAD_TOKENS, null);
        if (stringList != null) {
            String[] stringArr = TextUtils.split(stringList, ",");
            List<String> tempList = new LinkedList<>(Arrays.asList(stringArr));
            return tempList;
        } else {
            return new ArrayList<>();
        }
    }

    /**
     * Save storage token fo additional downloads
     * @param context
     * @param tokens
     */
    public static void saveAdditionalDownloadTokens(Context context, List<String> tokens) {
        SharedPreferences.Editor preferences = getSettings(context).edit();
        // The whole stored list is replaced. An empty list is saved as "", which reads back as an
        // empty list. A token that contains a comma comes back split in two.
        String temp = TextUtils.join(",", tokens);
        preferences.putString(ADDITIONAL_DOWNLOAD_TOKENS, temp);
        preferences.commit();
    }

    /**
     * Checks if this is the first start of the application
     *
     * @param context
     */
    public static boolean isFirstStart(Context context) {
        // This is true until saveFirstStartValue(context, false) is called, because
        // getSettingsBooleanValue defaults to true.
        return getSettingsBooleanValue(context, UserPrefs.APP_FIRST_START);
    }

    /**
     * Save the application first start value
     *
     * @param context
     * @param isFirstStart
     */
    public static void saveFirstStartValue(Context context, boolean isFirstStart) {
        saveBooleanValue(context, isFirstStart, UserPrefs.APP_FIRST_START);
    }

    /**
     * Method: Deletes a single preference
     */
    public static void removePreference(Context context, String key) {
        SharedPreferences.Editor preferences = getSettings(context).edit();
        // Removing a key makes each getter return its own default again, for example -1 for the
        // newsstand content package id.
        preferences.remove(key);
        preferences.commit();
    }

    /**
     * Saves whether the newsstand setting is enabled.
     * @param context
     * @param value
     */
    public static void saveNewsstandSettingValue(Context context, boolean value){
        saveBooleanValue(context, value, NEWSSTAND_SETTING_ENABLED);
    }

    /**
     * In case no newsstand changes, we return true as default
     * @param context
     */
    public static boolean isNewsstandSettingEnabled(Context context){
        // Returns true until a value is saved with saveNewsstandSettingValue.
        return getBooleanValueDefaultTrue(context, NEWSSTAND_SETTING_ENABLED);
    }


    /**
     * Saves the content package id completed through newsstand.
     *
     * @param context
     * @param contentPackageID
     */
    public static void saveNewsstandCompletedContentPackageID(Context context, long contentPackageID){
        // Stored as a long, so it must be read with getLong, as
        // getNewsstandCompletedContentPackageID does. Reading it with getIntvalue would throw.
        saveLongValue(context, contentPackageID, NEWSSTAND_COMPLETED_CONTENTPACKAGE_ID);
    }

    /**
     * Returns the content package id completed through newsstand.
     * In case nothing saved we return -1.
     *
     * @param context
     */
    public static long getNewsstandCompletedContentPackageID(Context context){
        SharedPreferences prefs = getSettings(context);
        return prefs.getLong(NEWSSTAND_COMPLETED_CONTENTPACKAGE_ID, -1);
    }

    public static String getRegistrationDeviceToken(Context context) {
        // Defaults to an empty string, not null, so callers can test the length without a null
        // check.
        return getSettings(context).getString(C2DM_REGISTRATION_DEVICE_TOKEN, "");
    }

    public static void setRegistrationDeviceToken(Context context, String token) {
        saveStringValue(context, token, C2DM_REGISTRATION_DEVICE_TOKEN);
    }

    public static boolean isTechnicalUser(Context context) {
        // Defaults to false when the flag was never stored.
        return TWPreferencesHelper.getBooleanValue(context, TWPreferencesHelper.UserPrefs.UD_USER_TECHNICAL);
    }

    public static boolean isPreviewUser(Context context) {
        return TWPreferencesHelper.getBooleanValue(context, TWPreferencesHelper.UserPrefs.UD_USER_PREVIEW);
    }

    public static boolean onUAT(Context context) {
        String apiUrl = TWPreferencesHelper.getStringValue(context, TWPreferencesHelper.UserPrefs.UD_APIURL);
        // This is a case-insensitive substring test. An API URL holding "UAT" or "uat" anywhere
        // gives true, and a missing URL gives false.
        return (apiUrl != null && apiUrl.toLowerCase().contains("uat"));
    }

    /**
     * Preference Field Keys
     */
    public static class UserPrefs {
        //User
        public static final String APP_FIRST_START = "ApplicationFirstStart";
        /**
         * Key for the Gson JSON written by setReplicaLight.
         */
        public static final String REPLICA_LIGHT = "ReplicaLight";
        public static final String AUTHENTICATION_PROVIDERS = "AuthenticationProviders";
        public static final String UD_REPLICA_PAGE_MODE = "ReplicaPageMode";
        public static final String UD_APIURL = "UD_APIURL";
        public static final String UD_USER_TECHNICAL = "UD_USER_TECHNICAL";
        public static final String UD_USER_PREVIEW = "UD_USER_PREVIEW";
        public static final String UD_USER_ID = "UD_USER_ID";
        public static final String UD_LOGGEDIN = "LoggedIn";
        public static final String UD_GTM_TAG = "GtmTag";
        public static final String UD_ERTAG = "UD_ERTAG";
        public static final String UD_SUPPORTED_PRODUCTS = "SupportedProducts";
        public static final String UD_SUPPORTED_NUMEO = "SupportedNumeo";
        public static final String UD_AUTHENTICATION_PROVIDER = "AuthenticationProvider";
        public static final String UD_BRANDPREFIX = "UD_BRANDPREFIX";
        public static final String UD_FREECONTENTBUCKETURL = "UD_FREECONTENTBUCKETURL";
        public static final String UD_NUMBER_FREE_DOWNLOADS = "UD_NUMBER_FREE_DOWNLOADS";
        public static final String UD_NUMBER_CREDITS = "UD_NUMBER_CREDITS";
        /**
         * The int under this key selects the mode in getPreferedReaderVersion.
         */
        public static final String UD_PREFERED_READER = "UD_PREFERED_READER";
        public static final String UD_REGIO_NAME = "UD_REGIO_NAME";
        public static final String UD_DOWNLOAD_TOKEN = "UD_DOWNLOAD_TOKEN";
        public static final String UD_LIVENEWS_DOWNLOAD_TOKEN = "UD_LIVENEWS_DOWNLOAD_TOKEN";
        public static final String UD_SECONDARY_DOWNLOAD_TOKEN = "UD_SECONDARY_DOWNLOAD_TOKEN";
        public static final String UD_SESSION_ID = "UD_SESSION_ID";
        public static final String UD_FORCE_UPDATE = "UD_FORCE_UPDATE";
        public static final String UD_SUGGEST_UPDATE = "UD_SUGGEST_UPDATE";

        public static final String UD_ALLOW_ALL_MESSAGES = "all_alerts";
        public static final String UD_ALLOW_MARKETING_MESSAGES = "marketing_alert";
        public static final String UD_ALLOW_PUBLISHER_MESSAGES = "news_alert";
        public static final String UD_ALLOW_SERVICE_MESSAGES = "service_alert";

        //Subscription
        public static final String UD_SUBSCRIPTION_USER_REFERENCE = "SubscriptionUserReference";
        public static final String UD_SUBSCRIPTION_PASSWORD = "SubscriptionPassword";
        public static final String UD_SUBSCRIPTION_EMAIL = "SubscriptionEmail";
        public static final String UD_SUBSCRIPTION_REFERENCE = "SubscriptionReference";
        public static final String UD_SUBSCRIPTION_TYPE = "SubscriptionType";
        public static final String UD_SUBSCRIPTION_ID = "SubscriptionID";
        public static final String UD_SUBSCRIPTION_FIRST_NAME = "SubscriptionFirstName";
        public static final String UD_SUBSCRIPTION_LAST_NAME = "SubscriptionLastName";

    }

    /**
     * Preferences Order fields
     */
    public static class OrderPrefs {
        public static final String CONTENTPACKAGE_ID = "OD_CONTENTPACKAGE_ID";
        /**
         * The "OD_" prefix keeps this key apart from DownloadPrefs.ORDER_ID. getOrderId reads this
         * one.
         */
        public static final String ORDER_ID = "OD_ORDER_ID";
        public static final String PAYMENT_METHOD = "OD_PAYMENT_METHOD";
    }

    /**
     * Preferences Downloads fields
     */
    public static class DownloadPrefs {
        /**
         * setDownloadPrefs writes all four keys here. setDownloadIDForNewsstand writes only
         * DOWNLOAD_ID, and getDownloadID reads it back.
         */
        public static final String DOWNLOAD_ID = "DD_DOWNLOAD_ID";
        public static final String ORDER_ID = "DD_ORDER_ID";
        public static final String DOWNLOAD_STATUS = "DD_DOWNLOAD_STATUS";
        public static final String DOWNLOAD_SERVER = "DD_DOWNLOAD_SERVER";
    }
}
