package com.ixtazo.twpublishing.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class Prefs {

    /**
     * Stores the value for the given key
     * @param context
     * @param value
     * @param key
     */
    public static void saveStringValue(Context context, String value, String key){
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        // commit writes synchronously, so these setters block the calling thread.
        sharedPreferences.edit().putString(key, value).commit();
    }

    /**
     * Retrieves the stored value for the given key
     * @param context
     * @param key
     */
    public static String getStringValue(Context context, String key){
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        return sharedPreferences.getString(key, null);
    }
    public static void saveBooleanValue(Context context, Boolean value, String key){
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        sharedPreferences.edit().putBoolean(key, value).commit();
    }

    /**
     * Retrieves the stored value for the given key
     * @param context
     * @param key
     */
    public static Boolean getBooleanValue(Context context, String key){
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        // A missing key reads as true, not false.
        return sharedPreferences.getBoolean(key, true);
    }
    public static void saveIntValue(Context context, int value, String key){
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        sharedPreferences.edit().putInt(key, value).commit();
    }

    /**
     * Retrieves the stored value for the given key
     * @param context
     * @param key
     */
    public static int getIntvalue(Context context, String key){
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        // A missing key reads as 0, which callers cannot tell apart from a stored 0.
        return sharedPreferences.getInt(key, 0);
    }
}
