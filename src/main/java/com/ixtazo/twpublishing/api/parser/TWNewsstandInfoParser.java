/*
 * Fetches newsstand info for a key, the device identifier, the stored user id and the Android ID,
 * and maps the JSON onto TWNewsstandInfoObject with Gson. A response is returned only when its
 * returnCode is "ok", ignoring case. Other codes throw TWApiException with the server's
 * returnMessage.
 */
package com.ixtazo.twpublishing.api.parser;

import android.content.Context;
import android.provider.Settings;
import android.util.Log;

import com.google.gson.Gson;
import com.ixtazo.twpublishing.api.TWApiClient;
import com.ixtazo.twpublishing.api.TWApiException;
import com.ixtazo.twpublishing.api.model.TWNewsstandInfoObject;
import com.ixtazo.twpublishing.utils.TWPreferencesHelper;
import com.ixtazo.twpublishing.utils.TWUtils;

import org.json.JSONException;

public class TWNewsstandInfoParser {

    /**
     * Log TAG
     */
    private static final String TAG = "TWNewsstandInfoParser";


    //Members
    private final Context mContext;


    // Constructor
    public TWNewsstandInfoParser(final Context context) {
        super();
        mContext = context;
    }

    /**
     * Downloads GetNewsStandInfo
     *
     * @return the parsed newsstand info, or null if nothing was received
     */
    public TWNewsstandInfoObject downloadContentpackageList(String newsstandKey) throws TWApiException {

        TWUtils.log(mContext,"start newsstandifo download()",TWNewsstandInfoObject.class,"downloadContentpackageList");

        try {

            int intvalue = TWPreferencesHelper.getIntvalue(mContext.getApplicationContext(), "UD_USER_ID");
            String deviceId = TWUtils.deviceIdentifier(mContext);
            String androidId = Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);
            // The path order is key/deviceId/userId/androidId, and each value is inserted without
            // encoding.
            String url = TWApiClient.getApiUrl(mContext) + "NewsStand/GetNewsStandInfo/" + newsstandKey + "/" + deviceId + "/" + intvalue + "/" + androidId;
            final TWApiClient httpClient = new TWApiClient(mContext);
            final String jsonString = httpClient.execute(url, String.class);
            return contentpackageListFinished(jsonString);
        } catch (JSONException e1) {
            e1.printStackTrace();
        }

        return null;
    }

    /**
     * A null string is logged and returns null. A non-null string either yields a response whose
     * returnCode is "ok" or throws.
     */
    public TWNewsstandInfoObject contentpackageListFinished(final String jsonString) throws TWApiException, JSONException {
        TWUtils.log(mContext,"NewsstandInfo Download Finished",TWNewsstandInfoParser.class, "downloadNewsstandInfoFinished");

        TWNewsstandInfoObject response = null;
        if (jsonString != null) {

            TWUtils.log(mContext,"NewsstandInfo Download Finished",TWNewsstandInfoParser.class, "response: " + jsonString);

            Gson gson = new Gson();
            // Gson returns null for an empty body, and a missing returnCode is left null, so
            // either is reported as an error before the calls below.
            response = gson.fromJson(jsonString, TWNewsstandInfoObject.class);
            if (response == null || response.returnCode == null) {
                throw new TWApiException(response == null ? "Empty newsstand info response" : response.returnMessage);
            }

            Log.d(TAG, "ReturnCode: " + response.returnCode);
            Log.d(TAG, "ReturnCode isOK?: " + response.returnCode.equalsIgnoreCase("ok"));


            // For example, returnCode "OK" passes, while "error" throws with returnMessage as the
            // text.
            if (!response.returnCode.equalsIgnoreCase("ok")) {
                throw new TWApiException(response.returnMessage);
            }

        } else {
            TWUtils.log(mContext,"NewsstandInfo response is null",TWNewsstandInfoParser.class,"contentpackageListFinished");
        }

        return response;
    }

}
