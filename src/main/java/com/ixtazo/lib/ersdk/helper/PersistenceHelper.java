/*
 * Stores two strings, a saved MD5 value and the current SDK URL, in a private SharedPreferences
 * file named by Constants.Preference.
 */
package com.ixtazo.lib.ersdk.helper;

import android.content.Context;
import android.content.SharedPreferences;

public class PersistenceHelper {

    private final Context mContext;

    public PersistenceHelper(Context context) {
        mContext = context;
    }

    /**
     * Fetched on each access rather than cached; MODE_PRIVATE keeps the file to this app.
     */
    private SharedPreferences getSharedPreferences() {
        return mContext.getSharedPreferences(Constants.Preference.DRE_SDK_SHARED_PREFERENCE_NAME, Context.MODE_PRIVATE);
    }

    public String getSavedMd5Value() {
        // Returns null when nothing has been saved yet.
        return getSharedPreferences().getString(Constants.Preference.DRE_SDK_SHARED_PREFERENCE_MD5_VALUE, null);
    }

    public void saveNewMd5Value(String md5) {
        // apply() updates the in-memory copy at once and writes to disk in the background, without
        // reporting success.
        getSharedPreferences().edit().putString(Constants.Preference.DRE_SDK_SHARED_PREFERENCE_MD5_VALUE, md5).apply();
    }

    public String getSdkUrl() {
        return getSharedPreferences().getString(Constants.Preference.DRE_SDK_SHARED_PREFERENCE_SDK_URL_KEY, null);
    }

    public void saveSdkUrl(String url) {
        getSharedPreferences().edit().putString(Constants.Preference.DRE_SDK_SHARED_PREFERENCE_SDK_URL_KEY, url).apply();
    }
}
