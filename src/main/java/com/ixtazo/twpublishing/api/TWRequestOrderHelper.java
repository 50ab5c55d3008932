/*
 * Asks the server for an order for an in-app purchase, a subscription or a subscription restore,
 * using DownloadRequestOrderParser on a background AsyncTask. On the main thread it then reports
 * the Boolean outcome or a TWApiException to the listener. The three public methods differ only in
 * the payment type string sent with cpId and productId. The listener must be set before a task
 * finishes.
 */
package com.ixtazo.twpublishing.api;

import android.content.Context;
import android.os.AsyncTask;

import com.ixtazo.twpublishing.api.parser.DownloadRequestOrderParser;

public class TWRequestOrderHelper {
    @SuppressWarnings("unused")
    private static final String TAG = "TWRequestOrderHelper";

    private final Context mContext;
    /**
     * Payment type strings sent to the server; TWRequestSubscriptionHelper uses them too.
     */
    public static final String PAYMENT_INAPP = "InApp";
    public static final String PAYMENT_SUBSCRIPTION = "InAppSubscription";
    public static final String PAYMENT_IN_APP_RESTORE_SUBSCRIPTION = "InAppRestoreSubscription";
    
    private onRequestOrderHelperListener listener;

    public TWRequestOrderHelper(Context context) {
        this.mContext = context;
    }

    public void setOnRequestOrderHelperListener(onRequestOrderHelperListener listener) {
        this.listener = listener;
    }
    
    public void requestOrderForInAppPurchase(int cpId, String productId) {
    	new CheckRequestOrderTask().execute(cpId, productId, PAYMENT_INAPP);
    }

    public void requestOrderForInAppPurchaseSubscription(int cpId, String productId) {
    	new CheckRequestOrderTask().execute(cpId, productId, PAYMENT_SUBSCRIPTION);
    }
    
    public void requestOrderForRestore() {
    	// A restore has no cpId or product, so 0 and an empty string fill those positions.
    	new CheckRequestOrderTask().execute(0, "", PAYMENT_IN_APP_RESTORE_SUBSCRIPTION);
    }
    
    public static abstract class onRequestOrderHelperListener {

        public abstract void onAuthorizeDidSucceed(boolean isSucceed);

        public abstract void onApiException(TWApiException apiException);
    }

    /**
     * Arguments arrive as Object varargs in a fixed order: Integer cpId, String productId, String
     * paymentType. The casts below depend on that order.
     */
    private class CheckRequestOrderTask extends AsyncTask<Object, Void, Boolean> {
    	TWApiException mException;

        @Override
		protected Boolean doInBackground(Object... args) {
			try {
				int cpId = (Integer) args[0];
				String productId = (String) args[1];
				String paymentType = (String) args[2];
				return new DownloadRequestOrderParser(mContext).requestOrderForInAppPurchase(cpId, productId, paymentType);
			} catch (TWApiException e) {
				mException = e;
			}
			// Reached only after an exception. onPostExecute then takes the exception branch, so
			// this null is never passed to onAuthorizeDidSucceed.
			return null;
		}


		@Override
        protected void onPostExecute(Boolean result) {
            // mException is written in doInBackground and read here after it finishes, so the
            // branch depends only on whether the parser threw.
            if (mException == null) {
                listener.onAuthorizeDidSucceed(result);
            } else {
                listener.onApiException(mException);
            }
        }
    }    
   
}
