/*
 * Downloads cover preview images in the background, saves them to files and reports the outcome to
 * a listener on the main thread. getCoverDownloadUrl builds the image URL from the stored
 * free-content bucket URL. downloadAndSaveCoverThumbnail submits a task to a pool shared by all
 * instances; the task checks connectivity, gets a client from DownloadHelper and has
 * downloadCoverFile stream the response into the file. The size of each chunk is reported to
 * ReplicaLightController as it is written.
 */
package com.ixtazo.twpublishing.service;

import android.content.Context;
import android.os.Handler;

import com.ixtazo.twpublishing.api.TWApiException;
import com.ixtazo.twpublishing.utils.ReplicaLightController;
import com.ixtazo.twpublishing.utils.TWPreferencesHelper;
import com.ixtazo.twpublishing.utils.TWUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;

public class CoverDownloadService {

    /**
     * Static, so every instance shares these three threads and further downloads wait in its
     * queue.
     */
    private static ExecutorService EXECUTOR = Executors.newFixedThreadPool(3);
    private Context mContext;
    private CoverDownloadListener mCoverDownloadListener;

    public interface CoverDownloadListener {
        void onCoverDownloadSucceeded();

        void onCoverDownloadFailed();
    }

    public CoverDownloadService(Context context, CoverDownloadListener coverDownloadListener) {
        this.mContext = context;
        this.mCoverDownloadListener = coverDownloadListener;
    }

    /**
     * Throws RuntimeException when UD_FREECONTENTBUCKETURL is null or empty. With bucket value B,
     * package 12, page 34 and mainCover true the result is
     * Bdata/12/covers/Preview-MEDIUM-34.jpg?t= followed by the current milliseconds; false gives
     * XSMALL. No separator is added after the bucket value, and the t value makes each request URL
     * different.
     */
    public static String getCoverDownloadUrl(Context context, int contentPackageId, int publicationPageId, boolean mainCover) {

        final String freeContentBucketUrl = TWPreferencesHelper.getStringValue(context, "UD_FREECONTENTBUCKETURL");

        if (freeContentBucketUrl != null && !freeContentBucketUrl.isEmpty()) {

           return freeContentBucketUrl + "data/" + contentPackageId + "/covers/Preview-"
                    + (mainCover?"MEDIUM":"XSMALL") + "-" + publicationPageId + ".jpg?t=" + System.currentTimeMillis();
        }else{
            throw new RuntimeException( "FreeContentBucketUrl not defined." );
        }

    }

    /**
     * Returns at once, before the download runs. Success requires a network connection and a
     * normal return from downloadCoverFile. A missing connection, a missing bucket URL or any
     * download error ends as onCoverDownloadFailed, and the exception itself is discarded.
     */
    public void downloadAndSaveCoverThumbnail(final int publicationPageId, final boolean mainCover, final int contentPackageId, final File coverFileInfo) throws TWApiException {

        EXECUTOR.submit( new Runnable() {

            public void run() {

            	boolean threadResult = false;
            	try {

            		if(TWUtils.haveNetworkConnection( mContext )){

            			final HttpClient httpClient = DownloadHelper.createHttpClient();

            			final String totalCoverUrl = getCoverDownloadUrl(mContext, contentPackageId, publicationPageId, mainCover);
            			CoverDownloadService.this.downloadCoverFile(httpClient, totalCoverUrl, coverFileInfo);

            			// The cover has been downloaded and saved
            			threadResult = true;
            		}

            	}catch ( Exception e) {
				}

            	// With no listener the result is not reported at all.
            	if(mCoverDownloadListener != null){

            		// Report the result on the main thread

            		final boolean fResult = threadResult;
            		// Callbacks are posted to the context's main looper, so they run on the UI
            		// thread and not on the pool thread.
            		new Handler(mContext.getMainLooper()).post(new Runnable() {

                        public void run() {
                            if(fResult) {
                                mCoverDownloadListener.onCoverDownloadSucceeded();
                            }else{
                                mCoverDownloadListener.onCoverDownloadFailed();
                            }
                        }
                    });
            	}
            }
        } );

    }

    /**
     * Downloads and saves one cover file.
     *
     * @throws TWApiException
     */
    private void downloadCoverFile(final HttpClient httpClient, final String url, final File coverFileInfo) throws TWApiException {

        final HttpGet httpGet = new HttpGet(url);

        try {

            final HttpResponse response = httpClient.execute(httpGet);

            final int statusCode = response.getStatusLine().getStatusCode();
            if (statusCode >= 200 && statusCode < 300) {

                final InputStream in = response.getEntity().getContent();

                // Missing parent directories are created; a failed createNewFile is only printed,
                // and opening the stream below then decides whether writing can go ahead.
                coverFileInfo.getParentFile().mkdirs();
                if (!coverFileInfo.exists()) {
                    try {
                        coverFileInfo.createNewFile();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

                // FileOutputStream truncates an existing file, so an earlier cover at this path is
                // overwritten.
                OutputStream out = new FileOutputStream(coverFileInfo);
                byte buf[] = new byte[1024];
                int len;
                // Copies in chunks of up to 1024 bytes until read returns 0 or -1.
                while ((len = in.read(buf)) > 0) {

                	// We register the downloaded data in order for Replica Light mechanism to work
                	ReplicaLightController.getInstance().registerDownloadedDataSize( len );

                    out.write(buf, 0, len);
                }
                out.flush();
                out.close();

                in.close();

            } else {
                throw new TWApiException("Failure: downloadCoverFile failed for " + url);
            }

        } catch (Exception e) {
            // Every failure, including the non-2xx TWApiException thrown just above, is replaced
            // by a new TWApiException naming the URL.
            throw new TWApiException("Failure in processing downloadCoverFile for url: " + url);
        }

    }


}
