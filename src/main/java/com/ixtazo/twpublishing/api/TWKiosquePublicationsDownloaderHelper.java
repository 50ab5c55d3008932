/*
 * Fetches the kiosk publication list on an AsyncTask and hands the result to a single listener on
 * the main thread. The parser runs in the background, and any exception it throws becomes a
 * TWApiException. Either the parsed object or that exception is then delivered in onPostExecute.
 * Each call to downloadKiosqueList starts a new task.
 */
package com.ixtazo.twpublishing.api;

import android.content.Context;
import android.os.AsyncTask;

import com.ixtazo.twpublishing.api.model.TWKiosquePublicationsRemoteObject;
import com.ixtazo.twpublishing.api.parser.TWKiosquePublicationsParser;
import com.ixtazo.twpublishing.utils.TWPreferencesHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Downloads the Kiosque publication list.
 */

public class TWKiosquePublicationsDownloaderHelper {

    private static final String TAG = "TWNewsstandInfoDownloaderHelper";
    /**
     * Must be set before a task finishes. onPostExecute calls it without a null check.
     */
    private onKiosquePublicationsDownloaderHelper listener;
    private List<String> mDownloadTokens;

    private final Context mContext;

    public TWKiosquePublicationsDownloaderHelper(Context mContext) {
        this.mContext = mContext;
        mDownloadTokens = new ArrayList<String>();
    }

    public abstract static class onKiosquePublicationsDownloaderHelper {

        public abstract void onKiosquePublicationsDownloadFinished(TWKiosquePublicationsRemoteObject remoteKiosquePublications);

        public abstract void onApiException(TWApiException exception);
    }

    public void setOnKiosquePublicationsDownloaderHelper(onKiosquePublicationsDownloaderHelper listener) {
        this.listener = listener;
    }

    public void downloadKiosqueList() {
        // Uses the download token saved in preferences.
        downloadKiosqueList(TWPreferencesHelper.getDownloadToken(mContext));
    }

    public void downloadKiosqueList(String downloadToken) {
        DownloadKiosquePublicationsTask task = new DownloadKiosquePublicationsTask();
        task.downloadToken = downloadToken;
        // Every call creates a fresh task, so overlapping calls each report to the same listener.
        task.execute((Void) null);
    }

    private class DownloadKiosquePublicationsTask extends AsyncTask<Void, Void, TWKiosquePublicationsRemoteObject> {

        /**
         * Written on the background thread and read in onPostExecute, which AsyncTask runs after
         * doInBackground returns.
         */
        TWApiException mException;
        String downloadToken;

        @Override
        protected TWKiosquePublicationsRemoteObject doInBackground(Void... params) {
            try {
                TWKiosquePublicationsParser publicationsParser = new TWKiosquePublicationsParser(mContext);
                TWKiosquePublicationsRemoteObject kiosqueRemoteObject = publicationsParser.downloadContentpackageList(downloadToken);

                return kiosqueRemoteObject;

            } catch (Exception e) {
                // Only the message is kept, so the original exception type and stack trace are
                // lost.
                mException = new TWApiException(e.getMessage());
            }
            return null;
        }

        @Override
        protected void onPostExecute(TWKiosquePublicationsRemoteObject kiosqueRemoteObject) {
            // If the parser returns null without throwing, this falls through to onApiException
            // with a null exception.
            if (kiosqueRemoteObject != null && mException == null) {
                TWKiosquePublicationsDownloaderHelper.this.listener.onKiosquePublicationsDownloadFinished(kiosqueRemoteObject);
            } else {
                TWKiosquePublicationsDownloaderHelper.this.listener.onApiException(mException);
            }
        }

    }
}
