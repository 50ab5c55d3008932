/*
 * Asks the session service for permission to download one content package. The request body
 * depends on the payment method (Free, Subscription or InApp). The reply is checked for success,
 * and a "refused" DownloadStatus logs the user out. The payment method and order id are then
 * copied onto the local content package, statistics requests are sent, and the free-download event
 * is posted. The download and order values are written to preferences last, so they are only saved
 * after every check passed. Both public methods funnel into the private authorize.
 */
package com.ixtazo.twpublishing.api.parser;

import android.content.Context;
import android.util.Log;

import com.ixtazo.twpublishing.api.TWApiClient;
import com.ixtazo.twpublishing.api.TWApiException;
import com.ixtazo.twpublishing.api.TWAppManager;
import com.ixtazo.twpublishing.api.TWLoginHelper;
import com.ixtazo.twpublishing.api.model.SupportedNumeo;
import com.ixtazo.twpublishing.dao.ContentPackage;
import com.ixtazo.twpublishing.event.FreeDownloadEvent;
import com.ixtazo.twpublishing.helper.ContentPackageHelper;
import com.ixtazo.twpublishing.utils.TWPreferencesHelper;
import com.ixtazo.twpublishing.utils.TWUtils;

import de.greenrobot.event.EventBus;

import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class in charge to parse the result from the Request_Download API
 */
public class DownloadAuthorizerParser {

    private static final String TAG = "DownloadAuthorizerParser";

    private final Context mContext;

    public DownloadAuthorizerParser(Context context) {
        this.mContext = context;
    }

    /**
     * Used for payments that need no store references; both references are passed as null.
     */
    public boolean authorize(int cpid, String paymentMethod) throws TWApiException {
        return authorize(cpid, paymentMethod, null, null);
    }

    public boolean authorizeForInAppPurchase(int cpid, String paymentMethod, String paymentReference, String signature) throws TWApiException {
        return authorize(cpid, paymentMethod, paymentReference, signature);
    }


