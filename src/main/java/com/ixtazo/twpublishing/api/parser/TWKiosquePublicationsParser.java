/*
 * Downloads the publications for a kiosque key as a JSON string and maps it with Gson onto
 * TWKiosquePublicationsRemoteObject.
 */
package com.ixtazo.twpublishing.api.parser;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.ixtazo.twpublishing.api.TWApiClient;
import com.ixtazo.twpublishing.api.TWApiException;
import com.ixtazo.twpublishing.api.model.TWKiosquePublicationsRemoteObject;

import org.json.JSONException;

public class TWKiosquePublicationsParser {

    /**
     * Log TAG
     */
    private static final String TAG = "TWKiosquePublicationsParser";


    //Members
    private final Context mContext;


    // Constructor
    public TWKiosquePublicationsParser(final Context context) {
        super();
        mContext = context;
    }

    /**
     * Downloads and parses the kiosque publications for the given key.
     *
     * @return the parsed publications, or null if nothing was received
     */
    public TWKiosquePublicationsRemoteObject downloadContentpackageList(String kiosqueKey) throws TWApiException {

        try {

            // The key goes into the path, and "?format=json" requests a JSON body.
            String url = TWApiClient.getApiUrl(mContext) + "api/data/KiosquePublications/" + kiosqueKey + "?format=json";

            final TWApiClient httpClient = new TWApiClient(mContext);
            final String jsonString = httpClient.execute(url, String.class);
            return contentpackageListFinished(jsonString);
        } catch (JSONException e1) {
            e1.printStackTrace();
        }

        return null;
    }

    /**
     * A null string returns null without parsing. Any Gson failure is logged and rethrown as
     * TWApiException with the same message.
     */
    public TWKiosquePublicationsRemoteObject contentpackageListFinished(final String jsonString) throws TWApiException, JSONException {
        TWKiosquePublicationsRemoteObject response = null;
        if (jsonString != null) {
            Gson gson = new Gson();
            try {
                response = gson.fromJson(jsonString, TWKiosquePublicationsRemoteObject.class);
            } catch (Exception e) {
                Log.e(TAG, "kiosque parsing error: " + e.getMessage());
                throw new TWApiException(e.getMessage());
            }
        }

        return response;
    }
}
