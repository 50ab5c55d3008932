/*
 * Fetches two server profile-value lists, Regio and AdditionalDownloadTokens, and turns every
 * parseable Description/Value object in each JSON array into a TWRegio. Both methods build the URL
 * from TWApiClient.getApiUrl and return at once. They hand an anonymous listener to
 * TWApiClient.executeAsync, and the results arrive later through the onRegioHelperListener given
 * to setOnRegioHelperListener. The token download also passes each entry's download token to
 * preferences before notifying. Errors from building the URL or from the query only show an
 * api_exception toast.
 */
package com.ixtazo.twpublishing.api;

import android.content.Context;

import com.ixtazo.twpublishing.R;
import com.ixtazo.twpublishing.api.model.TWRegio;
import com.ixtazo.twpublishing.utils.TWPreferencesHelper;
import com.ixtazo.twpublishing.utils.TWToastUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * TWRegioHelper is used to download the regio and additional download token profile values.
 */
public class TWRegioHelper {
    private static final String TAG = "TWRegioHelper";

    private final Context mContext;
    /**
     * Set after construction. downloadRegios calls it without a null check, so it must be set
     * before a Regio query succeeds; downloadSpecials skips the callback when it is null.
     */
    private onRegioHelperListener listener;

    public TWRegioHelper(Context context) {
        this.mContext = context;
    }

    public void setOnRegioHelperListener(onRegioHelperListener listener) {
        this.listener = listener;
    }

    public void downloadRegios() {
        try {

            // getApiUrl can throw TWApiException, which is caught below, and then no query is
            // started.
            String apiUrl = TWApiClient.getApiUrl(mContext);
            String apiUrlForRegio = apiUrl + "Data/DataService.svc/GetProfileValues/Regio";

            RecurrentAndroidQuery.RecurrentQueryListener  queryListener = new RecurrentAndroidQuery.RecurrentQueryListener<JSONArray>() {
                @Override
                public void onQuerySuccess(JSONArray response) {
                    List<TWRegio> regios = new ArrayList<TWRegio>();

                    // An entry that fails to parse is skipped and the loop goes on. For example, 3
                    // objects where the second lacks "Value" give a list of 2. An empty array
                    // gives an empty list, which is still passed to onCompleted.
                    for (int i = 0; i < response.length(); i++) {
                        try {
                            JSONObject rootObject = response.getJSONObject(i);
                            String description = rootObject.getString("Description");
                            String value = rootObject.getString("Value");
                            TWRegio regio = new TWRegio(description, value);
                            regio.formatName();
                            regios.add(regio);
                        } catch (JSONException e1) {
                            e1.printStackTrace();
                        }
                    }
                    listener.onCompleted(regios);
                    
                }

                @Override
                public void onQueryFailure() {
                	// Query failure is shown to the user as a toast; the listener is not called.
                	TWToastUtil.showTWToast(mContext, mContext.getResources().getString(R.string.api_exception));
                }
            };

            new TWApiClient(mContext).executeAsync(apiUrlForRegio, JSONArray.class, queryListener);
        } catch (TWApiException e) {
        	TWToastUtil.showTWToast(mContext, mContext.getResources().getString(R.string.api_exception));
        }
    }
    
    /**
     * Parses exactly like downloadRegios, then saves the tokens before calling the optional
     * listener.
     */
    public void downloadSpecials() {
        try {

            String apiUrl = TWApiClient.getApiUrl(mContext);
            String apiUrlForSpecialToken = apiUrl + "Data/DataService.svc/GetProfileValues/AdditionalDownloadTokens";

            RecurrentAndroidQuery.RecurrentQueryListener  queryListener = new RecurrentAndroidQuery.RecurrentQueryListener<JSONArray>() {
                @Override
                public void onQuerySuccess(JSONArray response) {
                    List<TWRegio> regios = new ArrayList<TWRegio>();

                    for (int i = 0; i < response.length(); i++) {
                        try {
                            JSONObject rootObject = response.getJSONObject(i);
                            String description = rootObject.getString("Description");
                            String value = rootObject.getString("Value");
                            TWRegio regio = new TWRegio(description, value);
                            regio.formatName();
                            regios.add(regio);
                        } catch (JSONException e1) {
                            e1.printStackTrace();
                        }
                    }
                    // Tokens are collected in the same order as the parsed entries, so a skipped
                    // entry adds no token.
                    ArrayList<String> downloadTokens = new ArrayList<String>();
                    for (TWRegio twRegio : regios) {
						downloadTokens.add(twRegio.getDownloadToken());
					}
                    // The save is called before onCompleted, so the listener runs after the tokens
                    // have been handed to preferences.
                    TWPreferencesHelper.saveAdditionalDownloadTokens(mContext, downloadTokens);
                    if (listener != null) {
                        listener.onCompleted(regios);
                    }
                    
                }

                @Override
                public void onQueryFailure() {
                	TWToastUtil.showTWToast(mContext, mContext.getResources().getString(R.string.api_exception));
                }
            };

            new TWApiClient(mContext).executeAsync(apiUrlForSpecialToken, JSONArray.class, queryListener);
        } catch (TWApiException e) {
        	TWToastUtil.showTWToast(mContext, mContext.getResources().getString(R.string.api_exception));
        }
    }

    /**
     * Listener contract for both downloads; this helper's code calls only onCompleted.
     */
    public static abstract class onRegioHelperListener {
        public abstract void onCompleted(List<TWRegio> regios);
        public abstract void onApiException(TWApiException apiException);
    }
}
