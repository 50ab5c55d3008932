/*
 * Checks for a newer live-news content package and downloads it, then tells the listener it has
 * finished. The steps run as a chain of callbacks: fetch the live-news package list, fetch the
 * teaser list if the latest package is not yet downloaded, archive the older live-news packages,
 * and start the download of the latest package through the shared TWDownloadHelper. Each branch
 * that ends, whether by error, by finding the package already present or by the download ending,
 * calls onLiveNewsCheckFinished. The listener must be set before checkLatestLiveNews is called,
 * because these callbacks use it without a null check. Without a network connection, the check
 * returns at once and never calls the listener.
 */
package com.ixtazo.twpublishing.api;

import android.content.Context;
import android.util.Log;

import com.ixtazo.twpublishing.dao.ContentPackage;
import com.ixtazo.twpublishing.helper.ArchiveHelper;
import com.ixtazo.twpublishing.helper.ContentPackageHelper;
import com.ixtazo.twpublishing.utils.TWUtils;

public class FTLiveNewsUpdateHelper {
    /**
     * Interface for notifying that the download is completed
     */
    public static abstract class onLiveNewsUpdateHelperListener {
        public abstract void onLiveNewsCheckFinished();
    }
    protected final static String TAG = "FTLiveNewsUpdateHelper";


    private final Context mContext;
    private onLiveNewsUpdateHelperListener listener;

    public FTLiveNewsUpdateHelper(Context context) {
        mContext = context;
    }

    public void setOnLiveNewsUpdateHelperListener(onLiveNewsUpdateHelperListener listener) {
        this.listener = listener;
    }

    public void checkLatestLiveNews() {
        downloadLiveNewsContentPackageList();
    }

    private void downloadTeaserList() {

        // Assumes a latest live-news package exists; the teaser list is fetched for its ID.
        final ContentPackage cp = ContentPackageHelper.latestLiveNewsContentPackage(mContext);


        TWTeaserListHelper lsth = new TWTeaserListHelper(mContext);

        lsth.setOnTeaserListHelperListener(new TWTeaserListHelper.onTeaserListHelperListener() {

            @Override
            public void onCompleted() {
                Log.d(FTLiveNewsUpdateHelper.TAG, "teaser completed");
                downloadLatestLiveNewsContentPackage();
            }

            @Override
            public void onApiException(TWApiException lastApiException) {
                listener.onLiveNewsCheckFinished();
            }

        });
        // The long package ID is narrowed to int for the teaser request.
        lsth.downloadTeaserListForContentPackageId((int) cp.getContentPackageID());
    }


    private void downloadLiveNewsContentPackageList() {
        if (!TWUtils.haveNetworkConnection(mContext)) {
            return;
        }

        TWContentPackageDownloaderHelper listCpDownloaderHelper = new TWContentPackageDownloaderHelper(mContext);
        listCpDownloaderHelper.setOnContentPackageDownloaderHelperListener(new TWContentPackageDownloaderHelper.onContentPackageDownloaderHelperListener() {
            @Override
            public void onContentPackageListFinished() {
                Log.e(TAG, "live news CP list finished!");
                ContentPackage latestLiveNewsCP = ContentPackageHelper.latestLiveNewsContentPackage(mContext);
                Log.e(TAG, "Live CP " + latestLiveNewsCP.getContentPackageDownloaded());
                // The teaser step runs only when the newest listed package has not been downloaded
                // yet.
                if (!latestLiveNewsCP.getContentPackageDownloaded()) {
                    downloadTeaserList();
                } else {
                    Log.e(TAG, "we have latest live news CP");
                    listener.onLiveNewsCheckFinished();
                }
            }

            @Override
            public void onApiException(TWApiException apiException) {
                apiException.printStackTrace();
                listener.onLiveNewsCheckFinished();
            }
        });
        listCpDownloaderHelper.downloadLiveNewsContentPackageList();
    }


    private ContentPackage getLatestCP() {
        return ContentPackageHelper.latestLiveNewsContentPackage(mContext);
    }

    private void downloadLatestLiveNewsContentPackage() {

        // Looks up the latest package again after the teasers, and stops early if it is already
        // downloaded.
        if (!getLatestCP().getContentPackageDownloaded()) {
            ArchiveHelper ah = new ArchiveHelper(mContext);
            ah.setOnArchiveHelperListener(new ArchiveHelper.onArchiveHelperListener() {
                @Override
                public void onArchived() {
                    Log.e(TAG, "archive finished");

                    startDownloadCP();
                }
            });

            // The download starts only after archiving reports completion.
            ah.archiveLiveNewsContentPackages();
        } else {
            Log.e(TAG, "we have the latest CP");
            listener.onLiveNewsCheckFinished();
        }
    }


    private void startDownloadCP() {
        final ContentPackage cp =  getLatestCP();

        TWDownloadHelper downloadHelper = TWDownloadHelper.getInstance(mContext);
        // These flags are set on the shared singleton instance before startDownload, so they apply
        // to this download.
        downloadHelper.setDownloadNightEdition(true);
        downloadHelper.setIsLiveNewsPackage(true);

        downloadHelper.startDownload(cp, downloadListener, true);
    }


    /**
     * Built when the object is constructed, with this passed as the owner. Only completion and
     * failure have an effect, and both end the check.
     */
    protected final TWDownloadHelper.onDownloadHelperListener<FTLiveNewsUpdateHelper> downloadListener =
            new TWDownloadHelper.onDownloadHelperListener<FTLiveNewsUpdateHelper>(this) {

                @Override
                public void onDownloadProgress(float downloadProgress, int progressCurrent, String progressMessage) {
                }

                @Override
                public void onToDownloadComplete() {
                }

                @Override
                public void onPdfDownloadComplete() {
                }

                @Override
                public void onDownloadCompleted() {
                    listener.onLiveNewsCheckFinished();
                }

                @Override
                public void onDownloadFailed(TWApiException lastApiException) {
                    listener.onLiveNewsCheckFinished();
                }
            };


}
