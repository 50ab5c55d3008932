/*
 * Asks the server whether a content package may be downloaded under a payment method, running the
 * call on an AsyncTask and reporting to the listener. The plain entry point looks up the stored
 * package and picks the effective payment method from its price and its own method. The in-app
 * entry point logs a purchase event with the package's publication date and the region name, then
 * always sends PAYMENT_INAPP along with the product title and order id. Both feed
 * CheckRequestDownloadTask, which chooses the in-app or plain authorize call by payment method and
 * reports success only when that call returns true.
 */
package com.ixtazo.twpublishing.api;

import android.content.Context;
import android.os.AsyncTask;

import com.ixtazo.twpublishing.analytics.FirebaseManager;
import com.ixtazo.twpublishing.api.parser.DownloadAuthorizerParser;
import com.ixtazo.twpublishing.dao.ContentPackage;
import com.ixtazo.twpublishing.helper.ContentPackageHelper;
import com.ixtazo.twpublishing.utils.TWPreferencesHelper;

import java.text.SimpleDateFormat;

/**
 * Small helper class to communicate with the Minolix Publishing API for authorizing downloads of a Content Package.
 *
 */
public class TWDownloadAuthorizerHelper {
    private static final String TAG = "DownloadAuthorizerHelper";
    public static final String PAYMENT_FREE = "Free";
    public static final String PAYMENT_SUBSCRIPTION = "Subscription";
    public static final String PAYMENT_INAPP = "InApp";

    public static final String PAYMENT_INAPP_SUBSCRIPTION = "InAppSubscription";

    private final Context mContext;
    private onDownloadAuthorizerHelperListener listener;

    public TWDownloadAuthorizerHelper(Context context) {
        mContext = context;
    }

    public void setOnDownloadAuthorizerHelperListener(onDownloadAuthorizerHelperListener listener) {
        this.listener = listener;
    }

    public void isDownloadAuthorizedWithContentPackageID(int contentPackageID, String paymentMethod) {

        ContentPackage contentPackage = ContentPackageHelper.contentPackageForContentPackageId(contentPackageID, mContext);

        try{
            // A price that parses to zero forces PAYMENT_FREE whatever was passed; for example
            // "0.00" parses to 0.0 and gives Free. An unparsable price throws
            // NumberFormatException before either branch assigns anything, so the caller's method
            // is kept.
            if(contentPackage.getContentPackagePrice() != null && Float.valueOf(contentPackage.getContentPackagePrice()) == 0){
                //content is free so discard the payment id that is provided
                paymentMethod = PAYMENT_FREE;
            }else{
                // A priced package requested as Free switches to the package's own payment method
                // when it has one; any non-Free method passed in is kept unchanged.
                if(contentPackage.getPaymentMethod() != null && PAYMENT_FREE.equals(paymentMethod)){
                    paymentMethod = contentPackage.getPaymentMethod();
                }
            }
        }catch(NumberFormatException e){
            e.printStackTrace();
        }

        CheckRequestDownloadTask checkDownloadTask = new CheckRequestDownloadTask();
        checkDownloadTask.execute(contentPackageID, paymentMethod);
    }

    public void isDownloadAuthorizedForInAppPurchaseWithContentPackageID(int contentPackageID, String productTitle, String orderId) {

        ContentPackage contentPackage = ContentPackageHelper.contentPackageForContentPackageId(contentPackageID, mContext);
        // Day and month names come from the device's default locale.
        final SimpleDateFormat sdf = new SimpleDateFormat("EEEE dd MMMM yyyy");
        final String inputDateStr = sdf.format(contentPackage.getContentPackagePublicationDate());
        final String regioName = TWPreferencesHelper.getRegioName(mContext);
        // An empty product title is logged under a fixed label instead.
        if (productTitle.length() > 0) {
            FirebaseManager.getInstance().logAchat(productTitle, inputDateStr, regioName);
        } else {
            FirebaseManager.getInstance().logAchat("Achat à l'acte", inputDateStr, regioName);
        }

        CheckRequestDownloadTask checkDownloadTask = new CheckRequestDownloadTask();
        // The product title and order id become the third and fourth task parameters, which the
        // task reads as intentID and productID in that order.
        checkDownloadTask.execute(contentPackageID, PAYMENT_INAPP, productTitle, orderId);
    }

    public abstract static class onDownloadAuthorizerHelperListener {
        public abstract void onAuthorizeDidSucceed();

        public abstract void onApiException(TWApiException e);
    }

    private class CheckRequestDownloadTask extends AsyncTask<Object, Void, Boolean> {
        TWApiException mException;

        @Override
        protected Boolean doInBackground(Object... params) {
            int contentPackageID;
            String paymentMethod;
            String intentID = null;
            String productID = null;
            try {
                contentPackageID = (Integer) params[0];
                paymentMethod = (String) params[1];

                // Extra parameters come only from the in-app entry point, which always passes
                // four.
                if (params.length > 2) {
                    intentID = (String) params[2];
                    productID = (String) params[3];
                }

                DownloadAuthorizerParser authorizerParser = new DownloadAuthorizerParser(mContext);

                if (paymentMethod.equals(PAYMENT_INAPP)) {
                    return authorizerParser.authorizeForInAppPurchase(contentPackageID, paymentMethod, intentID, productID);
                } else {
                    return authorizerParser.authorize(contentPackageID, paymentMethod);
                }
            } catch (final TWApiException e) {
                mException = e;
                // A null result marks failure. onPostExecute tests mException first, so the null
                // is never unboxed.
                return null;
            }
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // Failure covers both a caught exception and a false answer from the server call; in
            // the false case mException is null and is passed on as null.
            if (mException == null && result) {
                listener.onAuthorizeDidSucceed();
            } else {
                listener.onApiException(mException);
            }
            super.onPostExecute(result);
        }
    }
}
