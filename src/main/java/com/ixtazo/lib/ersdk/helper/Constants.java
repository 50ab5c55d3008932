package com.ixtazo.lib.ersdk.helper;

import com.google.gson.annotations.SerializedName;

/**
 * Holder for string keys and paths shared across the SDK; the nested classes are non-static, but
 * their static final fields can be read without an instance.
 */
public class Constants {

    /**
     * Constants for the local file storage
     */
    public class File {
        /**
         * Default url of the main js sdk file
         */
        public static final String DEFAULT_DRE_JS_SDK_URL = "file:///android_asset/minolix-er-sdk.min.js";

        /**
         * Name of the folder that contain dre sdk files
         */
        public static final String DRE_SDK_DIR = "sdk";

        /**
         * Name of the folder that contain dre sdk survey files
         */
        public static final String DRE_SURVEY_DIR = "sdk/survey";

        /**
         * Name of the index html file of the dre sdk
         */
        public static final String DRE_SDK_INDEX_HTML = "dre_index.html";

        /**
         * Name of the index.html file that is displayed in the webview of a survey
         */
        public static final String DRE_SURVEY_INDEX_HTML = "index.html";

        /**
         * Name of the main js sdk file
         */
        public static final String DRE_JS_SDK_FILENAME = "minolix-er-sdk.min.js";

        /**
         * Name of the local zip file for assets files
         */
        public static final String DRE_SDK_LOCAL_ZIP_NAME = "sdk.zip";
    }

    /**
     * Constants for network requests (on amazon server)
     */
    public class Network {
        /**
         * Name of the file header which has the md5 meta data for the file on amazon servers
         */
        public static final String AMAZON_COMMAND_HEADER = "x-amz-meta-s3cmd-attrs";

        /**
         * Name of the md5 tag inside file header
         */
        public static final String AMAZON_MD5_TAG = "md5";

    }

    /**
     * Constants for Android SharedPreferences
     */
    public class Preference {
        /**
         * Name of the SharedPreferences
         */
        public static final String DRE_SDK_SHARED_PREFERENCE_NAME = "DRE_SDK";

        /**
         * Key for saving md5 value
         */
        public static final String DRE_SDK_SHARED_PREFERENCE_MD5_VALUE = "DRE_SDK_SHARED_PREFERENCE_MD5_VALUE";

        /**
         * Key for saving current sdk url
         */
        public static final String DRE_SDK_SHARED_PREFERENCE_SDK_URL_KEY = "DRE_SDK_SHARED_PREFERENCE_SDK_URL_KEY";

    }

    /**
     * Constants for Bundles (Intents, fragment arguments etc)
     */
    public class Survey {
        /**
         * Id of the survey which has to be displayed on a call of show survey
         */
        public static final String BUNDLE_SURVEY_ID = "BUNDLE_SURVEY_ID";

        /**
         * Data of the survey which has to be displayed on a call of show survey
         */
        public static final String BUNDLE_SURVEY_DATA = "BUNDLE_SURVEY_DATA";

        /**
         * Whether the survey which has to be displayed can be cancelled
         */
        public static final String BUNDLE_SURVEY_CANCELABLE = "BUNDLE_SURVEY_CANCELABLE";
    }

    /**
     * Names under which the native bridge objects are exposed to JavaScript; the JS side must use
     * exactly these strings.
     */
    public class JSBridge {
        /**
         * name inside JS DRE_SDK to access the bridge of our sdk
         */
        public static final String BRIDE_ER_NATIVE = "ERNative";
        /**
         * Name for the bridge exposed inside survey pages, separate from the main SDK bridge name
         * above.
         */
        public static final String BRIDGE_ER_SURVEY = "SurveyNative";
    }

    /**
     * Unlike the other nested classes this holds instance fields, mapped by Gson from JSON keys
     * "To" and "Subject"; renaming the Java fields does not change the JSON keys.
     */
    public class Email {
        @SerializedName("To")
        public String to;

        @SerializedName("Subject")
        public String subject;
    }
}
