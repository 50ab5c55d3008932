/*
 * Downloads newsstand information off the main thread. Each downloadContentPackageList call starts
 * a new DownloadNewsstandInfoTask, which asks TWNewsstandInfoParser for the data under a download
 * token. The task then hands either the TWNewsstandInfoObject or a TWApiException to the listener
 * on the main thread. The no-argument variant uses the token kept by TWPreferencesHelper. Calls
 * may overlap and each one produces its own callback, so the listener must be set before the first
 * call.
 */
package com.ixtazo.twpublishing.api;

import android.content.Context;
import android.os.AsyncTask;

import com.ixtazo.twpublishing.api.model.TWNewsstandInfoObject;
import com.ixtazo.twpublishing.api.parser.TWNewsstandInfoParser;
import com.ixtazo.twpublishing.utils.TWPreferencesHelper;
import com.ixtazo.twpublishing.utils.TWUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The Class TWNewsstandInfoDownloaderHelper.
 */
public class TWNewsstandInfoDownloaderHelper {

    /**
     * The Constant TAG.
     */
    private static final String TAG = TWNewsstandInfoDownloaderHelper.class.getSimpleName();
    /**
     * The helper context.
     */
    private final Context mContext;
    /**
     * The download tokens.
     */
    private List<String> mDownloadTokens;
    /**
     * The on newsstand info downloaded helper listener.
     */
    private onNewsstandInfoDownloaderHelperListener listener;

    /**
     * Instantiates a new newsstand info helper.
     *
     * @param mContext the mContext
     */
    public TWNewsstandInfoDownloaderHelper(Context mContext) {
        super();
        this.mContext = mContext;
        // Created empty here.
        this.mDownloadTokens = new ArrayList<String>();
    }

    /**
     * Sets the on newsstand info downloaded helper listener.
     *
     * @param listener the new on newsstand info downloaded helper listener
     */
    public void setOnNewsstandInfoDownloaderHelperListener(onNewsstandInfoDownloaderHelperListener listener) {
        this.listener = listener;
    }

    /**
     * Download the newsstand info.
     */

    public void downloadContentPackageList() {
        // Reads the stored token at call time, so a token saved later is picked up by the next
        // call.
        downloadContentPackageList(TWPreferencesHelper.getDownloadToken(mContext));
    }

    public void downloadContentPackageList(String downloadToken) {
        // An AsyncTask can run only once, so every request needs a new task instance.
        DownloadNewsstandInfoTask namedTask = new DownloadNewsstandInfoTask();
        // The token is set before execute, which makes it visible to doInBackground on the worker
        // thread.
        namedTask.downloadToken = downloadToken;
        namedTask.execute((Void) null);
    }

    /**
     * The Class DownloadNewsstandInfoTask.
     */
    private class DownloadNewsstandInfoTask extends AsyncTask<Void, Void, TWNewsstandInfoObject> {

        TWApiException mException;

        @Override
        protected TWNewsstandInfoObject doInBackground(Void... args) {

            try {

                TWUtils.log(mContext, "start newsstandifo download()", TWNewsstandInfoDownloaderHelper.class, "DownloadNewsstandInfoTask.doInBackground");
                return new TWNewsstandInfoParser(mContext).downloadContentpackageList(downloadToken);
            } catch (Exception e) {
                // Any exception, including runtime ones, is wrapped in a TWApiException that keeps
                // only its message, which may be null.
                mException = new TWApiException(e.getMessage());
                return null;
            }
        }

        String downloadToken;

        @Override
        protected void onPostExecute(TWNewsstandInfoObject publicationObjectsList) {
            // A null result or a recorded exception both go to onApiException. When the parser
            // returns null without throwing, the listener receives null.
            if (publicationObjectsList != null && mException == null) {
                listener.onNewsstandInfoFinished(publicationObjectsList);
            } else {
                listener.onApiException(mException);
            }
        }

    }

    /**
     * NewsstandInfoListener definition
     */
    public static abstract class onNewsstandInfoDownloaderHelperListener {

        public abstract void onNewsstandInfoFinished(TWNewsstandInfoObject publicationList);

        public abstract void onApiException(TWApiException exception);
    }
}
