/*
 * Downloads cover thumbnails for content packages and writes a 240-pixel-wide JPEG copy beside
 * each full-size cover. It handles one cover or a batch. In a batch, every cover counts toward the
 * total, whether it already existed, succeeded or failed. The listener hears once when the last
 * one is counted. For a single cover, the listener hears directly on each outcome. The flag,
 * counter and total are shared across the whole helper, so only one batch should run at a time.
 */
package com.ixtazo.twpublishing.api;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.ixtazo.twpublishing.dao.ContentPackage;
import com.ixtazo.twpublishing.helper.ContentPackageHelper;
import com.ixtazo.twpublishing.helper.TWDownloadFileManager;
import com.ixtazo.twpublishing.service.CoverDownloadService;
import com.ixtazo.twpublishing.utils.TWPreferencesHelper;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class TWImageDownloadHelper {

    private static final String TAG = "TWImageDownloadHelper";

    private final Context mContext;
    private boolean mIsDownloadingMultipleImages;

    /**
     * Receives the download outcomes. Every callback checks it for null, so leaving it unset just
     * discards results.
     */
    private onImageDownloadHelperListener listener;

    public void setOnDownloadHelperParserListener(onImageDownloadHelperListener downloadHelperListener) {
        listener = downloadHelperListener;
    }

    /**
     * Reset to zero at the start of each batch, so every batch counts from the beginning.
     */
    private int imageCounter;
    /**
     * Set before any download starts, because covers already on disk finish synchronously inside
     * the loop. A stale total would let the counter miss or hit it too early.
     */
    private int totalImages;


    /**
     * This stored context builds the file paths and the download service, even where a method also
     * takes its own context.
     */
    public TWImageDownloadHelper(Context context) {
        mContext = context;
    }

    /**
     * Like the special-packages variant, an empty list calls the listener directly, because no
     * image ever advances the counter.
     */
    public void downloadCoverThumbnailsForAllContentPackages(Context context, int defaultDownloadToken) {
        // The batch flag routes every outcome through imageDownloaded instead of the listener.
        mIsDownloadingMultipleImages = true;
        imageCounter = 0;

        final List<ContentPackage> allContentPackagesForDownloadToken = ContentPackageHelper.getAllContentPackagesForDefaultDownloadToken(context, defaultDownloadToken);

        // Assigned before the loop, not after. Covers already cached call imageDownloaded at once,
        // and the last of them must see the final total. For example, with three cached covers the
        // counter reaches 3 on the third call.
        totalImages = allContentPackagesForDownloadToken.size();
        for (ContentPackage contentPackage : allContentPackagesForDownloadToken) {
            int contentPackageID = (int) contentPackage.getContentPackageID();
            // The publication page id goes in the first argument, which the service receives as
            // its cover id. The content package id goes in the second, which names the files on
            // disk.
            downloadCoverThumbnail(contentPackage.getThumbnailPublicationPageID(), contentPackageID);
        }
        // No package ever reaches imageDownloaded here, so the batch is ended by hand.
        if (totalImages == 0) {
            mIsDownloadingMultipleImages = false;
            if (listener != null) {
                listener.onImageDownloaded();
            }
        }
    }


    /**
     * Downloads the cover thumbnail for all special content packages.
     */
    public void downloadCoverThumbnailsForSpecialContentPackages(final Context context, int defaultDownloadToken) {
        mIsDownloadingMultipleImages = true;
        imageCounter = 0;

        // Each additional download token is looked up separately, and all results are merged into
        // one list. A package listed under two tokens is added, downloaded and counted once per
        // token.
        List<String> aTokens = TWPreferencesHelper.getAdditionalDownloadTokens(mContext);
        ArrayList<ContentPackage> allSpecialContentPackages = new ArrayList<ContentPackage>();

        for (String aToken : aTokens) {
            List<ContentPackage> contentPackagesForSpecialToken = ContentPackageHelper.getAllContentPackagesForDownloadToken(mContext, aToken);
            allSpecialContentPackages.addAll(contentPackagesForSpecialToken);
        }
        Log.d(TAG, "special contentpackages " + allSpecialContentPackages.size());
        totalImages = allSpecialContentPackages.size();
        if (totalImages > 0) {
            for (ContentPackage contentPackage : allSpecialContentPackages) {
                int contentPackageID = (int) contentPackage.getContentPackageID();
                downloadCoverThumbnail(contentPackage.getThumbnailPublicationPageID(), contentPackageID);
            }
        } else {
            if (listener != null) {
                listener.onImageDownloaded();
            }
        }
    }

    /**
     * Only the full-size file is checked for caching. If it exists, nothing is downloaded and the
     * small copy is not regenerated.
     */
    public void downloadCoverThumbnail(final int contentPackageID, final int pubID) {
        try {
            final File contentPackageCoverThumbPathWithID = TWDownloadFileManager.getContentPackageCoverThumbPathWithID(pubID, mContext);
            final File contentPackageCoverThumbSmallPathWithID = TWDownloadFileManager.getContentPackageCoverThumbSmallPathWithID(pubID, mContext);

            if (contentPackageCoverThumbPathWithID.exists()) {
                if (mIsDownloadingMultipleImages) {
                    imageDownloaded();
                } else {
                    if (listener != null) {
                        listener.onImageDownloaded();
                    }
                }
            } else {
                Log.d(TAG, "downloadCoverThumbnail " + contentPackageID);

                TWApiClient client = new TWApiClient(mContext);
                // Only the cover service below starts a download here. The client's callbacks
                // repeat the same resize-and-report steps.
                client.setOnApiClientListener(new TWApiClient.onApiClientListener() {
                    @Override
                    public void onFileFailed() {
                        if (mIsDownloadingMultipleImages) {
                            imageDownloaded();
                        } else {
                            if (listener != null) {
                                listener.onImageDownloadFailed(new TWApiException("download cover failed"));
                            }
                        }
                    }

                    @Override
                    public void onFileDownload() {
                        Bitmap bitmap = BitmapFactory.decodeFile(contentPackageCoverThumbPathWithID.getAbsolutePath());
                        if (bitmap != null) {
                            // Width is fixed at 240, and height keeps the aspect ratio. For
                            // example, a 600×900 cover gives 240×360. The multiply comes before
                            // the divide so the integer result does not truncate toward zero.
                            Bitmap resized = Bitmap.createScaledBitmap(bitmap, 240, 240 * bitmap.getHeight() / bitmap.getWidth(), false);
                            try {
                                FileOutputStream out = new FileOutputStream(contentPackageCoverThumbSmallPathWithID);
                                resized.compress(Bitmap.CompressFormat.JPEG, 100, out);
                                out.flush();
                                out.close();
                            } catch (FileNotFoundException e) {
                                e.printStackTrace();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                        if (mIsDownloadingMultipleImages) {
                            imageDownloaded();
                        } else {
                            if (listener != null) {
                                listener.onImageDownloaded();
                            }
                        }
                    }
                });

                CoverDownloadService.CoverDownloadListener coverDownloadListener = new CoverDownloadService.CoverDownloadListener() {
                    @Override
                    public void onCoverDownloadSucceeded() {
                        // Reads back the full-size file the service just saved. A file that cannot
                        // be decoded yields null, which skips the small copy but still reports
                        // success.
                        Bitmap bitmap = BitmapFactory.decodeFile(contentPackageCoverThumbPathWithID.getAbsolutePath());
                        if (bitmap != null) {
                            // Same 240-wide scaling as above. For example, 800×1200 becomes
                            // 240×360.
                            Bitmap resized = Bitmap.createScaledBitmap(bitmap, 240, 240 * bitmap.getHeight() / bitmap.getWidth(), false);
                            try {
                                // Overwrites any earlier small copy at the same path. Write errors
                                // are only printed, and the outcome is still reported.
                                FileOutputStream out = new FileOutputStream(contentPackageCoverThumbSmallPathWithID);
                                resized.compress(Bitmap.CompressFormat.JPEG, 100, out);
                                out.flush();
                                out.close();
                            } catch (FileNotFoundException e) {
                                e.printStackTrace();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                        if (mIsDownloadingMultipleImages) {
                            imageDownloaded();
                        } else {
                            if (listener != null) {
                                listener.onImageDownloaded();
                            }
                        }
                    }

                    @Override
                    public void onCoverDownloadFailed() {
                        // In a batch, a failed cover counts as finished so the batch can still
                        // complete. Only single downloads report the failure.
                        if (mIsDownloadingMultipleImages) {
                            imageDownloaded();
                        } else {
                            if (listener != null) {
                                listener.onImageDownloadFailed(new TWApiException("download cover failed"));
                            }
                        }
                    }
                };

                final File contentPackageCoverThumbPathWithID2 = TWDownloadFileManager.getContentPackageCoverThumbPathWithID(pubID, mContext);
                CoverDownloadService downloaderService = new CoverDownloadService(mContext, coverDownloadListener);
                // The full-size path is fetched again for the service, and the service saves the
                // cover there. The listener above then resizes it.
                downloaderService.downloadAndSaveCoverThumbnail(contentPackageID, true, pubID, contentPackageCoverThumbPathWithID2);


            }
        } catch (TWApiException e) {
            // This path reports straight to the listener even during a batch, and it does not
            // advance the counter.
            if (listener != null) {
                listener.onImageDownloadFailed(e);
            }
        }
    }

    /**
     * Fires the listener only when the counter exactly equals the total. It then clears the flag,
     * so later calls to downloadCoverThumbnail report per cover again.
     */
    private void imageDownloaded() {
        imageCounter++;
        Log.d(TAG, "imageDownloaded " + imageCounter);
        if (imageCounter == totalImages) {
            mIsDownloadingMultipleImages = false;
            if (listener != null) {
                listener.onImageDownloaded();
            }
        }
    }


    /**
     * During a batch, onImageDownloaded arrives once, at the end. onImageDownloadFailed comes from
     * single downloads or from a TWApiException thrown while preparing one.
     */
    public static abstract class onImageDownloadHelperListener {
        public abstract void onImageDownloaded();

        public abstract void onImageDownloadFailed(TWApiException e);
    }
}
