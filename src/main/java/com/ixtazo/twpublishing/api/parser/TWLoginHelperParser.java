/*
 * Validates subscriptions against the session service's Validate_Subscription endpoint and stores
 * the returned subscription data through TWLoginHelper. validateUser sends email and password, and
 * optionally a force-refresh flag and an authentication provider. On success it stores the user's
 * credentials and can log the login to analytics. validateInAppSubscription resends the stored
 * subscription id with type "GOOGLE" and stores in-app credentials. In both, a failed status with
 * message "E21" logs the user out before the exception is thrown.
 */
package com.ixtazo.twpublishing.api.parser;

import android.content.Context;
import android.util.Log;

import com.ixtazo.twpublishing.analytics.FirebaseManager;
import com.ixtazo.twpublishing.api.TWApiClient;
import com.ixtazo.twpublishing.api.TWApiException;
import com.ixtazo.twpublishing.api.TWAppManager;
import com.ixtazo.twpublishing.api.TWLoginHelper;
import com.ixtazo.twpublishing.utils.TWPreferencesHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class TWLoginHelperParser {

    /**
     * Log TAG
     */
    private static final String TAG = "TWLoginHelperParser";


    //Members
    private final Context mContext;


    // Constructor
    public TWLoginHelperParser(final Context context) {
        super();
        mContext = context;
    }

    /**
     * Returns true after the credentials are stored. A null response or a JSON error gives false,
     * and a failed status throws TWApiException.
     */
    public boolean validateUser(String email, String password, String authenticationProvider, boolean analytics, boolean forceRefresh) throws TWApiException {


        // Email and password are saved before the request, so they stay saved even if validation
        // fails.
        TWLoginHelper.storeUserEmailAndPassword(mContext, password, email);
        final TWApiClient httpClient = new TWApiClient(mContext);

        try {
            final JSONObject jsonPostObject = httpClient.getDefaultJsonPostObject();

            jsonPostObject.put("Email", email);
            jsonPostObject.put("Password", password);
            jsonPostObject.put("SubscriptionType", TWAppManager.getSubscriptionClientType(mContext));

            // ForceRefresh is sent only when the app enables it; otherwise the parameter is
            // ignored.
            if (TWAppManager.enableLoginForceFresh(mContext)) {
                jsonPostObject.put("ForceRefresh", forceRefresh);
            }
            Log.d(TAG, "ForceRefresh: " + forceRefresh);

            if (authenticationProvider != null)
                jsonPostObject.put("AuthenticationProvider", authenticationProvider);

            // Log a copy without the password
            final JSONObject loggedPostObject = new JSONObject(jsonPostObject.toString());
            loggedPostObject.put("Password", "***");
            Log.e(TAG, "jsonPostObject " + loggedPostObject);
            final JSONObject jsonResult = httpClient.execute(TWApiClient.getApiUrl(mContext), "Session/SessionService.svc/json/Validate_Subscription", jsonPostObject);
            Log.e(TAG, "jsonResult " + jsonResult);

            if (jsonResult != null && jsonResult instanceof JSONObject) {
                if (!jsonResult.getString("Status").equalsIgnoreCase("success") &&
                        !jsonResult.getString("Status").equalsIgnoreCase("succes")) {

                    //Logout only if specified error code
                    String statusMessage = jsonResult.getString("StatusMessage");
                    // Only "E21" triggers logout; other errors keep the session.
                    if(statusMessage.equalsIgnoreCase("E21")){
                        TWLoginHelper.logoutUser(mContext);
                    }

                    String customStatusMessage = null;
                    // With a CustomStatusMessage, the exception carries both messages; otherwise
                    // only StatusMessage.
                    if (jsonResult.has("CustomStatusMessage")) {
                        customStatusMessage = jsonResult.getString("CustomStatusMessage");

                        if (customStatusMessage != null) {
                            throw new TWApiException(jsonResult.getString("StatusMessage"), customStatusMessage);
                        }
                    }

                    throw new TWApiException(statusMessage);

                } else {
                    final int subscriptionId = jsonResult.getInt("SubscriptionID");
                    // JSON null names become Java null instead of a string.
                    final String subscriptionFirstName = jsonResult.isNull("SubscriptionFirstName") ? null : jsonResult.getString("SubscriptionFirstName");
                    final String subscriptionLastName = jsonResult.isNull("SubscriptionLastName") ? null : jsonResult.getString("SubscriptionLastName");
                    final String subscriptionType = jsonResult.getString("SubscriptionType");
                    final String subscriptionReference = jsonResult.getString("SubscriptionReference");
                    final String subscriptionUserReference = jsonResult.getString("SubscriptionUserReference");
                    String sType = subscriptionType;

                    boolean oneSubscriptionTypeAllAvailable = TWAppManager.oneSubscriptionTypeAllAvailable(mContext);

                    // When the app has one subscription type for all content, the stored type
                    // becomes "all", whatever the server returned.
                    if (oneSubscriptionTypeAllAvailable){
                        sType = "all";
                    }

                    String gtmTag = TWPreferencesHelper.getStringValue(mContext,"GtmTag");

                    // Analytics logging is up to the caller and does not affect storing the
                    // credentials.
                    if (analytics) {
                        FirebaseManager.getInstance().logLogin("Login", gtmTag, subscriptionReference);
                        FirebaseManager.getInstance().logTelUserInfo(subscriptionReference);
                    }

                    TWLoginHelper.storeUserCredentials(mContext, subscriptionId, subscriptionFirstName, subscriptionLastName, sType, authenticationProvider, subscriptionReference, subscriptionUserReference);

                    return true;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Same result rules as validateUser. It identifies the user by the stored subscription id
     * instead of email and password.
     */
    public boolean validateInAppSubscription() throws TWApiException {

        final TWApiClient httpClient = new TWApiClient(mContext);

        try {
            final JSONObject jsonPostObject = httpClient.getDefaultJsonPostObject();

            jsonPostObject.put("SubscriptionId", TWLoginHelper.getSubscriptionID(mContext));
            jsonPostObject.put("SubscriptionType", "GOOGLE");

            Log.e(TAG, "validateInAppSubscription!! jsonPostObject " + jsonPostObject);
            final JSONObject jsonResult = httpClient.execute(TWApiClient.getApiUrl(mContext), "Session/SessionService.svc/json/Validate_Subscription", jsonPostObject);
            Log.e(TAG, "validateInAppSubscription!! jsonResult " + jsonResult);

            if (jsonResult != null && jsonResult instanceof JSONObject) {
                if (!jsonResult.getString("Status").equalsIgnoreCase("success") &&
                        !jsonResult.getString("Status").equalsIgnoreCase("succes")) {

                    String statusMessage = jsonResult.getString("StatusMessage");

                    if (statusMessage != null && statusMessage.equalsIgnoreCase("E21")) {
                        TWLoginHelper.logoutUser(mContext);
                    }

                    // The message combines StatusMessage and Status, for example "E21 - error"
                    // after a logout.
                    throw new TWApiException(jsonResult.getString("StatusMessage") + " - " + jsonResult.getString("Status"));

                } else {

                    final int subscriptionId = jsonResult.getInt("SubscriptionID");
                    final String subscriptionType = jsonResult.getString("SubscriptionType");

                    TWLoginHelper.storeInAppSubscriptionCredentials(mContext, subscriptionId, subscriptionType);

                    return true;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return false;
    }
}
