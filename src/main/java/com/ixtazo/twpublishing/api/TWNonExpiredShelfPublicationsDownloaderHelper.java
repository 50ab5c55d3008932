/*
 * Downloads the list of non-expired shelf publications off the main thread. Each
 * downloadContentPackageList call creates a new task that passes a download token to
 * TWNonExpiredShelfPublicationsParser. The task then reports either the list or a TWApiException
 * to the listener on the main thread. The no-argument variant reads the stored token from
 * TWPreferencesHelper. TWNonExpiredShelfPublicationsManager is the caller that feeds the result
 * into its cache.
 */
package com.ixtazo.twpublishing.api;

import android.content.Context;
import android.os.AsyncTask;

import com.ixtazo.twpublishing.api.model.TWNonExpiredShelfPublicationObject;
import com.ixtazo.twpublishing.api.parser.TWNonExpiredShelfPublicationsParser;
import com.ixtazo.twpublishing.utils.TWPreferencesHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * The Class TWNonExpiredShelfPublicationsDownloaderHelper.
 */
public class TWNonExpiredShelfPublicationsDownloaderHelper {

    /**
     * The Constant TAG.
     */
    private static final String TAG = TWNonExpiredShelfPublicationsDownloaderHelper.class.getSimpleName();
    /**
     * The helper context.
     */
    private final Context mContext;
    /**
     * The download tokens.
     */
    private List<String> mDownloadTokens;
    /**
     * The on non expired shelf publications downloaded helper listener.
     */
    private onNonExpiredShelfPublicationsDownloadHelperListener listener;

    public TWNonExpiredShelfPublicationsDownloaderHelper(Context mContext) {
        super();
        this.mContext = mContext;
        // Created empty here.
        this.mDownloadTokens = new ArrayList<>();
    }

    public void setNonExpiredShelfPublicationsDownloadHelperListener(onNonExpiredShelfPublicationsDownloadHelperListener listener) {
        // Every result path calls this listener without a null check, so it must be set before
        // downloading.
        this.listener = listener;
    }

    public void downloadContentPackageList() {
        downloadContentPackageList(TWPreferencesHelper.getDownloadToken(mContext));
    }

    public void downloadContentPackageList(String downloadToken) {
        // A task can execute only once, so each call builds a new one, and concurrent calls each
        // report separately.
        DownloadNonExpiredShelfPublicationsPublicationsTask namedTask = new DownloadNonExpiredShelfPublicationsPublicationsTask();
        // The token is set before execute so that doInBackground, on the worker thread, sees it.
        namedTask.downloadToken = downloadToken;
        namedTask.execute((Void) null);
    }

    /**
     * The Class DownloadNonExpiredShelfPublicationsPublicationsTask.
     */
    private class DownloadNonExpiredShelfPublicationsPublicationsTask extends AsyncTask<Void, Void, List<TWNonExpiredShelfPublicationObject>> {

        TWApiException mException;
        String downloadToken;

        @Override
        protected List<TWNonExpiredShelfPublicationObject> doInBackground(Void... args) {
            try {
                return new TWNonExpiredShelfPublicationsParser(mContext).downloadPublicationList(downloadToken);
            } catch (Exception e) {
                // Every exception becomes a TWApiException carrying only the original message,
                // which may be null.
                mException = new TWApiException(e.getMessage());
                return null;
            }
        }

        @Override
        protected void onPostExecute(List<TWNonExpiredShelfPublicationObject> sublistResumePublicationObjectMap) {
            // An empty list is still a success and is passed on. Only a null result or an
            // exception reaches onApiException, possibly with null.
            if (sublistResumePublicationObjectMap != null && mException == null) {
                listener.onNonExpiredShelfPublicationsDownloadFinished(sublistResumePublicationObjectMap);
            } else {
                listener.onApiException(mException);
            }
        }

    }

    /**
     * Both callbacks are invoked on the main thread from onPostExecute.
     */
    public static abstract class onNonExpiredShelfPublicationsDownloadHelperListener {
        public abstract void onNonExpiredShelfPublicationsDownloadFinished(List<TWNonExpiredShelfPublicationObject> downloadListObjectsList);

        public abstract void onApiException(TWApiException exception);
    }
}
