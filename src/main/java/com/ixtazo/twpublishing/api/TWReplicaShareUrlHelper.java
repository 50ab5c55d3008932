/*
 * Fetches the WebappReplicaShareUrl profile value in the background and stores the first array
 * element, as JSON text, through ReplicaShareUrl.create(...).store. Nothing is returned or
 * signalled to the caller. Errors from URL building are ignored, and errors from parsing or
 * storing are only printed.
 */
package com.ixtazo.twpublishing.api;

import android.content.Context;

import com.ixtazo.twpublishing.model.ReplicaShareUrl;

import org.json.JSONArray;
import org.json.JSONObject;

public class TWReplicaShareUrlHelper {
    private static final String TAG = TWReplicaShareUrlHelper.class.getSimpleName();

    private final Context mContext;


    public TWReplicaShareUrlHelper(Context context) {
        this.mContext = context;
    }

    public void getShareUrl() {
        try {
            String apiUrl = TWApiClient.getApiUrl(mContext);

            String resourceUrlForReplicaShareUrl = apiUrl + "Data/DataService.svc/GetProfileValues/WebappReplicaShareUrl";

            RecurrentAndroidQuery.RecurrentQueryListener queryListener = new RecurrentAndroidQuery.RecurrentQueryListener<JSONArray>() {
                @Override
                public void onQuerySuccess(JSONArray response) {
                    try {
                        // Only element 0 is used. An empty array throws here and is caught below,
                        // so nothing is stored.
                        JSONObject rootObject = response.getJSONObject(0);

                        ReplicaShareUrl.create(rootObject.toString()).store(mContext);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // On failure, whatever share URL was stored before stays in place.
                @Override
                public void onQueryFailure() {

                }
            };

            new TWApiClient(mContext).executeAsync(resourceUrlForReplicaShareUrl, JSONArray.class, queryListener);
        } catch (TWApiException e) {
        }
    }
}
