/*
 * Asks the session service to register an in-app subscription and stores the resulting
 * subscription credentials locally. The POST body carries the payment method, purchase data,
 * confirmation reference, the order id kept in preferences and the type "GOOGLE".
 */
package com.ixtazo.twpublishing.api.parser;

import android.content.Context;
import android.util.Log;

import com.ixtazo.twpublishing.api.TWApiClient;
import com.ixtazo.twpublishing.api.TWApiException;
import com.ixtazo.twpublishing.api.TWLoginHelper;
import com.ixtazo.twpublishing.utils.TWPreferencesHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class TWInAppSubscriptionHelperParser {

    /**
     * Log TAG
     */
    private static final String TAG = "TWInAppSubscriptionHelperParser";


    //Members
    private final Context mContext;


    // Constructor
    public TWInAppSubscriptionHelperParser(final Context context) {
        super();
        mContext = context;
    }


    // Download InApp Subscription

    public boolean requestInAppSubscription(String paymentConfirmationReference, String purchaseData, String paymentMethod) throws TWApiException {
        final TWApiClient httpClient = new TWApiClient(mContext);

        try {

            final JSONObject jsonPostObject = httpClient.getDefaultJsonPostObject();

            jsonPostObject.put("PaymentMethod", paymentMethod);
            jsonPostObject.put("PaymentReference", purchaseData);
            jsonPostObject.put("PaymentConfirmationReference", paymentConfirmationReference);
            // The order id comes from preferences, so it reflects whatever order was last saved
            // there.
            jsonPostObject.put("OrderId", TWPreferencesHelper.getOrderId(mContext));

            jsonPostObject.put("SubscriptionType", "GOOGLE");

            Log.e(TAG, "jsonPostObject " + jsonPostObject);
            final JSONObject jsonResult = httpClient.execute(TWApiClient.getApiUrl(mContext), "Session/SessionService.svc/json/Request_Subscription", jsonPostObject);
            Log.e(TAG, "jsonResult " + jsonResult);

            if (jsonResult != null && jsonResult instanceof JSONObject) {
                // Both "success" and "succes" count as success, ignoring case.
                if (!jsonResult.getString("Status").equalsIgnoreCase("success") &&
                        !jsonResult.getString("Status").equalsIgnoreCase("succes")) {
                    throw new TWApiException(jsonResult.getString("StatusMessage") + " - " + jsonResult.getString("Status"));
                } else {
                    final int intvalue = jsonResult.getInt("SubscriptionID");
                    final String stringValue = jsonResult.getString("SubscriptionType");
                    if (intvalue != 0) {
                        TWLoginHelper.storeInAppSubscriptionCredentials(mContext, intvalue, stringValue);
                        return true;
                    } else {
                        return false;
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }
}
