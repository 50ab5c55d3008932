/*
 * Fetches content package lists on AsyncTask background threads and reports to one listener on the
 * main thread. A download for the stored token or a single token runs one DownloadCPListTask. A
 * token list is kept in mDownloadTokens and walked from the head: each successful task removes the
 * finished head and starts the next, so tokens are fetched one after another and never in
 * parallel. The live news list uses its own task and ends after one call. Any failure stops the
 * chain at onApiException, and success on the last token calls onContentPackageListFinished, so a
 * listener must be set before any download starts.
 */
package com.ixtazo.twpublishing.api;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.ixtazo.twpublishing.api.parser.TWContentPackageDownloaderParser;
import com.ixtazo.twpublishing.utils.TWPreferencesHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Small Helper class to consume the Minolix Publishing API to download the Content Package list,
 * one download token after the other.
 *
 */
public class TWContentPackageDownloaderHelper {
    private static final String TAG = "TWContentPackageDownloaderHelper";

    private final Context mContext;
    /**
     * Queue of tokens whose index 0 is the token being fetched. It starts empty, so a download
     * begun through the single-token methods ends after its own task while the list holds at most
     * one token.
     */
    private List<String> mDownloadTokens;
    private onContentPackageDownloaderHelperListener listener;

    public TWContentPackageDownloaderHelper(Context context) {
        mContext = context;
        mDownloadTokens = new ArrayList<>();
    }

    public void setOnContentPackageDownloaderHelperListener(onContentPackageDownloaderHelperListener listener) {
        this.listener = listener;
    }

    public void downloadContentPackageList() {
        String downloadToken = TWPreferencesHelper.getDownloadToken(this.mContext);
        downloadContentPackageList(downloadToken);
    }

    public void downloadContentPackageListForDownloadTokens(List<String> downloadTokens) {
        if (downloadTokens != null && downloadTokens.size() > 0) {
            // The caller's list object is stored and shrunk in place as the chain advances, so the
            // caller sees its entries removed.
            this.mDownloadTokens = downloadTokens;
            downloadContentPackageList(mDownloadTokens.get(0));
        } else {
            // A null or empty list is reported as an error at once, and no task is started.
            listener.onApiException(new TWApiException("no download tokens to fetch", false));
        }
    }

    public void downloadContentPackageList(String downloadToken) {
        DownloadCPListTask downloadCPListTask = new DownloadCPListTask();
        downloadCPListTask.downloadToken = downloadToken;
        downloadCPListTask.execute((Void) null);
    }

    public void downloadLiveNewsContentPackageList() {
        DownloadLiveNewsCPListTask downloadLiveNewsCPListTask = new DownloadLiveNewsCPListTask();
        downloadLiveNewsCPListTask.execute((Void) null);
    }

    private class DownloadCPListTask extends AsyncTask<Void, Void, Boolean> {
        TWApiException mException;
        String downloadToken;

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                TWContentPackageDownloaderParser parser = new TWContentPackageDownloaderParser(mContext);
                return parser.downloadContentpackageList(downloadToken);
            } catch (Exception e) {
                mException = new TWApiException(e.getMessage());
            }
            return false;
        }

        @Override
        protected void onPostExecute(final Boolean success) {
            // Example with tokens A and B: A succeeds and the size is 2, so A is removed and B
            // starts. B succeeds and the size is 1, so the listener hears finished exactly once.
            if (success && mException == null) {
                if (mDownloadTokens != null && mDownloadTokens.size() > 1) {
                    mDownloadTokens.remove(0);
                    downloadContentPackageList(mDownloadTokens.get(0));
                } else {
                    listener.onContentPackageListFinished();
                }
            } else {
                listener.onApiException(mException);
            }
        }
    }

    private class DownloadLiveNewsCPListTask extends AsyncTask<Void, Void, Boolean> {
        TWApiException mException;

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                TWContentPackageDownloaderParser parser = new TWContentPackageDownloaderParser(mContext);
                return parser.downloadLiveNewsContentpackageList();
            } catch (Exception e) {
                mException = new TWApiException(e.getMessage());
            }
            return false;
        }

        @Override
        protected void onPostExecute(final Boolean success) {
            Log.d(TAG,"result "+success + " exeption "+mException);
            if (success && mException == null) {
                listener.onContentPackageListFinished();
            } else {
                listener.onApiException(mException);
            }
        }
    }

    public static abstract class onContentPackageDownloaderHelperListener {
        public abstract void onContentPackageListFinished();

        public abstract void onApiException(TWApiException e);
    }
}
