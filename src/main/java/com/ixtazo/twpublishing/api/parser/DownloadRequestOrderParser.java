/*
 * Sends an order request for a purchase to the session service and reports whether the server
 * accepted it. The POST body starts from the client's default JSON object and adds the payment
 * method, purchase data and a fixed "GOOGLE" subscription type. On a success status, the returned
 * OrderID is saved to preferences and copied onto the matching local content package, if there is
 * one. Then a boolean is derived from the response.
 */
package com.ixtazo.twpublishing.api.parser;

import android.content.Context;
import android.util.Log;

import com.ixtazo.twpublishing.api.TWApiClient;
import com.ixtazo.twpublishing.api.TWApiException;
import com.ixtazo.twpublishing.dao.ContentPackage;
import com.ixtazo.twpublishing.helper.ContentPackageHelper;
import com.ixtazo.twpublishing.utils.TWPreferencesHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class DownloadRequestOrderParser {


    private static final String TAG = "DownloadRequestOrderParser";

    // Members

    private final Context mContext;


    // Constructor

    public DownloadRequestOrderParser(final Context context) {
        super();
        mContext = context;
    }

    /**
     * Returns whether the order is good. For "InAppRestoreSubscription" that means a nonzero
     * OrderID; otherwise it is the server's Authorized flag. A failed status or a JSON error
     * throws TWApiException.
     */
    public boolean requestOrderForInAppPurchase(int productID, String purchaseData, String paymentMethod) throws TWApiException {

        final TWApiClient httpClient = new TWApiClient(mContext);

        try {
            final JSONObject jsonPostObject = httpClient.getDefaultJsonPostObject();

            jsonPostObject.put("PaymentMethod", paymentMethod);
            // ContentPackageId is sent only for "InApp" payments with a nonzero product. For
            // example, productID 0 or method "InAppRestoreSubscription" omits it. paymentMethod
            // must not be null, or this line throws NullPointerException.
            if (productID != 0 && paymentMethod.equals("InApp")) {
                jsonPostObject.put("ContentPackageId", String.valueOf(productID));
            }

            jsonPostObject.put("PaymentReference", purchaseData);
            jsonPostObject.put("SubscriptionType", "GOOGLE");

            Log.e(TAG, "jsonPostObject " + jsonPostObject);
            final JSONObject jsonResult = httpClient.execute(TWApiClient.getApiUrl(mContext), "Session/SessionService.svc/json/Request_Order", jsonPostObject);
            if (jsonResult != null && jsonResult instanceof JSONObject) {
                Log.e(TAG, "jsonResult " + jsonResult);
                // Both "success" and "succes" count as success, ignoring case.
                if (!jsonResult.getString("Status").equalsIgnoreCase("success") &&
                        !jsonResult.getString("Status").equalsIgnoreCase("succes")) {
                    throw new TWApiException(jsonResult.getString("StatusMessage"));
                } else {
                    ContentPackage contentPackage = ContentPackageHelper.contentPackageForContentPackageId(productID, mContext);
                    final int orderId = jsonResult.getInt("OrderID");

                    // The order is saved before the Authorized check, so it is stored even when
                    // the result is false.
                    TWPreferencesHelper.setOrderPrefs(mContext, productID, orderId, purchaseData);

                    if (contentPackage!= null) {
                        if (contentPackage.getPaymentMethod() != paymentMethod) {
                            contentPackage.setPaymentMethod(paymentMethod);
                        }

                        if (contentPackage.getOrderId() != jsonResult.getInt("OrderID")){
                            contentPackage.setOrderId(jsonResult.getInt("OrderID"));
                        }
                    }

                    if("InAppRestoreSubscription".equals(paymentMethod)){
                        return orderId != 0;
                    } else {
                        final boolean authorised = jsonResult.getBoolean("Authorized");
                        return (authorised);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            throw new TWApiException(e.getMessage());
        }

        // Reached only when execute returned null.
        throw new TWApiException("RequestOrder failed");
    }
}
