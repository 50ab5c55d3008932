/*
 * Fetches the WebappNextgenShareUrl profile value from the data service and saves it through
 * NextgenShareUrl. Nothing is returned to the caller. The request runs asynchronously through
 * TWApiClient.executeAsync. Every failure, whether while building the URL, during the request or
 * while parsing, is dropped without notice.
 */
package com.ixtazo.twpublishing.api;

import android.content.Context;

import com.ixtazo.twpublishing.model.NextgenShareUrl;

import org.json.JSONArray;

/**
 * Download the nextgen share url
 */
public class TWNextgenShareUrlHelper {

    /**
     * The Constant TAG.
     */
    private static final String TAG = TWNextgenShareUrlHelper.class.getSimpleName();

    /**
     * The helper context.
     */
    private final Context mContext;

    /**
     * Instantiates a new share url helper.
     *
     * @param context the context
     */
    public TWNextgenShareUrlHelper(final Context context) {
        super();
        mContext = context;
    }

    public void getShareUrl() {
        try {
            String url = TWApiClient.getApiUrl(mContext) + "Data/DataService.svc/GetProfileValues/WebappNextgenShareUrl";

            //Prepare RecurrentQueryListener
            RecurrentAndroidQuery.RecurrentQueryListener recurrentQueryListener =
                    new RecurrentAndroidQuery.RecurrentQueryListener<JSONArray>() {

                        @Override
                        public void onQuerySuccess(JSONArray response) {

                            try {
                                // Only the first object of the JSON array is used. An empty array
                                // throws here and is caught below, so nothing is stored.
                                NextgenShareUrl.create(response.getJSONObject(0).toString()).store(mContext);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        // A failed request stores nothing and tells no one.
                        @Override
                        public void onQueryFailure() {

                        }
                    };
            //Call API
            TWApiClient apiClient = new TWApiClient(mContext);
            // Returns at once; the listener runs when the response arrives.
            apiClient.executeAsync(url, JSONArray.class, recurrentQueryListener);

        } catch (TWApiException e) {
            //silently fail
        }
    }
}
