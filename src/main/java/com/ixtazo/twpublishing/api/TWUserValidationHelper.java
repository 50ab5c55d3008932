/*
 * Builds JSON profile payloads from stored preferences and posts them asynchronously to the
 * session service's StoreUserProfiles endpoint through TWApiClient. Both update methods send
 * {"UserId":…, "UserProfiles":[{"Value":…, "Key":…}]}. The region update carries a single Regio
 * entry, and the general update carries three notification permission flags taken from settings.
 * The reply goes to updateProfilesJsonCallback, which is named as a string in both executeAsync
 * calls, so its name and parameters must match. Errors are printed and swallowed, so a failed
 * request never reaches the listener.
 */
package com.ixtazo.twpublishing.api;

import android.content.Context;
import android.util.Log;

import com.androidquery.callback.AjaxStatus;
import com.ixtazo.twpublishing.api.model.TWRegio;
import com.ixtazo.twpublishing.utils.TWPreferencesHelper;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TWUserValidationHelper {

    private static final String TAG = "TWUserValidationHelper";

    private final Context mContext;

    public abstract static class onUserValidationHelperListener {
        public abstract void onCompleted();

        public abstract void onApiException(TWApiException e);
    }

    private onUserValidationHelperListener listener;

    public TWUserValidationHelper(Context context) {
        mContext = context;
    }

    public void setOnUserValidationHelperListener(onUserValidationHelperListener listener){
        this.listener = listener;
    }

    /**
     * Stores the region's download token under the "Regio" key for the stored user.
     */
    public void updateUserProfileWithRegio(TWRegio regio){

        try {
            // A stored user id of 0 skips the request entirely, so no callback and no onCompleted
            // follow.
            if(TWPreferencesHelper.getIntvalue(mContext, "UD_USER_ID") != 0){

                JSONObject json = new JSONObject();
                json.put("UserId", TWPreferencesHelper.getIntvalue(mContext, "UD_USER_ID"));

                JSONArray userProfiles = new JSONArray();

                JSONObject userRegionProfileValue = new JSONObject();
                userRegionProfileValue.put("Value", regio.getDownloadToken());
                userRegionProfileValue.put("Key", "Regio");

                userProfiles.put(userRegionProfileValue);

                json.put("UserProfiles", userProfiles);

                Log.e(TAG, "json " + json);

                String url = TWApiClient.getApiUrl(mContext) + "Session/SessionService.svc/json/StoreUserProfiles";
                // The JSON body is encoded as UTF-8; this constructor declares
                // UnsupportedEncodingException, which is why that catch exists.
                StringEntity se = new StringEntity(json.toString(), "UTF-8");

                Map<String, Object> params = new HashMap<>();
                // "%entity" is the AQuery parameter key for a raw request body, so the JSON is
                // posted as the body and not as form fields.
                params.put("%entity", se);

                TWApiClient apiClient = new TWApiClient(mContext);
                apiClient.executeAsync(url, JSONObject.class, "application/json", this, "updateProfilesJsonCallback", params, null);

            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (TWApiException e) {
            e.printStackTrace();
        }

    }

    /**
     * Sends the three notification flags. Unlike updateUserProfileWithRegio, it does not check for
     * a user id of 0 and posts whatever id is stored.
     */
    public void updateUserProfiles() {
        try {

            JSONObject json = new JSONObject();
            json.put("UserId", TWPreferencesHelper.getIntvalue(mContext, "UD_USER_ID"));

            JSONArray userProfiles = new JSONArray();

            JSONObject newsNotificationsProfileValue = new JSONObject();
            // Each Value is the boolean setting: news_alert maps to AllowPublisherMessages,
            // marketing_alert to AllowMarketingMessages, and service_alert to
            // AllowServiceMessages.
            newsNotificationsProfileValue.put("Value", TWPreferencesHelper.getSettingsBooleanValue(mContext, "news_alert"));
            newsNotificationsProfileValue.put("Key", "AllowPublisherMessages");

            userProfiles.put(newsNotificationsProfileValue);

            JSONObject marketingNotificationsProfileValue = new JSONObject();
            marketingNotificationsProfileValue.put("Value", TWPreferencesHelper.getSettingsBooleanValue(mContext, "marketing_alert"));
            marketingNotificationsProfileValue.put("Key", "AllowMarketingMessages");

            userProfiles.put(marketingNotificationsProfileValue);

            JSONObject serviceNotificationsProfileValue = new JSONObject();
            serviceNotificationsProfileValue.put("Value", TWPreferencesHelper.getSettingsBooleanValue(mContext, "service_alert"));
            serviceNotificationsProfileValue.put("Key", "AllowServiceMessages");

            userProfiles.put(serviceNotificationsProfileValue);

            json.put("UserProfiles", userProfiles);


            String url = TWApiClient.getApiUrl(mContext) + "Session/SessionService.svc/json/StoreUserProfiles";
            Log.d(TAG, "USER PROFILE " + json.toString());
            StringEntity se = new StringEntity(json.toString(), "UTF-8");

            Map<String, Object> params = new HashMap<>();
            params.put("%entity", se);

            // Failures of the request itself are ignored silently
            try {
                TWApiClient apiClient = new TWApiClient(mContext);
                apiClient.executeAsync(url, JSONObject.class, "application/json", this, "updateProfilesJsonCallback", params, null);
            } catch (Exception e) {
            }

        } catch (JSONException e1) {
            e1.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Receives the asynchronous reply. AQuery passes a null json when the request fails, so the
     * listener hears only about replies with a body; status is not inspected.
     */
    public void updateProfilesJsonCallback(String url, JSONObject json, AjaxStatus status)
    {

        Log.d(TAG, "json " + json);

        if (json != null && this.listener != null) {
            listener.onCompleted();
        }

    }
}
