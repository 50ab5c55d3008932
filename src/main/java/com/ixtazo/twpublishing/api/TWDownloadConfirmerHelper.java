/*
 * Tells the server that a content package download happened, sending the package id, the payment
 * method and a publication status history from an AsyncTask. confirmDownload packs the three
 * values into the task's Object parameters, and the task casts them back in the same order before
 * calling the confirm parser. onPostExecute calls onConfirmDidSucceed only when no exception was
 * caught and the parser returned true.
 */
package com.ixtazo.twpublishing.api;

import android.content.Context;
import android.os.AsyncTask;

import com.ixtazo.twpublishing.api.model.DownloadPublicationStatusHistory;
import com.ixtazo.twpublishing.api.parser.DownloadConfirmerParser;

/**
 * Small helper class to communicate with the Minolix Publishing API for confirming downloads of a Content Package.
 *
 */
public class TWDownloadConfirmerHelper {
    private static final String TAG = "DownloadConfirmerHelper";
    public static final String PAYMENT_FREE = "Free";

    public static final String PAYMENT_SUBSCRIPTION = "Subscription";
    private final Context mContext;
    private onDownloadConfirmerHelperListener listener;

    public TWDownloadConfirmerHelper(Context context) {
        mContext = context;
    }

    public void setOnDownloadConfirmerHelperListener(onDownloadConfirmerHelperListener listener) {
        this.listener = listener;
    }

    public void confirmDownload(int contentPackageID, String paymentMethod, DownloadPublicationStatusHistory downloadPublicationStatusHistory) {

        ConfirmDownloadTask confirmDownloadTask = new ConfirmDownloadTask();
        // The parameter order must match the casts in doInBackground: Integer id, then String
        // method, then the history.
        confirmDownloadTask.execute(contentPackageID, paymentMethod, downloadPublicationStatusHistory);
    }

    private class ConfirmDownloadTask extends AsyncTask<Object, Void, Boolean> {
        TWApiException mException;

        @Override
        protected Boolean doInBackground(Object... params) {
            int contentPackageID;
            String paymentMethod;
            DownloadPublicationStatusHistory downloadPublicationStatusHistory;

            try {
                contentPackageID = (Integer) params[0];
                paymentMethod = (String) params[1];
                downloadPublicationStatusHistory = (DownloadPublicationStatusHistory) params[2];

                DownloadConfirmerParser confirmParser = new DownloadConfirmerParser(mContext);
                return confirmParser.confirmDownload(paymentMethod, contentPackageID, downloadPublicationStatusHistory);

            } catch (TWApiException e) {
                mException = e;
                // Null marks failure, and the exception check in onPostExecute keeps it from being
                // unboxed.
                return null;
            }
        }

        @Override
        protected void onPostExecute(Boolean result) {
            if (mException == null && result) {
                listener.onConfirmDidSucceed();
            } else {
                // A false answer without an exception reaches the listener with a null exception.
                listener.onApiException(mException);
            }
            super.onPostExecute(result);
        }
    }

    public abstract static class onDownloadConfirmerHelperListener {
        public abstract void onConfirmDidSucceed();

        public abstract void onApiException(TWApiException e);
    }

}
