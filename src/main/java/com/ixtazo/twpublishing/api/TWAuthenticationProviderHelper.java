/*
 * Fetches the list of authentication providers from the API server in the background, at most once
 * an hour per process, and stores it through TWLoginHelper. A single shared instance holds the
 * time of the last attempt. It builds a TWApiClient for each fetch, which also seeds the API URL
 * in preferences when it is missing.
 */
package com.ixtazo.twpublishing.api;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TWAuthenticationProviderHelper {

    /**
     * Created on first getInstance; the Context from that first call is kept for the process and
     * later contexts are ignored.
     */
    private static TWAuthenticationProviderHelper mInstance;
    
    private final Context mContext;

    private static final long INTERVAL = 1000 * 60 * 60; // 1 hour

    /**
     * Time of the last attempt in milliseconds; it starts at 0, so the first call always fetches.
     */
    private long timestamp;
    
    private static final String TAG = TWAuthenticationProviderHelper.class.getSimpleName();
    
    /**
     * Constructor
     * 
     * @param context
     */
    private TWAuthenticationProviderHelper(Context context) {
        mContext = context;
    }

    /**
     * Singleton 
     * 
     * @param context
     * @return
     */
    public static synchronized TWAuthenticationProviderHelper getInstance(Context context) {
        
        if (mInstance == null)
            mInstance = new TWAuthenticationProviderHelper(context);
        
        return mInstance;
    }
    
    /**
     * Get the available authentication providers from the server
     * Performed asynchronously, at most once per interval
     */
    public synchronized void getAuthenticationProviders() {

        // Within an hour of the last attempt the call returns without contacting the server.
        if ((System.currentTimeMillis() - timestamp) < INTERVAL) {
            // Fetched less than an interval ago
        } else {
            // Set before the request, so a failed or ignored fetch still blocks retries for an
            // hour.
            timestamp = System.currentTimeMillis();

            try {
                String url = TWApiClient.getApiUrl(mContext) + TWApiClient.Functions.AUTHENTICATE_PROVIDER;

                RecurrentAndroidQuery.RecurrentQueryListener<JSONArray> asyncListener = new RecurrentAndroidQuery.RecurrentQueryListener<JSONArray>() {

                    @Override
                    public void onQuerySuccess(JSONArray response) {

                        try {
                            if (response != null && response.length() > 0) {

                                try {
                                    // Only the first array element is read; any others are
                                    // ignored.
                                    JSONObject jsonObject = response.getJSONObject(0);

                                    String key = jsonObject.getString("Description");
                                    String value = jsonObject.getString("Value");

                                    // The value is stored only when the description is
                                    // "AuthenticationProviderList"; any other first entry leaves
                                    // stored providers as they were.
                                    if (key != null && key.equals("AuthenticationProviderList") && value != null) {
                                        TWLoginHelper.storeAuthenticationProviders(mContext, value);
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        } catch (Exception ee) {
                            ee.printStackTrace();
                        }
                    }

                    @Override
                    public void onQueryFailure() {
                        // Nothing to do
                    }
                };

                TWApiClient twApiClient = new TWApiClient(mContext);
                twApiClient.executeAsync(url, JSONArray.class, asyncListener);
            } catch (TWApiException e) {
                // Ignored
            }
        }
    }
    
}
