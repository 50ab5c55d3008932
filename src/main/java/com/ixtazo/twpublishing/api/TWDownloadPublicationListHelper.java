/*
 * Fetches the publication list of one content package on an AsyncTask and reports to the listener.
 * The task hands the id to the parser and treats a true result as success. A caught exception or a
 * false result goes to onApiException instead, with a generic exception created in the false case,
 * so the listener never receives null.
 */
package com.ixtazo.twpublishing.api;

import android.content.Context;
import android.os.AsyncTask;

import com.ixtazo.twpublishing.api.parser.DownloadHelperParser;

/**
 * A helper class for retrieving the publications for a certain Content Package.
 *
 */
public class TWDownloadPublicationListHelper {

    private final Context mContext;
    private onPublicationListDownloadHelperListener listener;

    public TWDownloadPublicationListHelper(Context context) {
        mContext = context;
    }

    public void setOnPublicationListDownloadHelperListener(onPublicationListDownloadHelperListener listener) {
        this.listener = listener;
    }

    public void downloadPublicationListForContentPackage(int contentPackageId) {
        DownloadPublicationListTask downloadPublicationListTask = new DownloadPublicationListTask();
        downloadPublicationListTask.execute(contentPackageId);
    }

    private class DownloadPublicationListTask extends AsyncTask<Object, Void, Boolean> {
        private int mContentPackageId;
        TWApiException mException;

        @Override
        protected Boolean doInBackground(Object... params) {
            try {
                mContentPackageId = (Integer) params[0];
                DownloadHelperParser downloadHelperParser = new DownloadHelperParser(mContext);
                return downloadHelperParser.downloadPublicationListForContentPackage(mContentPackageId);

            } catch (TWApiException e) {
                mException = e;
                // Returning false rather than null keeps the unboxing in onPostExecute safe from a
                // null result, while mException decides which error branch runs.
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean result) {

            if (result && mException == null) {
                listener.onPublicationListDownloaded();
            } else if(mException != null) {
                listener.onApiException(mException);
            } else {
                listener.onApiException(new TWApiException("download publication list failed"));
            }

            super.onPostExecute(result);
        }
    }

    public static abstract class onPublicationListDownloadHelperListener {
        public abstract void onPublicationListDownloaded();

        public abstract void onApiException(TWApiException e);
    }
}
