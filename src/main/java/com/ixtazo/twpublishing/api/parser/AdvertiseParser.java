/*
 * Keeps one locally stored "Splash" advertise row in step with the server's JSON.
 * createSplashAdvertiseWithJson looks up the current row and then does one of three things: it
 * replaces the row when the ids differ, updates it in place when they match, or inserts a new row
 * when none exists. It returns null when the JSON fails validation. parseAdvertiseWithJSONObject
 * does the validation and copies the fields. removeSplashAdvertise deletes both the cached splash
 * image file and the row. All database access goes through TWApplication.daoSession, so the
 * context's application must be a TWApplication.
 */
package com.ixtazo.twpublishing.api.parser;

import android.content.Context;
import android.util.Log;

import com.ixtazo.twpublishing.TWApplication;
import com.ixtazo.twpublishing.api.TWApiException;
import com.ixtazo.twpublishing.api.TWAppManager;
import com.ixtazo.twpublishing.dao.Advertise;
import com.ixtazo.twpublishing.dao.AdvertiseDao;
import com.ixtazo.twpublishing.helper.FileLocationHelper;

import java.io.File;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parses the JSON object & creates an advertise object
 */

public class AdvertiseParser {

    private static final String TAG = "AdvertiseParser";

    /**
     * When the ids differ, the old row is deleted before the new JSON is validated. If validation
     * then fails, no splash row remains and null is returned. A missing or non-numeric "id"
     * surfaces as a TWApiException.
     */
    public static Advertise createSplashAdvertiseWithJson(JSONObject json, Context context) throws TWApiException {
        Advertise advertise = getCurrentAdvertise(context);
        try {
            if (advertise != null) {
                if (json.getInt("id") != advertise.getAdvertiseID()) {
                    removeAdvertise(advertise, context);
                    Advertise newAdvertise = new Advertise();
                    if (parseAdvertiseWithJSONObject(newAdvertise, json, context)) {
                        insertAdvertise(newAdvertise, context);
                        return newAdvertise;
                    }
                } else {
                    // The same id reuses the stored entity, so update() overwrites its existing
                    // row instead of adding a second one.
                    if (parseAdvertiseWithJSONObject(advertise, json, context)) {
                        updateAdvertise(advertise, context);
                        return advertise;
                    }
                }
            } else {
                Advertise newAdvertise = new Advertise();
                if (parseAdvertiseWithJSONObject(newAdvertise, json, context)) {
                    insertAdvertise(newAdvertise, context);
                    return newAdvertise;
                }
            }
        } catch (JSONException e) {
            throw new TWApiException(e.getMessage());
        }
        return null;
    }

    /**
     * Returns true only after every field has been set. When a key is present but holds a value of
     * the wrong type, the JSONException is printed and false is returned, and fields set before
     * that point stay changed on the passed entity.
     */
    public static boolean parseAdvertiseWithJSONObject(Advertise advertise, JSONObject json, Context context) {
        try {
            // portrait start only needs src_portrait, otherwise both src and src_portrait are required
            if (json.has("id") && ( TWAppManager.isAppStartPortrait(context) ? json.has("src_portrait") : (json.has("src") && json.has("src_portrait")) ) ) {
                advertise.setAdvertiseID(json.getLong("id"));
                // Duration falls back to 3 when the key is absent; the optional URL, colour and
                // tracker fields fall back to null.
                advertise.setDuration(json.has("duration") ? json.getInt("duration") : 3);
                advertise.setUrlPortrait(json.has("src_portrait") ? json.getString("src_portrait") : null);
                advertise.setUrlLandscape(json.has("src") ? json.getString("src") : null);
                advertise.setBackgroundColor(json.has("backgroundColor") ? json.getString("backgroundColor") : null);
                // "Splash" is the type that getCurrentAdvertise and removeSplashAdvertise query
                // by, so this value ties the row to both lookups.
                advertise.setType("Splash");
                advertise.setTrackingUrl(json.has("trackingUrl") ? json.getString("trackingUrl"): null);
                advertise.setTrackerUrl(json.has("tracker") ? json.getString("tracker"): null);
                return true;
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        Log.d(TAG, "NO VALID ADVERTISE");
        return false;
    }

    /**
     * Builds a detached Advertise carrying only bodyXhtml and never stores it. A missing key is
     * printed and null is returned instead of throwing.
     */
    public static Advertise parseAdvertiseForBodyXhtml(JSONObject json, Context context) throws TWApiException {
        try {
            Advertise advertise = new Advertise();
            advertise.setBodyXhtml(json.getString("bodyXhtml"));
            return advertise;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * limit(1) takes the first Splash row the query returns; an empty or null list yields null.
     */
    private static Advertise getCurrentAdvertise(Context context) {

        TWApplication application = (TWApplication) context.getApplicationContext();
        List<Advertise> advertiseList = application.daoSession
                .getAdvertiseDao()
                .queryBuilder()
                .where(AdvertiseDao.Properties.Type.eq("Splash"))
                .limit(1)
                .list();

        if (advertiseList != null && advertiseList.size() > 0) {
            return advertiseList.get(0);
        }
        return null;
    }

    private static void removeAdvertise(Advertise advertise, Context context) {
        TWApplication application = (TWApplication) context.getApplicationContext();
        application.daoSession.getAdvertiseDao().delete(advertise);
    }

    private static void insertAdvertise(Advertise advertise, Context context) {
        TWApplication application = (TWApplication) context.getApplicationContext();
        application.daoSession.getAdvertiseDao().insert(advertise);
    }


    private static void updateAdvertise(Advertise advertise, Context context) {
        TWApplication application = (TWApplication) context.getApplicationContext();
        application.daoSession.getAdvertiseDao().update(advertise);
    }

    /**
     * The image file is removed first, then the row. Both steps are skipped quietly when nothing
     * exists to delete.
     */
    public static void removeSplashAdvertise(Context context) {
        Log.d(TAG, "removeSplashAdvertise!!");
        File splash = FileLocationHelper.splashAdvertiseImage(context);
        if (splash.exists()) {
            splash.delete();
        }
        TWApplication application = (TWApplication) context.getApplicationContext();
        AdvertiseDao advertiseDao = application.daoSession.getAdvertiseDao();
        // unique() returns the single Splash row, or null when there is none.
        Advertise advertise = advertiseDao.queryBuilder().where(AdvertiseDao.Properties.Type.eq("Splash")).unique();
        if (advertise != null) {
            advertiseDao.delete(advertise);
        }
    }
}
