/*
 * Holds a list of profile entries that store writes as one JSON array string into private
 * SharedPreferences and restore reads back.
 */
package com.ixtazo.twpublishing.model;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

import java.util.ArrayList;

public class ProfilesByType extends ArrayList<ProfilesByType.ProfileByType> {

    public static String KEY_PROFILES = "com.ixtazo.twipepublishing.model.PROFILES";

    /**
     * Fields map to JSON keys of the same names, since no SerializedName is given.
     */
    public class ProfileByType{
        public String Key;
        public String Description;
        public int ProfileId;
        public int ProfileType;
    }
    public static String NAME_PROFILES = "com.ixtazo.twipepublishing.model.PROFILES_BY_TYPE";
   
    public void store(Context context) {
    	SharedPreferences preferences = context.getSharedPreferences(NAME_PROFILES, 0);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(KEY_PROFILES, this.toString());
        editor.commit();
    }
    
    /**
     * Ignores this list and returns a newly parsed one, or null when nothing was stored, so
     * callers must use the returned value.
     */
    public ProfilesByType restore(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(NAME_PROFILES, 0);
        ProfilesByType adv = new Gson().fromJson(
                preferences.getString(KEY_PROFILES, null), ProfilesByType.class);
            
        return adv; 
    }
    
    @Override
    public String toString() {
    	return new Gson().toJson(this);
    }


}
