/*
 * Fetches the teaser list for a content package through the Retrofit service and saves it as JSON.
 * It then downloads one thumbnail per teaser page and tells the listener once every page's image
 * is accounted for. The shared counter mImagesToDownload is set to the page count before any
 * download starts. teaserImageDownloaded decrements it on each outcome (downloaded, failed,
 * already on disk, or exception), and reaching zero fires onCompleted. An empty or missing page
 * list, or a failed list request, completes at once, so the listener must be set before
 * downloadTeaserListForContentPackageId is called.
 */
package com.ixtazo.twpublishing.api;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.ixtazo.twpublishing.api.retrofit.MinolixRetroClient;
import com.ixtazo.twpublishing.helper.ContentPackageHelper;
import com.ixtazo.twpublishing.helper.TWDownloadFileManager;
import com.ixtazo.twpublishing.ui.flanderstoday.data.TeaserList;
import com.ixtazo.twpublishing.ui.flanderstoday.data.TeaserPage;
import com.ixtazo.twpublishing.utils.FileUtility;
import com.ixtazo.twpublishing.utils.TWPreferencesHelper;

import java.io.File;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class TWTeaserListHelper {

    private static final String TAG = "TWTeaserListHelper";
    private final Context mContext;
    /**
     * Thumbnails still pending for the current list. For example, three pages set it to 3, each
     * outcome decrements it, and the third outcome brings it to 0 and completes.
     */
    private int mImagesToDownload;

    /**
     * Callback contract for this helper; the code here calls only onCompleted, on both the success
     * and the failure path.
     */
    public abstract static class onTeaserListHelperListener {
        public abstract void onCompleted();

        public abstract void onApiException(TWApiException e);
    }

    private onTeaserListHelperListener listener;

    public TWTeaserListHelper(Context context) {
        mContext = context;
    }

    public void setOnTeaserListHelperListener(onTeaserListHelperListener listener) {
        this.listener = listener;
    }

    public void downloadTeaserListForContentPackageId(final int cpId) {

        int sessionId = TWPreferencesHelper.getIntvalue(mContext, "UD_SESSION_ID");
        int uid = TWPreferencesHelper.getIntvalue(mContext, "UD_USER_ID");
        // The session id and user id read from preferences are sent with the content package id.
        // The Callback runs when Retrofit delivers the result.
        new MinolixRetroClient(mContext).minolixService.teaserList(cpId, sessionId, uid, new Callback<TeaserList>() {
            @Override
            public void success(TeaserList teaserList, Response response) {
                Log.e(TAG, "teaser success " + teaserList);

                // The list is written to disk before any image is fetched, so the file exists even
                // when thumbnail downloads fail.
                FileUtility.writeFileToSDCard(new Gson().toJson(teaserList), ContentPackageHelper.teaserListFileForContentPackageId(cpId, mContext));

                if (teaserList.getTeaserPages() != null && teaserList.getTeaserPages().size() > 0) {
                    // The counter is set to the full page count before the loop. A thumbnail
                    // already on disk completes synchronously, and setting the counter first keeps
                    // it from reaching zero while other pages are still queued.
                    mImagesToDownload = teaserList.getTeaserPages().size();

                    for (TeaserPage page : teaserList.getTeaserPages()) {
                        downloadTeaserPageImage(page.getArticleImageID(), cpId);
                    }
                } else {
                    listener.onCompleted();
                }
            }

            @Override
            public void failure(RetrofitError error) {
                Log.e(TAG, "teaser error " + error);
                listener.onCompleted();
            }
        });

    }

    /**
     * Resolves the local thumbnail path and downloads only when that file is missing. Each branch
     * ends in teaserImageDownloaded: directly when the file exists, when a TWApiException is
     * caught, or through the client's success or failure callback. This keeps the counter
     * balanced.
     */
    public void downloadTeaserPageImage(final int thumbnailId, final int cpId) {

        try {
            final File target = TWDownloadFileManager.getTeaserListThumbnailPathWithID(thumbnailId, mContext);
            Log.d(TAG, "target " + target.getAbsolutePath());
            if (!target.exists()) {
                TWApiClient client = new TWApiClient(mContext);

                client.setOnApiClientListener(new TWApiClient.onApiClientListener() {
                    @Override
                    public void onFileFailed() {
                        Log.d(TAG, "file failed " + thumbnailId);
                        teaserImageDownloaded();
                    }

                    @Override
                    public void onFileDownload() {
                        Log.d(TAG, "file downloaded " + thumbnailId);
                        teaserImageDownloaded();
                    }
                });
                client.downloadAndSaveFile(TWApiClient.getApiUrl(mContext), "300", "300", "300", "300", String.valueOf(thumbnailId), "image/", true, target, "image/");
            } else {
                teaserImageDownloaded();
            }
        } catch (TWApiException e) {
            Log.e(TAG, "teaser image error " + thumbnailId, e);
            teaserImageDownloaded();
        }
    }

    /**
     * Only the decrement that lands exactly on zero notifies the listener; a null listener is
     * skipped here.
     */
    private void teaserImageDownloaded() {
        mImagesToDownload--;
        if (mImagesToDownload == 0) {
            if (listener != null) {
                listener.onCompleted();
            }
        }
    }
}
