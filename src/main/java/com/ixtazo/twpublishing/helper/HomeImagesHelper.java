/*
 * Caches the front-page images (content items of type "image/front") into a directory, on tablets
 * only, skipping items whose file already exists, and tells a registered listener once all are
 * present. Two instance counters track progress: each cached file or successful download
 * increments frontListImageCounter and checks it against numberOfFrontlistImages. The listener
 * must be set before downloadHomeImages runs, because completion and failures are delivered to it
 * without a null check. A failed download reports onApiException and never advances the counter,
 * so that run never signals completion.
 */
package com.ixtazo.twpublishing.helper;

import android.content.Context;
import android.util.Log;

import com.ixtazo.twpublishing.TWApplication;
import com.ixtazo.twpublishing.api.RecurrentAndroidQuery;
import com.ixtazo.twpublishing.api.TWApiClient;
import com.ixtazo.twpublishing.api.TWApiException;
import com.ixtazo.twpublishing.dao.ContentItem;
import com.ixtazo.twpublishing.dao.ContentItemDao;
import com.ixtazo.twpublishing.utils.TWUtils;

import java.io.File;
import java.util.List;

/**
 * Downloads all the frontpage images for the publication to the device
 */

public class HomeImagesHelper {
    private static final String TAG = "HomeImagesHelper";
    public static final String PAYMENT_SUBSCRIPTION ="Subscription";
    public static final String PAYMENT_FREE = "Free";
    /**
     * Number of front images found on disk or downloaded successfully in the current run.
     */
    private int frontListImageCounter = 0;
    /**
     * Total number of front images queried in the current run; completion fires when the counter
     * equals it.
     */
    private int numberOfFrontlistImages = 0;
    private onHomeImagesHelperListener listener;


    private final Context mContext;

    public HomeImagesHelper(Context mContext) {
        this.mContext = mContext;
    }

    public void setOnHomeImagesHelperListener(onHomeImagesHelperListener lsnr) {
        listener = lsnr;
    }

    /**
     * Callback contract: completion once all images exist, or an exception for each download that
     * fails.
     */
    public static abstract class onHomeImagesHelperListener {
        public abstract void onDownloadHomeImagesComplete();

        public abstract void onApiException(TWApiException exception);
    }

    public static File frontListImageDirectory(Context context) {
        File twipebasedir = com.ixtazo.twpublishing.helper.FileLocationHelper.minolixBaseDirectory(context);
        File directory = new File(twipebasedir, "FrontListImageCache");
        return directory;
    }

    /*
 * Returns a File location for a contentItem
 * @param ContentItemId
 * @param Context The Context
 */
    public static File frontListImageForContentItemId(int ContentItemId, Context context) {
        File directory = frontListImageDirectory(context);
        // For example, content item 42 maps to FrontListImageCache/frontimage_42.jpg.
        File file = new File(directory, "frontimage_" + ContentItemId + ".jpg");
        return file;
    }

    public void downloadHomeImages() {
        // On devices that are not tablets, this returns without calling either listener method.
        if(!TWUtils.isHoneycombTablet(mContext)) return;
        TWApplication app = (TWApplication) mContext.getApplicationContext();
        ContentItemDao contentItemDao = app.daoSession.getContentItemDao();
        // Resets progress so that a repeated call starts counting from zero again.
        frontListImageCounter = 0;
        List<ContentItem> frontimages = contentItemDao.queryBuilder().where(ContentItemDao.Properties.ContentType.eq("image/front")).list();
        // With zero front images the loop never runs, so completion is reported here directly.
        numberOfFrontlistImages = frontimages.size();
        if (numberOfFrontlistImages == 0) {
            downloadFrontlistImagesFinished();
        }
        for (ContentItem frontimage : frontimages) {
           File directory = HomeImagesHelper.frontListImageDirectory(mContext);
                            // mkdir creates only the last path level; its parent is the base
                            // directory from minolixBaseDirectory.
                            if (!directory.exists()) {
                                directory.mkdir();
                            }
            File imageFile = HomeImagesHelper.frontListImageForContentItemId((int)frontimage.getContentItemId(), mContext);
            // Already-cached files count at once. For example, with 3 images of which 2 are
            // cached, the counter reaches 2 in this loop and completion fires when the third
            // download succeeds.
            if(imageFile != null && imageFile.exists()){
                frontListImageCounter++;
                downloadFrontlistImagesFinished();
            } else {
                downloadImage((int)frontimage.getContentItemId());
            }

        }
    }


    private void downloadFrontlistImagesFinished () {
        // Exact equality, so completion fires only once per run, when the last image arrives.
        if(frontListImageCounter == numberOfFrontlistImages){
            listener.onDownloadHomeImagesComplete();
        }
    }

    private void downloadImage(int contentID) {
        String serviceurl = TWApiClient.getApiUrl(mContext);
        // For example, content item 42 gives the base API URL followed by Image/1024/768/42.
        String url = serviceurl + "Image/1024/768/" + contentID;

        File imageFile = HomeImagesHelper.frontListImageForContentItemId(contentID, mContext);

        try {

            RecurrentAndroidQuery.RecurrentQueryListener listener = new RecurrentAndroidQuery.RecurrentQueryListener<File>() {
                @Override
                public void onQuerySuccess(File file) {


                    // Runs later, when the download finishes, so the counter is updated
                    // asynchronously after the loop has already returned.
                    frontListImageCounter ++;
                    downloadFrontlistImagesFinished();

                }

                @Override
                public void onQueryFailure() {
                    Log.e(TAG, "Failed: "  );

                     // Qualified with HomeImagesHelper.this because the local variable named
                     // listener hides the field.
                     HomeImagesHelper.this.listener.onApiException(new TWApiException("download mislukt van image"));
                }
            };
            TWApiClient client = new TWApiClient(mContext);
            client.executeDownload(url, imageFile, listener, "image/");

        } catch (TWApiException exception) {
            Log.d(TAG, "advertise download failed");
            // Only a synchronous failure to start the download reaches here; the counter is not
            // advanced.
            this.listener.onApiException(new TWApiException("advertise download failed"));
        }

    }


}
