/*
 * Sends a product id and purchase receipt to the server through TWInAppSubscriptionHelperParser on
 * a background AsyncTask, either as a new subscription or as a restore. It reuses the payment type
 * constants from TWRequestOrderHelper. The Boolean result or the TWApiException goes to the
 * listener on the main thread, so the listener must be set first.
 */
package com.ixtazo.twpublishing.api;

import android.content.Context;
import android.os.AsyncTask;

import com.ixtazo.twpublishing.api.parser.TWInAppSubscriptionHelperParser;

public class TWRequestSubscriptionHelper {
    @SuppressWarnings("unused")
    private static final String TAG = "TWRequestSubscriptionHelper";

	private final Context mContext;

	private onRequestSubscriptionHelperListener listener;
	
	public TWRequestSubscriptionHelper(Context context) {
		this.mContext = context;
	}
	
	public void setOnRequestSubscriptionHelperListener(onRequestSubscriptionHelperListener listener) {
		this.listener = listener;
	}
	
	public void requestSubscription( String productId, String receipt) {
		new RequestSubscriptionTask().execute(productId, receipt, TWRequestOrderHelper.PAYMENT_SUBSCRIPTION);
	}
	
	public void requestSubscriptionForRestore( String productId, String receipt) {
		new RequestSubscriptionTask().execute(productId, receipt, TWRequestOrderHelper.PAYMENT_IN_APP_RESTORE_SUBSCRIPTION);
	}
	
	public static abstract class onRequestSubscriptionHelperListener {
		
		public abstract void onAuthorizeDidSucceed(boolean isSucceed);
		
		public abstract void onApiException(TWApiException apiException);
	}	

	/**
	 * Varargs order is productId, receipt, paymentType, all Strings, and the casts below depend on
	 * it.
	 */
	private class RequestSubscriptionTask extends AsyncTask<Object, Void, Boolean> {
		TWApiException mException;
		
		@Override
		protected Boolean doInBackground(Object... args) {
			try {
				String productId = (String) args[0];
				String receipt = (String) args[1];
				String paymentType = (String) args[2];
				return new TWInAppSubscriptionHelperParser(mContext).requestInAppSubscription(productId, receipt, paymentType);
			} catch (TWApiException e) {
				mException = e;
			}
			// Reached only after an exception, so onPostExecute reports mException and ignores
			// this null.
			return null;
		}
		
		@Override
		protected void onPostExecute(Boolean result) {
			if (mException == null) {
				listener.onAuthorizeDidSucceed(result);
			} else {
				listener.onApiException(mException);
			}
		}
	}

}
