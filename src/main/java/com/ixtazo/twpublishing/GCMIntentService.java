/*
 * Receives callbacks from the GCM client library. Only registration does real work; the message,
 * error and unregistration callbacks just log. When GCM issues a registration ID, the token is
 * first saved through TWStatusReporter. It is then POSTed with the user and device details to the
 * backend's device-token endpoint. A successful reply triggers a refresh of the user profiles.
 */
package com.ixtazo.twpublishing;

import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.util.Log;

import com.google.android.gcm.GCMBaseIntentService;
import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.ixtazo.twpublishing.api.RecurrentAndroidQuery;
import com.ixtazo.twpublishing.api.TWApiClient;
import com.ixtazo.twpublishing.api.TWStatusReporter;
import com.ixtazo.twpublishing.api.TWUserValidationHelper;
import com.ixtazo.twpublishing.utils.TWPreferencesHelper;
import com.ixtazo.twpublishing.utils.TWUtils;

import org.json.JSONObject;

public class GCMIntentService extends GCMBaseIntentService {

    @Override
    protected void onMessage(Context context, Intent intent) {
        Log.d("GCMBaseIntentService", "onMessage");
    }

    @Override
    protected void onError(Context context, String s) {
        Log.d("GCMBaseIntentService", "onError");
    }

    @Override
    protected void onRegistered(Context context, String s) {
        Log.d("GCMBaseIntentService", "onRegistered");

        // The token is saved locally before the network call, so it is kept even when the POST
        // fails.
        TWStatusReporter.setDeviceToken(context, s);

        registerDeviceTokenPost(context, s);
    }

    @Override
    protected void onUnregistered(Context context, String s) {
        Log.d("GCMBaseIntentService", "onUnregistered");
    }

    @Override
    protected boolean onRecoverableError(Context context, String s) {
        Log.d("GCMBaseIntentService", "onRecoverableError");
        // Returning false tells the GCM base service not to retry after this error.
        return false;
    }

    /**
     * Collects the ANDROID_ID, the stored UD_USER_ID and the newsstand setting, and sends them
     * with the registration ID as JSON. The call is asynchronous, so this returns before the
     * server answers.
     */
    private void registerDeviceTokenPost(final Context context, String registrationId) {
        String androidKey = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // Fixed to GCM, because this service only ever runs for GCM registrations.
        String pushType = "GCM";

        boolean allowNewsstandNotifications = TWUtils.isNewsstandEnabled(context);

        int userId = TWPreferencesHelper.getIntvalue(context, "UD_USER_ID");

        final RegisterDeviceTokenRequest request = new RegisterDeviceTokenRequest();
        request.userId = userId;
        request.deviceToken = registrationId;
        request.deviceReference = androidKey;
        request.allowNewsStandNotifications = allowNewsstandNotifications;
        // Text notifications are always requested as allowed.
        request.allowTextNotifications = true;
        request.pushType = pushType;

        String apiUrl = TWApiClient.getApiUrl(context) + "Newsstand/Newsstandservice.svc/Register_DeviceToken";
        try {
            RecurrentAndroidQuery.RecurrentQueryListener listener = new RecurrentAndroidQuery.RecurrentQueryListener<JSONObject>() {

                @Override
                public void onQuerySuccess(JSONObject callResult) {
                    // request User Validation Helper
                    TWUserValidationHelper userValidationHelper = new TWUserValidationHelper(context);
                    // The profile refresh runs only on success. A failure just writes a debug log
                    // line.
                    userValidationHelper.updateUserProfiles();
                }

                @Override
                public void onQueryFailure() {
                    Log.d("GCMBaseIntentService", "registerDeviceToken failure");
                }
            };
            Gson gson = new Gson();

            TWApiClient apiClient = new TWApiClient(context);
            // The catch covers only exceptions thrown while building or starting the request, not
            // server failures, which go to onQueryFailure.
            apiClient.executeAsyncPost(apiUrl, gson.toJson(request), listener);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Gson serializes these fields under the PascalCase names given by SerializedName, which are
     * the names the endpoint receives.
     */
    public class RegisterDeviceTokenRequest {
        @SerializedName("UserId")
        public int userId;

        @SerializedName("DeviceToken")
        public String deviceToken;

        @SerializedName("DeviceReference")
        public String deviceReference;

        @SerializedName("AllowNewsStandNotifications")
        public boolean allowNewsStandNotifications;

        @SerializedName("AllowTextNotifications")
        public boolean allowTextNotifications;

        @SerializedName("PushType")
        public String pushType;
    }
}