    /**
     * Returns false only when the context is null or the service returns null. A failure status, a
     * refusal, or malformed JSON all throw TWApiException.
     */
    private boolean authorize(int cpid, String paymentMethod, String paymentReference, String paymentConfirmationReference) throws TWApiException {
        if (null == mContext) {
            return false;
        }
        TWApiClient twApiClient = new TWApiClient(mContext);
        try {
            JSONObject jsonPostObject = twApiClient.getDefaultJsonPostObject();
            // May be null when no package is stored for cpid. The format and price steps further
            // down read it without a null check, so cpid must resolve to a stored package by then.
            ContentPackage contentPackage = ContentPackageHelper.contentPackageForContentPackageId(cpid, mContext);

            // "Free" and "Subscription" are matched case-sensitively while "InApp" ignores case;
            // any other method adds no extra keys.
            if (paymentMethod.equals("Free")) {
                jsonPostObject.put("OrderId", "0");
            } else if (paymentMethod.equals("Subscription")) {
                jsonPostObject.put("SubscriptionId", TWLoginHelper.getSubscriptionID(mContext));
            } else if (paymentMethod.equalsIgnoreCase("InApp")) {

                if (paymentReference != null) {
                    jsonPostObject.put("PaymentReference", paymentReference);
                }
                if (paymentConfirmationReference != null) {
                    jsonPostObject.put("PaymentConfirmationReference", paymentConfirmationReference);
                }
                // An order id of 0 is treated as "no order yet" and is not sent.
                if (contentPackage != null && contentPackage.getOrderId() != 0) {
                    jsonPostObject.put("OrderId", contentPackage.getOrderId());
                }
                // subscription type for the play store
                jsonPostObject.put("SubscriptionType", "GOOGLE");
            }
            // the content package's own payment method takes precedence over the given one
            if (contentPackage != null && contentPackage.getPaymentMethod() != null) {
                // The server therefore sees the package's stored method when one exists, even if a
                // different paymentMethod was passed in.
                jsonPostObject.put("PaymentMethod", contentPackage.getPaymentMethod());
            } else {
                jsonPostObject.put("PaymentMethod", paymentMethod);
            }

            // The id is sent as a string here, although OrderId in the Free branch is also a
            // string and in the InApp branch a number.
            jsonPostObject.put("ContentPackageId", String.valueOf(cpid));

            Log.e(TAG, "jsonPostObject " + jsonPostObject);

            JSONObject jsonResult = twApiClient.execute(TWApiClient.getApiUrl(mContext), "Session/SessionService.svc/json/Request_Download", jsonPostObject);
            Log.d(TAG, "jsonResult " + jsonResult);

            if (null == jsonResult || !(jsonResult instanceof JSONObject)) {
                return false;
            }
            // Both "success" and "succes" pass, in any letter case. Any other status throws with
            // StatusMessage and the optional CustomStatusMessage, and a missing Status key becomes
            // a TWApiException through the catch below.
            if (jsonResult.getString("Status").equalsIgnoreCase("success") ||
                    jsonResult.getString("Status").equalsIgnoreCase("succes")) {
            } else {
                throw new TWApiException(jsonResult.getString("StatusMessage"),
                        jsonResult.has("CustomStatusMessage") ? jsonResult.getString("CustomStatusMessage") : null);
            }

            String downloadStatus = jsonResult.getString("DownloadStatus");

            //if status is refused => the user is logged out
            if (downloadStatus.equalsIgnoreCase("refused")) {
                TWLoginHelper.logoutUser(mContext);
                // Throwing here means none of the package updates, statistics or preferences below
                // run for a refused download.
                throw new TWApiException("download refused");
            }

            //update the payment method and order id on the content package
            if (contentPackage != null) {
                // These changes are made on the in-memory object only; nothing in this method
                // writes it back to the DAO.
                if(contentPackage.getPaymentMethod() != paymentMethod) {
                    contentPackage.setPaymentMethod(paymentMethod);
                }
                if(contentPackage.getOrderId() != jsonResult.getInt("OrderID")) {
                    contentPackage.setOrderId(jsonResult.getInt("OrderID"));
                }
            }

            SupportedNumeo.Type statsType = null;
            // Send VIM numeo stats
            String numeoType = contentPackage.getContentPackageFormat();
            // Extra formats and any unlisted format leave statsType null, which skips the
            // statistics request below.
            if ("Extra".equals(numeoType) || "ExtraSubscription".equals(numeoType) || "ExtraFree".equals(numeoType)) {
                statsType = null;
            } else if ("Daily".equals(numeoType)) {
                statsType = SupportedNumeo.Type.DAILY;
            } else if ("Weekend".equals(numeoType)) {
                statsType = SupportedNumeo.Type.WEEKEND;
            } else if ("Sunday".equals(numeoType)) {
                statsType = SupportedNumeo.Type.SUNDAY;
            }

            boolean isLoggedIn = TWLoginHelper.isLoggedIn(mContext);
            // check if there is some free downloads
            int numberOfFreeDownloads = TWPreferencesHelper.getIntvalue(mContext, "UD_NUMBER_FREE_DOWNLOADS");

            int numberOfCredits = TWPreferencesHelper.getIntvalue(mContext, "UD_NUMBER_CREDITS");
            String contentPackagePrice = contentPackage.getContentPackagePrice();
            if (contentPackagePrice == null || contentPackagePrice.equals("")) {
                contentPackagePrice = "0";
            }
            // A null or empty price counts as 0. A non-numeric price throws NumberFormatException,
            // which the JSONException catch does not handle.
            boolean hasZeroPrice = Float.parseFloat(contentPackagePrice) == 0;

            // For example, a logged-out user with 2 free downloads and 1 credit requesting a
            // package priced "2.50" gets an event carrying 3. A price of "0" posts nothing.
            if (!isLoggedIn && (numberOfFreeDownloads + numberOfCredits) > 0 && !hasZeroPrice) {
                EventBus.getDefault().post(new FreeDownloadEvent(numberOfFreeDownloads + numberOfCredits));
            }

            if (statsType != null) {
                SupportedNumeo supportedNumeo = SupportedNumeo.getLocalSupportedNumeo(mContext);
                // The publication date's toString form is URL-encoded with the platform's default
                // charset before it is put into the statistics URL.
                String numeoURLWithoutToken = supportedNumeo.getUrl(statsType, URLEncoder.encode(contentPackage.getContentPackagePublicationDate().toString()));
                supportedNumeo.sendRequest(numeoURLWithoutToken);

            }

            // This tracking depends only on the app setting, not on statsType, so it can run for
            // Extra formats too.
            if (TWAppManager.isCustomNumeo(mContext)) {
                SupportedNumeo supportedNumeo = SupportedNumeo.getLocalSupportedNumeo(mContext);
                supportedNumeo.trackVIMNumeo(mContext, contentPackage, TWPreferencesHelper.getDownloadToken(mContext), TWUtils.isTablet(mContext));
            }

            String downloadServer = jsonResult.getString("DownloadServer");
            int ordeId = jsonResult.getInt("OrderID");
            int downloadId = jsonResult.getInt("DownloadID");
            TWPreferencesHelper.setDownloadPrefs(mContext, downloadId, ordeId, downloadStatus, downloadServer);
            // Saves the paymentMethod argument, which can differ from the package's stored method
            // that was actually sent to the server.
            TWPreferencesHelper.setOrderPrefs(mContext, cpid, ordeId, paymentMethod);
            return true;
        } catch (JSONException e) {
            e.printStackTrace();
            // Missing keys or wrong value types in the reply reach the caller as TWApiException
            // carrying the JSON error message.
            throw new TWApiException(e.getMessage());
        }
    }
}
