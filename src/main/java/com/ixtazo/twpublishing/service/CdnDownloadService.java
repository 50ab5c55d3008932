/*
 * Downloads, in the background, the page PDFs, thumbnails and article images of the publications
 * in one content package, and records finished pages and publications in the database.
 * downloadContentForContentPackage filters the publications. A worker thread then creates two
 * fixed pools of three threads each. Page tasks run on PAGE_EXECUTOR, and each page task submits
 * its file downloads to FILE_EXECUTOR and waits for them. Each file fetch goes through
 * downloadFileAttempt with the shared CDN client from CdnDownloadHelper, for at most three
 * attempts. Results reach the listeners through Handlers on the main looper: one callback per
 * cleanly finished page and one for the whole run.
 */
package com.ixtazo.twpublishing.service;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.ixtazo.twpublishing.TWApplication;
import com.ixtazo.twpublishing.api.TWApiException;
import com.ixtazo.twpublishing.api.TWAppManager;
import com.ixtazo.twpublishing.dao.ContentItem;
import com.ixtazo.twpublishing.dao.ContentPackagePublication;
import com.ixtazo.twpublishing.dao.ContentPackagePublicationDao;
import com.ixtazo.twpublishing.dao.PublicationPage;
import com.ixtazo.twpublishing.dao.PublicationPageDao;
import com.ixtazo.twpublishing.helper.ContentHelper;
import com.ixtazo.twpublishing.helper.PublicationHelper;
import com.ixtazo.twpublishing.helper.PublicationPageHelper;
import com.ixtazo.twpublishing.utils.ReplicaLightController;
import com.ixtazo.twpublishing.utils.TWPreferencesHelper;
import com.ixtazo.twpublishing.utils.TWUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorCompletionService;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;

public class CdnDownloadService {


    /**
     * Receives onPageDownloadSuccess(true) on the main thread each time markPreviewAsDownloaded
     * records a page.
     */
    public interface PageDownloadListener<T> {
        void onPageDownloadSuccess(T result) ;
        void onPageDownloadFailure();
    }

    /**
     * Receives exactly one callback per downloadContentForContentPackage call, on the main thread,
     * after the run ends with success or failure.
     */
    public interface ContentDownloadListener<T> {
        void onContentDownloadSuccess(T result) ;
        void onContentDownloadFailure();
    }

    /**
     * Used from worker threads as well, for preferences, the application's DAO session, network
     * checks and the main looper.
     */
    private Context mContext;
    private ContentDownloadListener<Boolean> mContentDownloadListener;
    private PageDownloadListener<Boolean> mPageDownloadListener;

    public CdnDownloadService(Context mContext, ContentDownloadListener<Boolean> contentDownloadListener, PageDownloadListener<Boolean> pageDownloadListener){
        this.mContext = mContext;
        this.mContentDownloadListener = contentDownloadListener;
        this.mPageDownloadListener = pageDownloadListener;
    }

    private final static int TIMEOUT_INTERVAL = 5 * 1000;
    private int mTimeoutInterval = TIMEOUT_INTERVAL;


    /**
     * Static and replaced on each downloadContentForContentPackage run; runs hold EXECUTOR_LOCK,
     * so overlapping calls wait for the earlier download to finish.
     */
    private static ExecutorCompletionService PAGE_EXECUTOR;
    /**
     * Holds the file downloads of the current run; it is reassigned together with PAGE_EXECUTOR,
     * and page tasks read it at the moment they submit.
     */
    private static ExecutorCompletionService FILE_EXECUTOR;
    /**
     * Serializes whole runs, so one run cannot swap the static executors while another run's tasks
     * still use them.
     */
    private static final Object EXECUTOR_LOCK = new Object();
    /**
     * Also the thread count of each pool, so a run has at most three pages and three file
     * downloads in flight at once.
     */
    private static final int RETRIES = 3;

