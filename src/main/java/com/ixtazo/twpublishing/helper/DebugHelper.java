/*
 * Builds a JSON error report and sends it asynchronously to the API's error-logging endpoint.
 * reportTechnical collects the device identifier, app version name and manufacturer/model, and
 * posts only when preferences mark the user as technical, always at level DEBUG. The checked JSON,
 * package-lookup and API exceptions are printed and swallowed, so callers get no signal that a
 * report failed.
 */
package com.ixtazo.twpublishing.helper;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.ixtazo.twpublishing.api.TWApiClient;
import com.ixtazo.twpublishing.api.TWApiException;
import com.ixtazo.twpublishing.utils.TWPreferencesHelper;
import com.ixtazo.twpublishing.utils.TWUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Actions to help debug the SDK
 */

public class DebugHelper {

    /**
     * Post a message on logging server
     *
     * @param context      Context
     * @param device       Device Identifier
     * @param version      App version name
     * @param type         Device Type
     * @param description  Bug message
     * @param errorlevel Error level, e.g. DEBUG
     */
    public static void postMessage(Context context, String device, String version, String type, String description, String errorlevel) {
        TWApiClient client = new TWApiClient(context);
        // Relative endpoint path, passed to executeAsync together with the base API URL from
        // getApiUrl.
        String url = "Reporting/Errorhandling.svc/LogError";
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("Device", device);
            jsonObject.put("Version", version);
            jsonObject.put("Type", type);
            jsonObject.put("Description", description);
            jsonObject.put("ErrorLevel", errorlevel);
        } catch (JSONException e) {
            // If a put fails, the object is left partly filled, but execution still reaches the
            // send below.
            e.printStackTrace();
        }

        try {
            client.executeAsync(TWApiClient.getApiUrl(context), url, jsonObject);
        } catch (TWApiException e) {
            e.printStackTrace();
        }
    }

    public static void reportTechnical(Context context, String message) {
        // Gate: for non-technical users nothing is gathered or sent.
        if (TWPreferencesHelper.isTechnicalUser(context)) {
            PackageInfo pInfo = null;
            try {
                String identifier = TWUtils.deviceIdentifier(context);
                pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);

                String version = pInfo.versionName;
                // For example, manufacturer "Acme" and model "X1" give the type "Acme X1".
                String type = android.os.Build.MANUFACTURER + " " + android.os.Build.MODEL;
                String errorlevel = "DEBUG";
                postMessage(context, identifier, version, type, message, errorlevel);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }

    }
}