    /**
     * Downloads the content of the publications that belong to the given content package
     * @param id
     * @param publications
     */
    public void downloadContentForContentPackage(final int id, final List<ContentPackagePublication> publications) throws TWApiException {


        final List<ContentPackagePublication> publicationsToDownload = new ArrayList<ContentPackagePublication>();

        for (ContentPackagePublication publication : publications) {
            // Only publications of package id are kept: with id 5, entries from packages 5, 7 and
            // 5 leave two.
            if (publication.getContentPackageID() != id) {
                continue;
            }
            publicationsToDownload.add(publication);
        }

        // The work leaves the caller's thread, so this method returns as soon as the thread
        // starts.
        Thread mThread = new Thread(new Runnable() {
            @Override
            public void run() {
                final boolean fResult;

                boolean result = false;
                synchronized (EXECUTOR_LOCK) {
                    // New pools are created for each run because the previous run's pools were
                    // shut down in finally and cannot accept tasks again.
                    ExecutorService pagePool = Executors.newFixedThreadPool(RETRIES);
                    ExecutorService filePool = Executors.newFixedThreadPool(RETRIES);
                    PAGE_EXECUTOR = new ExecutorCompletionService(pagePool);
                    FILE_EXECUTOR = new ExecutorCompletionService(filePool);
                    try {
                        // Without a connection nothing is attempted and result stays false, so the
                        // listener receives a failure.
                        if (TWUtils.haveNetworkConnection(mContext)) {

                            result = newDownloadContentForPublications(publicationsToDownload, RETRIES);

                        }
                    }  catch (Exception e) {
                        // A TWApiException from any publication ends the run here; publications
                        // already marked as downloaded keep that flag.
                        e.printStackTrace();
                    } finally {
                        // shutdownNow interrupts tasks still running, e.g. file downloads of other
                        // pages left after a failure.
                        pagePool.shutdownNow();
                        filePool.shutdownNow();
                    }
                }
                // Copied into a final variable so the main-thread Runnable can read it.
                fResult = result;
                // Forward results to the UI thread...
                new Handler(mContext.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (fResult) {
                            mContentDownloadListener.onContentDownloadSuccess(true);
                        } else {
                            mContentDownloadListener.onContentDownloadFailure();
                        }
                    }
                });
            }
        });

        mThread.start();

    }

    /**
     * Processes publications strictly one after another. A publication is marked as downloaded
     * only after all its pages succeed, and the first exception stops the loop and propagates to
     * the run.
     */
    private boolean newDownloadContentForPublications(List<ContentPackagePublication> packagePublication, int retries) throws TWApiException {

        List<ContentPackagePublication> currentPP = packagePublication;
        long startTime = 0;

        while(currentPP.size()>0){

            ContentPackagePublication pp = currentPP.get(0);
            startTime = System.currentTimeMillis();
            Log.d(CdnDownloadService.class.getSimpleName(), "Start for publication: " + pp.getPublicationID());

            downloadContentForPublication(pp);
            markPublicationDownloaded(pp);

            // subList is a view of the remaining elements: three publications leave views of sizes
            // 2, 1 and 0, and the last one ends the loop.
            currentPP = currentPP.subList(1, currentPP.size());

            Log.d(CdnDownloadService.class.getSimpleName(), "Finish for publication: " + pp.getPublicationID() + "time: " + (System.currentTimeMillis() - startTime));
        }

        if(currentPP.size()==0){
            return true;
        }else{
            return false;
        }

    }

    /**
     * Persists the downloaded flag through the application's DAO session, on the run's worker
     * thread.
     */
    private void markPublicationDownloaded(ContentPackagePublication publication) {
        ContentPackagePublicationDao packagePublicationDao = ((TWApplication) mContext.getApplicationContext()).daoSession.getContentPackagePublicationDao();
        publication.setDownloaded(true);
        packagePublicationDao.update(publication);
    }


    /**
     *
     * Download all the content items and pdf files needed to display the issue offline
     * @param publication
     * @throws TWApiException
     */
    private void downloadContentForPublication(final ContentPackagePublication publication) throws TWApiException {

        // If the helper returns no pages, no request is made and the caller still marks the
        // publication as downloaded.
        final List<PublicationPage> publicationPageList = PublicationHelper.pagesNotDownloadedForPublicationID(publication.getPublicationID(), mContext);

        if (publicationPageList.size()>0) {
            final List<Future> publicationFutures = new ArrayList<Future>();


            for (final PublicationPage page : publicationPageList) {

                // Each page task downloads the PDF and the small thumbnail, plus the large article
                // images when they are enabled, then blocks on those file futures before marking
                // the page.
                Callable publicationTask = new Callable<Void>() {

                    public Void call() throws TWApiException {
                        Log.d(CdnDownloadService.class.getSimpleName(), "Start for publication page: " + page.getPublicationPageID());
                        final int localPublicationId = (int) page.getPublicationID();
                        final int localPublicationPageId = (int) page.getPublicationPageID();


                        Log.d(CdnDownloadService.class.getSimpleName(), "Start for publication page image thumbnail: " + localPublicationPageId);
                        final List<Future> pageFutures = new ArrayList<Future>();

                        // Download PDF and preview thumbnail for page

                        pageFutures.add(FILE_EXECUTOR.submit(new Callable() {
                            @Override
                            public Object call() throws Exception {
                                downloadPdfFile(localPublicationId, localPublicationPageId);
                                return null;
                            }
                        }));

                        pageFutures.add(FILE_EXECUTOR.submit(new Callable() {
                            @Override
                            public Object call() throws Exception {
                                downloadPreviewThumbnailFile(localPublicationId, localPublicationPageId);
                                return null;
                            }
                        }));


                        Log.d(CdnDownloadService.class.getSimpleName(), "Finish for publication page image thumbnail: " + localPublicationPageId);

                        // Article images are fetched only when TWAppManager reports them
                        // available; otherwise the page finishes with the PDF and thumbnail alone.
                        if (TWAppManager.pdfArticleImagesAvailable(mContext)) {


                            final List<ContentItem> contentItemsPages = downloadContentItems(localPublicationId, localPublicationPageId);

                            // Plain and enrichment images are merged into one list, so both kinds
                            // are fetched with the same LARGE image URL.
                            contentItemsPages.addAll(downloadEnrichmentContentItems(localPublicationId, localPublicationPageId));

                            for (final ContentItem contentItem : contentItemsPages) {

                                Log.d(CdnDownloadService.class.getSimpleName(), "Start for publication page image: " + contentItem.getContentItemId());

                                pageFutures.add(FILE_EXECUTOR.submit(new Callable() {
                                    @Override
                                    public Object call() throws Exception {

                                        downloadContentItemImage((int)contentItem.getContentItemId(), localPublicationId);
                                        return null;
                                    }
                                }));
                                Log.d(CdnDownloadService.class.getSimpleName(), "Finish for publication page image: " + contentItem.getContentItemId());
                            }
                        }
                        boolean error = false;
                        // FILE_EXECUTOR is shared by all page tasks, so each page waits on its
                        // own futures.
                        for (int i = 0; i < pageFutures.size(); i++) {
                            Log.d(CdnDownloadService.class.getSimpleName(), "FILE_EXECUTOR take " + i);
                            try {
                                // waiting for this page's own task
                                pageFutures.get(i).get();
                            } catch (InterruptedException e) {
                                // An interrupt, e.g. from shutdownNow, sets error and waiting goes
                                // on for the remaining futures, so the page is left unmarked.
                                Log.d(CdnDownloadService.class.getSimpleName(), "FILE_EXECUTOR InterruptedException take " + i);
                                e.printStackTrace();
                                error = true;
                            } catch (ExecutionException e) {
                                Log.d(CdnDownloadService.class.getSimpleName(), "FILE_EXECUTOR ExecutionException take " + i);
                                e.printStackTrace();

                                // A failed file cancels every future of this page, with no effect
                                // on those already finished, and then fails the page task.
                                for (Future pageFuture : pageFutures) {
                                    pageFuture.cancel(true);
                                }
                                throw new TWApiException("Failed downloading publication");
                            }
                        }
                        // Marking only after every future finished cleanly keeps a page with
                        // missing files out of the downloaded set.
                        if (!error) {
                            markPreviewAsDownloaded(localPublicationPageId);
                        }

                        Log.d(CdnDownloadService.class.getSimpleName(), "Finish for publication page: " + page.getPublicationPageID());
                        return null;
                    }

                };

                publicationFutures.add(PAGE_EXECUTOR.submit(publicationTask));
            }

            // Waits for as many completions as pages submitted; take() hands them back in
            // completion order, not submission order.
            for (int i = 0; i < publicationFutures.size(); i++) {
                try {
                    // taking to remove done task from queue
                    PAGE_EXECUTOR.take().get();
                } catch (InterruptedException e) {
                    // An interrupt is only logged, and the loop moves on to its next count.
                    e.printStackTrace();
                } catch (ExecutionException e) {
                    e.printStackTrace();
                    // cancel(true) interrupts other page tasks still running; the thrown exception
                    // then ends the whole run in downloadContentForContentPackage.
                    for (Future publicationFuture : publicationFutures) {
                        publicationFuture.cancel(true);
                    }
                    throw new TWApiException("Failed downloading publication");
                }
            }
        }
    }

    /**
     * Only queries the database, with no network access: it returns items of type ContentItemImage
     * linked to this page through PUBLICATION_PAGE_CONTENT.
     */
    private List<ContentItem> downloadContentItems(int localPublicationId, int localPublicationPageId) {
        return ((TWApplication) mContext.getApplicationContext()).daoSession.getContentItemDao().queryRaw("WHERE CONTENT_TYPE = \'ContentItemImage\' AND CONTENT_ID IN (SELECT CONTENT_ID FROM PUBLICATION_PAGE_CONTENT WHERE PUBLICATION_ID=? AND PUBLICATION_PAGE_ID =?)", Integer.toString(localPublicationId), Integer.toString(localPublicationPageId));
    }

    /**
     * Same query as above, for items of type ContentItemImageEnrichment.
     */
    private List<ContentItem> downloadEnrichmentContentItems(int localPublicationId, int localPublicationPageId) {
        return ((TWApplication) mContext.getApplicationContext()).daoSession.getContentItemDao().queryRaw("WHERE CONTENT_TYPE = \'ContentItemImageEnrichment\' AND CONTENT_ID IN (SELECT CONTENT_ID FROM PUBLICATION_PAGE_CONTENT WHERE PUBLICATION_ID=? AND PUBLICATION_PAGE_ID =?)", Integer.toString(localPublicationId), Integer.toString(localPublicationPageId));
    }


    /**
     * Runs on a page worker thread. It reloads the page by id, sets its PDF flag, saves it and
     * notifies the page listener on the main thread.
     */
    private void markPreviewAsDownloaded(int localPublicationPageId) {
        PublicationPageDao pageDao = ((TWApplication) mContext.getApplicationContext()).daoSession.getPublicationPageDao();
        PublicationPage page = pageDao.load((long) localPublicationPageId);
        page.setPDFDownloaded(true);
        pageDao.update(page);


        // Forward results to the UI thread...
        new Handler(mContext.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                mPageDownloadListener.onPageDownloadSuccess(true);
            }
        });


    }


    /**
     * Each download helper resolves its target file, takes the shared client and fills a URL
     * template: a pdfPattern ending in "%PUBPAGE_ID%.pdf" becomes "12.pdf" for page 12.
     */
    private void downloadPdfFile(int localPublicationId, int localPublicationPageId) throws TWApiException {
        File destFile = PublicationPageHelper.pdfFilePathForPublicationPageID(localPublicationId, localPublicationPageId, mContext);
        CdnDownloadHelper.DownloadCredentialsHttpClient downloadCredentials = CdnDownloadHelper.getHttpClientWithFreshSignedCookie(mContext);
        String url = downloadCredentials.downloadCredentials.pdfPattern.replace("%PUBPAGE_ID%", "" + localPublicationPageId);
        downloadCdnFile(downloadCredentials.httpClient, url, destFile);
    }

    private void downloadPreviewFile(int localPublicationId, int localPublicationPageId) throws TWApiException {
        File destFile = PublicationPageHelper.previewFilePathForPublicationPageID(localPublicationId, localPublicationPageId, mContext);
        CdnDownloadHelper.DownloadCredentialsHttpClient downloadCredentials = CdnDownloadHelper.getHttpClientWithFreshSignedCookie(mContext);
        // %SIZENAME% comes from getSizeForPreview, so device type, quality setting and light mode
        // choose the preview size.
        String url = downloadCredentials.downloadCredentials.previewPattern.replace("%SIZENAME%", getSizeForPreview());
        url = url.replace("%PUBPAGE_ID%", "" + localPublicationPageId);
        downloadCdnFile(downloadCredentials.httpClient, url, destFile);
    }

    private void downloadPreviewThumbnailFile(int localPublicationId, int localPublicationPageId) throws TWApiException {
        File destFile = PublicationPageHelper.previewThumbnailFilePathForPublicationPageID(localPublicationId, localPublicationPageId, mContext);
        CdnDownloadHelper.DownloadCredentialsHttpClient downloadCredentials = CdnDownloadHelper.getHttpClientWithFreshSignedCookie(mContext);
        // Thumbnails always use the SMALL size, whatever the page quality setting.
        String url = downloadCredentials.downloadCredentials.previewPattern.replace("%SIZENAME%", "SMALL");
        url = url.replace("%PUBPAGE_ID%", "" + localPublicationPageId);
        downloadCdnFile(downloadCredentials.httpClient, url, destFile);
    }

    private void downloadContentItemImage(int localContentItemId, int localPublicationId) throws TWApiException {
        File destFile = ContentHelper.filePathForContentItemId(localPublicationId, localContentItemId, mContext);
        CdnDownloadHelper.DownloadCredentialsHttpClient downloadCredentials = CdnDownloadHelper.getHttpClientWithFreshSignedCookie(mContext);
        // Images always use LARGE, and %IMAGE_ID% takes the content item id, not the page id.
        String url = downloadCredentials.downloadCredentials.imagePattern.replace("%SIZENAME%", "LARGE");
        url = url.replace("%IMAGE_ID%", "" + localContentItemId);
        downloadCdnFile(downloadCredentials.httpClient, url, destFile);
    }


    private void downloadCdnFile(HttpClient httpClient, String url, File destFile) throws TWApiException {

            // Starts the attempt count at 1; downloadFileAttempt stops retrying after attempt 3.
            downloadFileAttempt(httpClient, url, destFile, 1);

    }


    /**
     * Makes one attempt and, on any exception, calls itself with the count raised. Each retry
     * fetches the client from CdnDownloadHelper again, so credentials dropped after a 403 are
     * renewed before the next request.
     */
    private void downloadFileAttempt(HttpClient httpClient, String url, File destFile, int attemptNumber) throws TWApiException {

        // The network check sits outside the try, so a missing connection ends the attempt chain
        // at once, with no further retries.
        if (!TWUtils.haveNetworkConnection(mContext)) {
            throw new TWApiException("No internet connection");
        }
        try {

                HttpGet httpGet = new HttpGet(url);
                HttpResponse httpResponse;
                try {
                    httpResponse = httpClient.execute(httpGet);
                } catch (Exception e) {
                    Log.d("CdnDownloadService", "url failed: " + url);
                    // Transport errors become an exception that the outer catch handles as a
                    // failed attempt.
                    throw new TWApiException("Failure: downloadCdnFile failed for " + url);
                }

                // NOTE : 204 is a valid status for return OK
                int statusCode = httpResponse.getStatusLine().getStatusCode();


                if (!(statusCode >= 200 && statusCode < 300)) {

                    Log.d("CdnDownloadService", "url failed " + statusCode + ": " + url);
                    // failed image and preview downloads still write the response body
                    boolean imageUrl = url.indexOf("Image") > -1 || url.indexOf("Preview") > -1;

                    // A 403 drops cached credentials so the retry asks for new signed cookies.
                    if (statusCode == 403) {
                        CdnDownloadHelper.compromiseCredentials();
                    }

                    // Other URLs, such as PDFs, fail the attempt on a non-2xx status and are
                    // retried.
                    if (!imageUrl) {
                        throw new Exception("Failure: downloadCdnFile failed for " + url);
                    }
                }

                HttpEntity httpEntity = httpResponse.getEntity();
                InputStream inputStream = httpEntity.getContent();

                // Creates missing folders. An existing file is truncated by FileOutputStream and
                // rewritten from the start.
                destFile.getParentFile().mkdirs();

                if (!destFile.exists()) {
                    try {
                        destFile.createNewFile();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

                FileOutputStream fileOutputStream = new FileOutputStream(destFile);

                byte[] buffer = new byte[1024];
                int byteRead;

                while ((byteRead = inputStream.read(buffer)) > 0) {
                    // Each chunk's size is reported to ReplicaLightController, whose light flag
                    // also drives getSizeForPreview.
                    ReplicaLightController.getInstance().registerDownloadedDataSize(byteRead);
                    fileOutputStream.write(buffer, 0, byteRead);
                }
                fileOutputStream.flush();
                fileOutputStream.close();
                inputStream.close();

        } catch (Exception exception) {


            // For example, attempts 1 and 2 fail and recurse; if attempt 3 fails too, a
            // TWApiException with a fixed message is thrown and the earlier causes are lost.
            if (attemptNumber < 3) {
                Log.d("CdnDownloadService", "Retrial " + attemptNumber + " for url: " + url);
                downloadFileAttempt(CdnDownloadHelper.getHttpClientWithFreshSignedCookie(mContext).httpClient, url, destFile, attemptNumber + 1);
            } else {
                throw new TWApiException("Failure in processing downloadCdnFile");
            }
        }
    }


    //TODO: check if this info is valid or a more dedicated interface should be implemented
    private String getSizeForPreview() {
        // A Honeycomb tablet gets XLARGE. Otherwise page quality 0, 1 or 2 gives SMALL, MEDIUM or
        // LARGE, and any other value keeps LARGE.
        String result = "LARGE";
        if (TWUtils.isHoneycombTablet(mContext)) {
            result = "XLARGE";
        } else if (TWPreferencesHelper.getPageQuality(mContext) == 0) {
            result = "SMALL";
        } else if (TWPreferencesHelper.getPageQuality(mContext) == 1) {
            result = "MEDIUM";
        } else if (TWPreferencesHelper.getPageQuality(mContext) == 2) {
            result = "LARGE";
        }

        // Light mode overrides every other choice, so a tablet in light mode gets SMALL.
        if(ReplicaLightController.getInstance().getLight()){
            result = "SMALL";
        }

        return result;
    }
}
