/*
 * Syncs a content package's publication metadata from the server into local DAO tables, then
 * downloads the page previews, page PDFs and article images those tables describe. The usual order
 * is three steps: downloadPublicationListForContentPackage stores the publication rows,
 * downloadAllRequiredPdfPublicationsForContentPackage parses each publication's page, placement
 * and content XML, and then the files are fetched. That last step runs either through
 * CdnDownloadService or through the page-by-page queue driven by downloadPdfFilesForPublication.
 * The queue keeps shared state in fields (the queue list, the publication in flight, per-pass page
 * counters and a retry count), and the markPdf callbacks advance it until the queue empties or
 * retries run out. A listener set beforehand receives start, progress, finish and failure events,
 * and a few JSON helpers build or store pages for a second server format.
 */
package com.ixtazo.twpublishing.api.parser;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteConstraintException;
import android.graphics.Bitmap;
import android.util.Log;

import com.androidquery.util.XmlDom;
import com.ixtazo.twpublishing.TWApplication;
import com.ixtazo.twpublishing.api.TWApiClient;
import com.ixtazo.twpublishing.api.TWApiException;
import com.ixtazo.twpublishing.api.TWAppManager;
import com.ixtazo.twpublishing.api.model.TWPublicationPage;
import com.ixtazo.twpublishing.dao.Content;
import com.ixtazo.twpublishing.dao.ContentDao;
import com.ixtazo.twpublishing.dao.ContentItem;
import com.ixtazo.twpublishing.dao.ContentItemDao;
import com.ixtazo.twpublishing.dao.ContentItemMapping;
import com.ixtazo.twpublishing.dao.ContentPackage;
import com.ixtazo.twpublishing.dao.ContentPackageDao;
import com.ixtazo.twpublishing.dao.ContentPackagePublication;
import com.ixtazo.twpublishing.dao.ContentPackagePublicationDao;
import com.ixtazo.twpublishing.dao.PublicationPage;
import com.ixtazo.twpublishing.dao.PublicationPageContent;
import com.ixtazo.twpublishing.dao.PublicationPageContentDao;
import com.ixtazo.twpublishing.dao.PublicationPageContentItem;
import com.ixtazo.twpublishing.dao.PublicationPageContentItemDao;
import com.ixtazo.twpublishing.dao.PublicationPageDao;
import com.ixtazo.twpublishing.helper.ContentHelper;
import com.ixtazo.twpublishing.helper.PublicationHelper;
import com.ixtazo.twpublishing.helper.PublicationPageHelper;
import com.ixtazo.twpublishing.service.CdnDownloadService;
import com.ixtazo.twpublishing.service.CdnXmlDownloadService;
import com.ixtazo.twpublishing.utils.ReplicaLightController;
import com.ixtazo.twpublishing.utils.ScalingUtilities;
import com.ixtazo.twpublishing.utils.TWPreferencesHelper;
import com.ixtazo.twpublishing.utils.TWUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DownloadHelperParser {

    private static final String TAG = "DownloadHelperParser";

    /**
     * Must be a context whose application object is TWApplication, since every database access
     * casts getApplicationContext() to it to reach daoSession.
     */
    private final Context mContext;
    /**
     * Publication whose pages are currently being fetched; set by downloadPdfFilesForPublication
     * and read by both markPdf methods when the last page of a pass reports back, to re-check and
     * flag that publication.
     */
    private ContentPackagePublication mPubliationDownloading;
    /**
     * Work queue of publications still to fetch; its first element is the one in progress, and an
     * entry is removed only once no pages of it remain pending, so a repeat pass picks the same
     * head again.
     */
    private List<ContentPackagePublication> publicationsToDownload;
    /**
     * Stop flag set just before a parsing step throws; while set, later parse steps,
     * downloadPdfInformation and page downloads return without work. Only
     * downloadAllRequiredPdfPublicationsForContentPackage clears it.
     */
    private boolean mErrorOccured;

    /**
     * Counts repeat passes over incomplete publications, shared by the whole queue rather than
     * kept per publication; reset when a package file download starts.
     */
    private int retryCount;
    /**
     * Queue size at the start of a package file download; the retry limit is twice this value, so
     * 3 publications allow 6 repeat passes.
     */
    private int mNumberOfPublicationsToDownload;

    /**
     * Used without a null check in several paths, so it has to be set through
     * setOnDownloadHelperParserListener before any download or JSON insert starts.
     */
    private onDownloadHelperParserListener listener;
    /**
     * Number of pages requested in the current pass for mPubliationDownloading; the pass ends when
     * publicationPageDownloadedCounter reaches it.
     */
    private int numberOfPagesToDownloadForPublication;
    /**
     * Counts pages of the current pass that have reported back, whether marked downloaded or
     * failed; reset at the start of each pass.
     */
    private int publicationPageDownloadedCounter;


    /**
     * Only stores the context; no network or database work happens until a download method is
     * called.
     */
    public DownloadHelperParser(Context context) {
        mContext = context;
        retryCount = 0;
    }


    /**
     * Abstract class which defines the download callbacks
     */
    public static abstract class onDownloadHelperParserListener {
        /**
         * Fired from calculateNumberOfPagesToDownload with the total of pending pages over the
         * whole queue, which makes it usable as the progress maximum.
         */
        public abstract void onDownloadStarted(int numberOfPagesToDownload);

        /**
         * Fired once per page marked downloaded, and also for each page success reported by
         * CdnDownloadService; a failed page does not fire it.
         */
        public abstract void onPDFFileDownloadComplete();

        /**
         * Fired when the page queue runs empty, or when CdnDownloadService reports the whole
         * content download as successful.
         */
        public abstract void onDownloadFinished();

        /**
         * Receives the no-pages, retry-limit and JSON errors; failures thrown by the public
         * methods reach their caller as exceptions instead.
         */
        public abstract void onDownloadFailed(TWApiException exception);

    }

    /**
     * Set download listener
     *
     * @param listener
     */
    public void setOnDownloadHelperParserListener(onDownloadHelperParserListener listener) {
        this.listener = listener;
    }

    /**
     * Download a publication List for a Content Package
     *
     * @param contentPackageId
     * @return
     * @throws TWApiException
     */
    public boolean downloadPublicationListForContentPackage(int contentPackageId) throws TWApiException {
        TWUtils.log(mContext, "downloadPublicationListForContentPackage cpID:" + contentPackageId, DownloadHelperParser.class, "downloadPublicationListForContentPackage()");

        TWApiClient client = new TWApiClient(mContext);

        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("ContentPackageId", String.valueOf(contentPackageId)));
        // Posts ContentPackageId to the GetContentPackagePublications/ endpoint under the base URL
        // from TWApiClient.getApiUrl; a null result takes the error branch below.
        XmlDom dom = client.execute(TWApiClient.getApiUrl(mContext), "GetContentPackagePublications/", params);
        if (dom != null && dom instanceof XmlDom) {
            String valueToLog = String.valueOf(dom);
            TWUtils.log(mContext, "Parsing GetContentPackagePublications", DownloadHelperParser.class, "downloadPublicationListForContentPackage: " + valueToLog);
            // Each ContentPackagePublication element becomes one ContentPackagePublication row
            // keyed by its PublicationID.
            final List<XmlDom> contentPackagePublications = dom.tags("ContentPackagePublication");
            final TWApplication application = (TWApplication) mContext.getApplicationContext();

            final ContentPackagePublicationDao publicationsDao = application.daoSession.getContentPackagePublicationDao();
            try {
                // An empty list is reported as an error instead of leaving the table unchanged.
                if (contentPackagePublications != null && contentPackagePublications.size() == 0) {
                    throw new TWApiException("DownloadHelperParser - no publications to download");
                }
                // All rows are written inside one runInTx call, so the inserts and updates for the
                // package are grouped in a single database transaction.
                Runnable runnable = new Runnable() {

                    @Override
                    public void run() {
                        Log.d(TAG, "contentPackagePublications " + contentPackagePublications.size());
                        for (XmlDom cdXml : contentPackagePublications) {

                            long publicationID = Long.valueOf(cdXml.text("PublicationID"));
                            ContentPackagePublication publication;
                            // Existing rows are overwritten field by field with the XML values;
                            // publicationForXmlEntry leaves Downloaded and LastPage alone, so
                            // local download state and reading position survive a refresh.
                            if (publicationsDao.load(publicationID) != null) {
                                publication = publicationsDao.load(publicationID);
                                publication = publicationForXmlEntry(cdXml, publication);
                                publicationsDao.update(publication);
                            } else {
                                // New rows start as not downloaded, with LastPage 0.
                                publication = new ContentPackagePublication();
                                publication = publicationForXmlEntry(cdXml, publication);
                                publication.setDownloaded(false);
                                publication.setLastPage(0);
                                publicationsDao.insert(publication);
                            }
                        }
                    }
                };
                application.daoSession.runInTx(runnable);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
                throw new TWApiException("DownloadHelperParser - " + e.getMessage());
            }

            // The method never returns false; every failure leaves it as an exception.
            return true;
        } else {
            // Sets the shared stop flag before throwing, which also makes later
            // downloadPdfInformation calls on this instance skip their work until the flag is
            // cleared.
            mErrorOccured = true;
            TWUtils.log(mContext, "error parsing publication list! cpID:" + contentPackageId, DownloadHelperParser.class, "downloadPublicationListForContentPackage()");
            throw new TWApiException("DownloadHelperParser - error parsing publication list");
        }

    }

    /**
     * Download publications files for a contentPackage
     *
     * @param contentPackageId
     * @return
     * @throws TWApiException
     */
    public boolean downloadAllRequiredPdfPublicationsForContentPackage(int contentPackageId) throws TWApiException {
        TWUtils.log(mContext, "download for CPid: " + contentPackageId, DownloadHelperParser.class, "downloadAllRequiredPdfPublicationsForContentPackage()");
        // Clears a stop flag left by an earlier failed run so this run's parsing can proceed.
        mErrorOccured = false;
        ContentPackageDao contentPackageDao = ((TWApplication) mContext.getApplicationContext()).daoSession.getContentPackageDao();
        // Reads the package row stored earlier; its publications relation supplies the rows
        // written by downloadPublicationListForContentPackage.
        ContentPackage cP = contentPackageDao.load((long) contentPackageId);
        List<ContentPackagePublication> publications = cP.getPublications();
        for (ContentPackagePublication publication : publications) {
            boolean bDownloadOptional = publication.getOptional();
            String publicationType = publication.getPublicationType();
            // The title format is compared case-insensitively with the replica format configured
            // through TWAppManager.
            boolean match = publication.getPublicationTitleFormat().equalsIgnoreCase(TWAppManager.getReplicaPublicationTitleFormat(mContext));
            if (bDownloadOptional || !match) {
                // only download mandatory publications with the matching publication format
                continue;
            }

            boolean canOnlyDownloadMainReplica = TWAppManager.canOnlyDownloadMainReplica(mContext);
            // With the main-only restriction, only publications whose type is main in any letter
            // case are parsed; without it, every mandatory publication with a matching format is.
            // Example: restriction on, types main and supplement, so only the first is parsed.
            if (!canOnlyDownloadMainReplica || (canOnlyDownloadMainReplica && publicationType.equalsIgnoreCase("main"))) {
                downloadPdfInformation((int) publication.getPublicationID());
            }

        }
        // Reports false only when the stop flag is still set after the loop; parse failures
        // themselves leave this method as a thrown TWApiException.
        return (mErrorOccured) ? false : true;
    }

    /**
     * Download optional publication information
     *
     * @param publicationId ID of the PDF publication to look up
     * @throws TWApiException
     */
    public void downloadInformationForOptionalPublication(int publicationId) throws TWApiException {
        // Same parsing as for mandatory publications, but without the optional, format and type
        // filters and without clearing the stop flag first.
        downloadPdfInformation(publicationId);
    }

    /**
     * Download publication pages for a contentPackage
     *
     * @param contentPackageId
     * @throws TWApiException
     */
    public void downloadPdFFilesForContentPackage(int contentPackageId) throws TWApiException {

        final ContentPackage cP = ((TWApplication) mContext.getApplicationContext()).daoSession.getContentPackageDao().load((long) contentPackageId);
        List<ContentPackagePublication> publications = cP.getPublications();

        // Rebuilds the queue from scratch, replacing any queue left from an earlier call on this
        // instance.
        publicationsToDownload = new ArrayList<>();

        for (ContentPackagePublication publication : publications) {
            boolean bDownloadOptional = publication.getOptional();
            String publicationType = publication.getPublicationType();
            // Same filters as in downloadAllRequiredPdfPublicationsForContentPackage, so the
            // queued publications are the ones whose page data was parsed there.
            boolean match = publication.getPublicationTitleFormat().toLowerCase().equalsIgnoreCase(TWAppManager.getReplicaPublicationTitleFormat(mContext));
            if (bDownloadOptional || !match) {
                continue;
            }

            boolean canOnlyDownloadMainReplica = TWAppManager.canOnlyDownloadMainReplica(mContext);
            if (!canOnlyDownloadMainReplica || (canOnlyDownloadMainReplica && publicationType.equalsIgnoreCase("main"))) {
                publicationsToDownload.add(publication);
            }

        }
        //Start downloading
        retryCount = 0;
        mNumberOfPublicationsToDownload = publicationsToDownload.size();
        // calculateNumberOfPagesToDownload also fires onDownloadStarted, even when the total is 0
        // and onDownloadFailed follows right after.
        if (calculateNumberOfPagesToDownload() > 0) {
            // The queued list is handed to CdnDownloadService, whose callbacks are wired in
            // createCdnDownloadServiceWithCallbacks; the queue-driven path through
            // downloadPdfFilesForPublication is not started here.
            createCdnDownloadServiceWithCallbacks().downloadContentForContentPackage(contentPackageId, publicationsToDownload);
        } else {
            listener.onDownloadFailed(new TWApiException("DownloadHelperParser - no pages to download"));
            Log.e(TAG, "No pages to download");
        }
    }

    /**
     * Adapts CdnDownloadService's two listener types to this class's listener, so the service's
     * progress and outcome reach the same callbacks as the queue-driven path.
     */
    private CdnDownloadService createCdnDownloadServiceWithCallbacks() {
        CdnDownloadService.PageDownloadListener pageDownloadListener = new CdnDownloadService.PageDownloadListener<Boolean>() {
            @Override
            public void onPageDownloadSuccess(Boolean downloadPDFFile) {
                // Each page the service saves counts as one progress step for the listener.
                listener.onPDFFileDownloadComplete();
            }

            @Override
            public void onPageDownloadFailure() {
            }

        };

        CdnDownloadService.ContentDownloadListener downloadListener = new CdnDownloadService.ContentDownloadListener<Boolean>() {
            @Override
            public void onContentDownloadSuccess(Boolean success) {
                // Overall success of the service ends the download for the listener.
                listener.onDownloadFinished();
            }

            @Override
            public void onContentDownloadFailure() {
                // The second constructor argument false is passed the same way as in the
                // retry-limit failures of the markPdf methods.
                listener.onDownloadFailed(new TWApiException("DownloadHelperParser - exceeded number of retry's!!", false));
            }
        };

        // A new service instance is created per call, so each download gets its own pair of
        // listeners.
        return new CdnDownloadService(mContext, downloadListener, pageDownloadListener);
    }


    /**
     * Advances the queue: starts a pass for the head publication, or reports completion when the
     * queue is empty or null. Called after a publication is finished, when a pass must be
     * repeated, and recursively when the head has nothing pending.
     */
    private void downloadPublicationFilesInQueue() throws TWApiException {
        if (this.publicationsToDownload != null && this.publicationsToDownload.size() > 0) {
            downloadPdfFilesForPublication(this.publicationsToDownload.get(0));
        } else {
            listener.onDownloadFinished();
        }
    }

    /**
     * Counts pending pages by collecting them into one list; for example queue entries with 12 and
     * 0 pending pages give 12. Fires onDownloadStarted with that count as a side effect.
     */
    private int calculateNumberOfPagesToDownload() {
        List<PublicationPage> pages = new ArrayList<>();
        for (ContentPackagePublication publication : this.publicationsToDownload) {
            Log.d(TAG, "calculate pages for  " + publication.getPublicationID());
            List<PublicationPage> publicationPages = pagesNotDownloadedForPublicationID(publication.getPublicationID());
            Log.d(TAG, "pages " + publicationPages.size());
            pages.addAll(publicationPages);
        }

        listener.onDownloadStarted(pages.size());
        return pages.size();
    }


    /**
     * Sums the NumberOfPages values copied from the publication XML, where an empty value was
     * stored as 0; this count comes from the server header, not from stored page rows.
     */
    private int numberOfPagesForPublications() {

        int number = 0;
        for (ContentPackagePublication publication : this.publicationsToDownload) {
            number += publication.getNumberOfPages();
        }

        return number;
    }

    /**
     * Counterpart of calculateNumberOfPagesToDownload that counts pages the helper reports as
     * downloaded, without notifying the listener.
     */
    private int calculateNumberOfPagesDownloaded() {
        List<PublicationPage> pages = new ArrayList<>();
        for (ContentPackagePublication publication : this.publicationsToDownload) {
            pages.addAll(pagesDownloadedForPublicationID(publication.getPublicationID()));
        }

        return pages.size();
    }

    /**
     * Optional pdf download
     *
     * @param publication
     * @throws TWApiException
     */
    public void downloadOptionalPublication(ContentPackagePublication publication) throws TWApiException {

        // Replaces the shared queue with this one publication so the page count and the start
        // event cover it alone.
        publicationsToDownload = new ArrayList<>();
        publicationsToDownload.add(publication);

        // Fires onDownloadStarted with this publication's pending page count.
        calculateNumberOfPagesToDownload();


        //Start downloading
        final CdnDownloadService downloadService = createCdnDownloadServiceWithCallbacks();
        // A separate one-element list is passed to the service; the content package ID comes from
        // the publication row itself.
        downloadService.downloadContentForContentPackage((int) publication.getContentPackageID(), Arrays.asList(new ContentPackagePublication[]{publication}));

    }

    /**
     * Runs one pass over a publication: every page still pending is requested, and the pass ends
     * when publicationPageDownloadedCounter, advanced by the markPdf methods, equals the number
     * requested here.
     */
    private void downloadPdfFilesForPublication(ContentPackagePublication publication) throws TWApiException {

        // Only pending pages are requested, so a repeat pass skips pages that already succeeded.
        List<PublicationPage> pages = pagesNotDownloadedForPublicationID(publication.getPublicationID());

        if (pages.size() > 0) {

            // Counter, target and current publication are set before any request starts, because a
            // page whose preview already exists is marked synchronously inside this loop, so pass
            // completion can be detected from within it.
            publicationPageDownloadedCounter = 0;
            this.mPubliationDownloading = publication;
            numberOfPagesToDownloadForPublication = pages.size();

            for (PublicationPage page : pages) {

                // Page rows hold long IDs; they are narrowed to int because the download and path
                // helpers take int.
                int publicationID = (int) page.getPublicationID();
                int publicationPageID = (int) page.getPublicationPageID();

                downloadPublicationPageForPublicationID(publicationPageID, publicationID);
                // Article images are fetched only when TWAppManager enables them; the items come
                // from stored content placed on this page, so downloadPdfInformation must have run
                // for the publication first.
                if (TWAppManager.pdfArticleImagesAvailable(mContext)) {
                    List<ContentItem> allContentItems = downloadContentItems(publicationID, publicationPageID);
                    allContentItems.addAll(downloadEnrichmentContentItems(publicationID, publicationPageID));
                    for (ContentItem contentItem : allContentItems) {
                        int contentItemID = (int) contentItem.getContentItemId();
                        // Image fetches do not touch the page counters, so they have no influence
                        // on when the pass ends.
                        downloadContentItemImage(contentItemID, publicationID);
                    }
                }

            }
        } else {
            // A publication with nothing pending is dropped and the queue moves on at once,
            // recursing through downloadPublicationFilesInQueue until a publication with pending
            // pages is found or the queue is empty.
            publicationsToDownload.remove(publication);

            downloadPublicationFilesInQueue();
        }
    }


    /**
     * Only reads the database: returns items of type ContentItemImage whose content is placed on
     * the given page through PUBLICATION_PAGE_CONTENT. That type string is the one
     * contentItemForXmlEntry assigns to image/jpeg and graphic/jpeg items.
     */
    private List<ContentItem> downloadContentItems(int publicationID, int publicationPageID) {
        return ((TWApplication) mContext.getApplicationContext()).daoSession.getContentItemDao().queryRaw("WHERE CONTENT_TYPE = 'ContentItemImage' AND CONTENT_ID IN (SELECT CONTENT_ID FROM PUBLICATION_PAGE_CONTENT WHERE PUBLICATION_ID=? AND PUBLICATION_PAGE_ID =?)", Integer.toString(publicationID), Integer.toString(publicationPageID));

    }

    /**
     * Same query for ContentItemImageEnrichment, the type given to imageEnrichment/jpeg items.
     */
    private List<ContentItem> downloadEnrichmentContentItems(int publicationID, int publicationPageID) {
        List<ContentItem> contentItems = ((TWApplication) mContext.getApplicationContext()).daoSession.getContentItemDao().queryRaw("WHERE CONTENT_TYPE = 'ContentItemImageEnrichment' AND CONTENT_ID IN (SELECT CONTENT_ID FROM PUBLICATION_PAGE_CONTENT WHERE PUBLICATION_ID=? AND PUBLICATION_PAGE_ID =?)", Integer.toString(publicationID), Integer.toString(publicationPageID));
        Log.d(TAG, "enrichment images " + contentItems.size());
        return contentItems;
    }

    private List<PublicationPage> pagesNotDownloadedForPublicationID(long publicationID) {
        // Which pages count as pending is decided by PublicationHelper; the pass logic here relies
        // on it reflecting the PDFDownloaded flag written by the markPdf methods.
        return PublicationHelper.pagesNotDownloadedForPublicationID(publicationID, mContext);
    }

    private List<PublicationPage> pagesDownloadedForPublicationID(long publicationID) {
        return PublicationHelper.pagesDownloadedForPublicationID(publicationID, mContext);
    }

    /**
     * Download details from a CMS for a pdf instance
     *
     * @param publicationID ID specfying the PDF instance
     * @throws TWApiException
     */
    private void downloadPdfInformation(int publicationID) throws TWApiException {
        Log.e("DownloadHelperParser", "downloadPdfInformation " + publicationID);
        TWUtils.log(mContext, "downloadPdfInformation for publicationID: " + publicationID, DownloadHelperParser.class, "downloadPdfInformation()");
        // Once any earlier step has failed, later publications are skipped without fetching their
        // XML.
        if (!mErrorOccured) {

            //create publicationXmls for the handled publication
            CdnXmlDownloadService cdnDownloadService = new CdnXmlDownloadService(mContext);
            // Fetches all XML documents for the publication in one call; each parse step below
            // receives one of them and treats null as an error.
            CdnXmlDownloadService.PublicationXmls publicationXmls = cdnDownloadService.getPublicationXmls(publicationID);

            //start parsing
            downloadPublicationPages(publicationID, publicationXmls.publicationPages);
            downloadPublicationPageContent(publicationID, publicationXmls.publicationPageContent);
            downloadPublicationPageContentItems(publicationID, publicationXmls.publicationPageContentItems);

            //enrichment
            if (TWAppManager.isReplicaEnrichmentAvailable(mContext)) {
                downloadPublicationPageExtraContentItems(publicationID, publicationXmls.publicationPageExtraContentItems);
            }

        } else {
            TWUtils.log(mContext, "stop downloader: error!, publicationID:" + publicationID, DownloadHelperParser.class, "downloadPdfInformation()");
            Log.e("DownloadHelperParser", "stop downloader: error!");
            //Download has failed. Leave.
        }
    }

    /**
     * Fetches one article image only when its target file is missing, so repeated runs download
     * just the gaps.
     */
    private void downloadContentItemImage(final int contentItemID, final int publicationID) throws TWApiException {
        File targetFile = ContentHelper.filePathForContentItemId(publicationID, contentItemID, mContext);

        if (!targetFile.exists()) {

            TWApiClient apiClient = new TWApiClient(mContext);
            // The listener only logs; a failed image leaves no file, so it is requested again on a
            // later run.
            apiClient.setOnApiClientListener(new TWApiClient.onApiClientListener() {
                @Override
                public void onFileDownload() {

                }

                @Override
                public void onFileFailed() {
                    Log.e("DownloadHelperParser", "content item image download failed: " + contentItemID);

                }
            });

            // Article image size comes from the ReplicaLightController singleton, separate from
            // the page preview size used for pages.
            int articleWidth = ReplicaLightController.getInstance().getReplicaArticleImageLightWidth(); //in pixels
            int articleHeight = ReplicaLightController.getInstance().getReplicaArticleImageLightHeight(); //in pixels


            // Passes the fixed strings 1024 and 768 together with the article light size, the
            // content item ID, the image/ path segment and an image MIME type.
            apiClient.downloadAndSaveFile(TWApiClient.getApiUrl(mContext), "1024", "768", "" + articleWidth, "" + articleHeight, String.valueOf(contentItemID), "image/", true, targetFile, "image/");

        }
    }

    /**
     * Download content for a publicationpage
     *
     * @param publicationPageID
     * @param publicationID
     * @throws TWApiException
     */
    private void downloadPublicationPageForPublicationID(final int publicationPageID, final int publicationID) throws TWApiException {

        // Skips the page entirely once the stop flag is set.
        if (mErrorOccured) {
            return;
        }

        final File previewFile = PublicationPageHelper.previewFilePathForPublicationPageID(publicationID, publicationPageID, mContext);
        final File pdfFile = PublicationPageHelper.pdfFilePathForPublicationPageID(publicationID, publicationPageID, mContext);

        // An existing preview counts as a finished page and is marked downloaded at once, without
        // checking the PDF file; markPdfFileAsFailed deletes the preview, which is what makes a
        // failed page eligible again.
        if (!previewFile.exists()) {

            TWApiClient apiClient = new TWApiClient(mContext);
            // A separate client is used for the PDF, because each client carries one listener and
            // the PDF needs its own success and failure handling.
            final TWApiClient apiPdfClient = new TWApiClient(mContext);
            apiPdfClient.setOnApiClientListener(new TWApiClient.onApiClientListener() {
                @Override
                public void onFileDownload() {
                    Log.e("DownloadHelperParser", "page pdf download succefull: " + publicationPageID);
                    try {
                        // PDF saved: marks the page and, as the last report of the pass, may end
                        // it.
                        markPdfFileDownloaded(publicationPageID);

                    } catch (TWApiException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFileFailed() {
                    Log.e("DownloadHelperParser", "page pdf download failed: " + publicationPageID);
                    try {
                        // A failed PDF fetch marks the page as failed. That keeps the
                        // per-publication counter moving, so the pass can finish and retry.
                        markPdfFileAsFailed(publicationID, publicationPageID);
                    } catch (TWApiException e) {
                        e.printStackTrace();
                    }
                }
            });

            // Preview client listener: success starts the thumbnail and then the PDF request,
            // while failure marks the page as failed so the pass still counts it.
            apiClient.setOnApiClientListener(new TWApiClient.onApiClientListener() {
                @Override
                public void onFileDownload() {

                    try {

                        // Thumbnail scaling runs on its own thread so it does not hold up the PDF
                        // request; its failure is only logged and does not change the page state.
                        new Thread("resizer thread - publicationID, publicationPageID: " + publicationID + "," + publicationPageID) {
                            @Override
                            public void run() {

                                try {

                                    File thumbnailFile = PublicationPageHelper.previewThumbnailFilePathForPublicationPageID(publicationID, publicationPageID, mContext);
                                    // Scales the saved preview into a 160 by 225 PNG at the
                                    // thumbnail path.
                                    ScalingUtilities.saveThumbnailToFile(previewFile.getAbsolutePath(), thumbnailFile.getAbsolutePath(), 160, 225, Bitmap.CompressFormat.PNG);

                                } catch (IOException e) {
                                    Log.e("DownloadHelperParser", "page image thumbnail creation failed: " + publicationPageID);
                                    e.printStackTrace();
                                }

                            }
                        }.start();

                        // The PDF is requested only after the preview succeeded, with empty size
                        // arguments, the pdf/ path segment and application/pdf as type; its result
                        // arrives through apiPdfClient's listener.
                        apiPdfClient.downloadAndSaveFile(TWApiClient.getApiUrl(mContext), "", "", "", "", String.valueOf(publicationPageID), "pdf/", true, pdfFile, "application/pdf");

                    } catch (TWApiException e1) {
                        e1.printStackTrace();
                    }
                }

                @Override
                public void onFileFailed() {
                    Log.e("DownloadHelperParser", "page image download failed: " + publicationPageID);
                    try {
                        // A failed preview ends this page's part of the pass through
                        // markPdfFileAsFailed, so the PDF is not requested for it.
                        markPdfFileAsFailed(publicationID, publicationPageID);
                    } catch (TWApiException e) {
                        e.printStackTrace();
                    }
                }
            });


            List<Bitmap> snapshots = new ArrayList<>();

            if (!TWUtils.isHoneycombTablet(mContext) && TWPreferencesHelper.getPageQuality(mContext) != 0) {
                int lightQuality = TWPreferencesHelper.getPageQuality(mContext);
            }
            // Preview size comes from the ReplicaLightController singleton and is sent alongside
            // the fixed 1024 and 768 strings.
            int pdfLightWidth = ReplicaLightController.getInstance().getReplicaLightWidth(); //in pixels
            int pdfLightHeight = ReplicaLightController.getInstance().getReplicaLightHeight(); //in pixels

            // The preview comes first; its client's success callback then requests the PDF.
            apiClient.downloadAndSaveFile(TWApiClient.getApiUrl(mContext), "1024", "768", "" + pdfLightWidth, "" + pdfLightHeight, String.valueOf(publicationPageID), "preview/", true, previewFile, "image/");

        } else {
            markPdfFileDownloaded(publicationPageID);
        }
    }

    /**
     * Records one successful page: flags it in the database and advances the pass counter. When
     * the counter reaches the pass size, pending pages are counted again; with none left the
     * publication is flagged downloaded and dropped from the queue, otherwise the same publication
     * is tried again until retryCount reaches twice mNumberOfPublicationsToDownload.
     */
    private void markPdfFileDownloaded(int publicationPageID) throws TWApiException {
        final TWApplication application = (TWApplication) mContext.getApplicationContext();
        PublicationPageDao publicationPageDao = application.daoSession.getPublicationPageDao();

        PublicationPage publicationPage = publicationPageDao.load((long) publicationPageID);
        publicationPage.setPDFDownloaded(true);
        publicationPageDao.update(publicationPage);

        publicationPageDownloadedCounter++;

        // Only the report that completes the pass decides what happens next; earlier reports just
        // count. Example: a pass of 5 pages acts on the fifth report, whether it is a success or a
        // failure.
        if (numberOfPagesToDownloadForPublication == publicationPageDownloadedCounter) {
            //safety check
            if (pagesNotDownloadedForPublicationID(mPubliationDownloading.getPublicationID()).size() == 0) {
                ContentPackagePublicationDao contentPackagePublicationDao = application.daoSession.getContentPackagePublicationDao();
                // The downloaded flag is stored on the publication row before it leaves the queue,
                // so later runs skip it.
                mPubliationDownloading.setDownloaded(true);
                contentPackagePublicationDao.update(mPubliationDownloading);
                publicationsToDownload.remove(mPubliationDownloading);

                downloadPublicationFilesInQueue();
            } else {
                // Example: with 2 queued publications the limit is 4, so after four repeat passes
                // the next incomplete pass reports onDownloadFailed instead of retrying.
                if (retryCount == mNumberOfPublicationsToDownload * 2) {
                    listener.onDownloadFailed(new TWApiException("DownloadHelperParser - exceeded number of retry's!!", false));
                } else {
                    ++retryCount;
                    // The head of the queue is still this publication, so the repeat pass requests
                    // only its pages that are still pending.
                    downloadPublicationFilesInQueue();
                }
            }
        }
        // Progress is reported after the pass decision, so for a pass-ending page the next pass
        // may already have started when this fires.
        listener.onPDFFileDownloadComplete();
    }

    /**
     * Failure counterpart of markPdfFileDownloaded with the same pass-end logic, except that it
     * does not fire onPDFFileDownloadComplete.
     */
    private void markPdfFileAsFailed(int publicationID, int publicationPageID) throws TWApiException {
        Log.e("DownloadHelperParser", "markPdfFileAsFailed: " + publicationPageID);
        final TWApplication application = (TWApplication) mContext.getApplicationContext();
        PublicationPageDao publicationPageDao = application.daoSession.getPublicationPageDao();

        PublicationPage publicationPage = publicationPageDao.load((long) publicationPageID);
        publicationPage.setPDFDownloaded(false);
        publicationPageDao.update(publicationPage);

        // Deleting the preview matters because a page with an existing preview is treated as done;
        // without it the next pass would mark this page downloaded without fetching the PDF.
        File previewFile = PublicationPageHelper.previewFilePathForPublicationPageID(publicationID, publicationPageID, mContext);
        if (previewFile.exists()) {
            Log.d(TAG, "delete file " + previewFile.getAbsolutePath());
            previewFile.delete();
        }

        // Failed pages advance the same counter as successful ones; otherwise a pass with any
        // failure would never reach its target.
        publicationPageDownloadedCounter++;

        if (numberOfPagesToDownloadForPublication == publicationPageDownloadedCounter) {
            //safety check
            if (pagesNotDownloadedForPublicationID(mPubliationDownloading.getPublicationID()).size() == 0) {
                ContentPackagePublicationDao contentPackagePublicationDao = application.daoSession.getContentPackagePublicationDao();
                mPubliationDownloading.setDownloaded(true);
                contentPackagePublicationDao.update(mPubliationDownloading);
                publicationsToDownload.remove(mPubliationDownloading);

                downloadPublicationFilesInQueue();
            } else {
                Log.e("DownloadHelperParser", "ERROR!! RETRY!! " + retryCount + " --> not all files downloaded in this publication!!");
                // Shares retryCount and its limit with markPdfFileDownloaded, so successes and
                // failures draw on the same retry budget.
                if (retryCount == mNumberOfPublicationsToDownload * 2) {
                    listener.onDownloadFailed(new TWApiException("DownloadHelperParser - exceeded number of retry's!!", false));
                } else {
                    ++retryCount;
                    downloadPublicationFilesInQueue();
                }
            }
        }
    }

    /**
     * Download publication pages
     *
     * @param publicationID
     * @param publicationPages
     * @throws TWApiException
     */
    private void downloadPublicationPages(final int publicationID, XmlDom publicationPages) throws TWApiException {
        Log.d(TAG, "downloadPublicationPages " + publicationID);
        TWUtils.log(mContext, "downloadPublicationPages publicationID:" + publicationID, DownloadHelperParser.class, "downloadPublicationPages()");
        // Once any earlier step has failed, nothing more is stored for this publication.
        if (mErrorOccured) {
            return; // we stop downloading on any error
        }
        try {
            if (publicationPages == null || !(publicationPages instanceof XmlDom)) {
                mErrorOccured = true;
                throw new TWApiException("DownloadHelperParser - error parsing publication pages", false);
            }

            // Each page element is stored as one PublicationPage row keyed by PublicationPageID,
            // tied to the caller's publicationID rather than to any ID in the XML.
            final List<XmlDom> pages = publicationPages.tags("page");
            final TWApplication application = (TWApplication) mContext.getApplicationContext();

            final PublicationPageDao publicationPageDao = application.daoSession.getPublicationPageDao();

            Runnable runnable = new Runnable() {

                @Override
                public void run() {
                    for (XmlDom pageXml : pages) {
                        long publicationPageID = Long.valueOf(pageXml.text("PublicationPageID"));
                        PublicationPage publicationPage = publicationPageForXmlEntry(pageXml);
                        publicationPage.setPublicationID(publicationID);

                        // The update writes the freshly built object over the existing row; only
                        // newly inserted rows get PDFDownloaded explicitly set to false.
                        if (publicationPageDao.load(publicationPageID) != null) {
                            publicationPageDao.update(publicationPage);
                        } else {
                            publicationPage.setPDFDownloaded(false);
                            publicationPageDao.insert(publicationPage);
                        }
                    }
                }
            };

            application.daoSession.runInTx(runnable);

        } catch (Exception e) {
            e.printStackTrace();
            throw new TWApiException("DownloadHelperParser - " + e.getMessage(), false);
        }

    }

    /**
     * Stores where each content sits on a page: one PublicationPageContent row per publicationpage
     * element, holding its page, content ID, rectangle and order.
     */
    private void downloadPublicationPageContent(final int publicationID, XmlDom publicationPagesContents) throws TWApiException {
        TWUtils.log(mContext, "downloadPublicationPageContent publicationID:" + publicationID, DownloadHelperParser.class, "downloadPublicationPageContent()");
        if (mErrorOccured) {
            return; // we stop downloading on any error
        }

        // This check sits outside the try, so its TWApiException leaves the method unchanged.
        if (publicationPagesContents == null || !(publicationPagesContents instanceof XmlDom)) {
            mErrorOccured = true;
            throw new TWApiException("DownloadHelperParser - error parsing page content");
        }

        final List<XmlDom> pages = publicationPagesContents.tags("publicationpage");
        final TWApplication application = (TWApplication) mContext.getApplicationContext();

        final PublicationPageContentDao publicationPageContentDao = application.daoSession.getPublicationPageContentDao();

        try {
            Runnable runnable = new Runnable() {

                @Override
                public void run() {
                    for (XmlDom pageXml : pages) {

                        long publicationPageContentID = Long.valueOf(pageXml.text("PublicationPageContentID"));

                        PublicationPageContent content = publicationPageContentForXmlEntry(pageXml);
                        content.setPublicationID(publicationID);
                        // Upserts by PublicationPageContentID: load decides between update and
                        // insert, and the publication ID comes from the caller.
                        if (publicationPageContentDao.load(publicationPageContentID) != null) {
                            publicationPageContentDao.update(content);
                        } else {
                            publicationPageContentDao.insert(content);
                        }
                    }
                }
            };
            application.daoSession.runInTx(runnable);

        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            throw new TWApiException("DownloadHelperParser - " + e.getMessage());
        } catch (SQLiteConstraintException e) {
            e.printStackTrace();
            throw new TWApiException("DownloadHelperParser - " + e.getMessage());
        }
    }

    /**
     * Stores content and its content items: each content element gives one Content row tagged with
     * the publication, and each nested ContentItem gives one ContentItem row linked to that
     * content's ID.
     */
    private void downloadPublicationPageContentItems(final int publicationID, XmlDom publicationPageContentItems) throws TWApiException {
        TWUtils.log(mContext, "downloadPublicationPageContentItems publicationID:" + publicationID, DownloadHelperParser.class, "downloadPublicationPageContentItems()");
        if (mErrorOccured) {
            return; // we stop downloading on any error
        }
        if (publicationPageContentItems == null || !(publicationPageContentItems instanceof XmlDom)) {
            mErrorOccured = true;
            throw new TWApiException("DownloadHelperParser - error parsing page content items");
        }
        final List<XmlDom> pages = publicationPageContentItems.tags("content");
        final TWApplication application = (TWApplication) mContext.getApplicationContext();

        final ContentItemDao contentItemDao = application.daoSession.getContentItemDao();
        final ContentDao contentDao = application.daoSession.getContentDao();

        try {
            Runnable runnable = new Runnable() {

                @Override
                public void run() {
                    for (XmlDom pageXml : pages) {

                        Content content = contentForXmlEntry(pageXml);
                        long contentID = content.getContentID();
                        content.setPublicationID(publicationID);
                        // Upserts by primary key, with load deciding between update and insert:
                        // Content by ContentID and ContentItem by ContentItemId.
                        if (contentDao.load(contentID) != null) {
                            contentDao.update(content);
                        } else {
                            contentDao.insert(content);
                        }

                        List<XmlDom> contentItems = pageXml.tags("ContentItem");

                        for (XmlDom contentItemXml : contentItems) {
                            ContentItem contentItem = contentItemForXmlEntry(contentItemXml);
                            // The link to the parent content is set from the Content just stored,
                            // not read from the item XML.
                            contentItem.setContentID(content.getContentID());
                            if (contentItemDao.load(contentItem.getContentItemId()) != null) {
                                contentItemDao.update(contentItem);
                            } else {
                                contentItemDao.insert(contentItem);
                            }
                        }
                    }
                }
            };
            application.daoSession.runInTx(runnable);

        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            throw new TWApiException("DownloadHelperParser - " + e.getMessage());
        } catch (SQLiteConstraintException e) {
            e.printStackTrace();
            throw new TWApiException("DownloadHelperParser - " + e.getMessage());
        } catch (NullPointerException e) {
            e.printStackTrace();
            throw new TWApiException("DownloadHelperParser - " + e.getMessage());
        } catch (SQLException e) {
            e.printStackTrace();
            throw new TWApiException("DownloadHelperParser - " + e.getMessage());
        }
    }

    /**
     * Stores enrichment areas for pages, one PublicationPageContentItem row per publicationpage
     * element, and as a side effect writes the related-content mappings built in
     * publicationPageContentItemForXmlEntry inside the same transaction.
     */
    private void downloadPublicationPageExtraContentItems(final int publicationID, XmlDom publicationPages) throws TWApiException {
        if (mErrorOccured) {
            return; // we stop downloading on any error
        }

        if (publicationPages == null || !(publicationPages instanceof XmlDom)) {
            mErrorOccured = true;
            throw new TWApiException("DownloadHelperParser - error parsing page content");
        }

        final List<XmlDom> pages = publicationPages.tags("publicationpage");
        final TWApplication application = (TWApplication) mContext.getApplicationContext();

        final PublicationPageContentItemDao publicationPageContentItemDao = application.daoSession.getPublicationPageContentItemDao();

        try {
            Runnable runnable = new Runnable() {

                @Override
                public void run() {
                    for (XmlDom pageXml : pages) {

                        long publicationPageContentItemID = Long.valueOf(pageXml.text("PublicationPageContentItemID"));

                        PublicationPageContentItem contentItem = publicationPageContentItemForXmlEntry(pageXml, publicationID);
                        // The key read from the XML decides between update and insert; the same
                        // key is also read again inside the builder.
                        if (publicationPageContentItemDao.load(publicationPageContentItemID) != null) {
                            publicationPageContentItemDao.update(contentItem);
                        } else {
                            publicationPageContentItemDao.insert(contentItem);
                        }
                    }
                }
            };
            application.daoSession.runInTx(runnable);

        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            throw new TWApiException("DownloadHelperParser - " + e.getMessage());
        } catch (SQLiteConstraintException e) {
            e.printStackTrace();
            throw new TWApiException("DownloadHelperParser - " + e.getMessage());
        }

    }

    //Deze parsing wordt overgeslagen!
    public void downloadTOPublicationZipForContentPackage(int contentPackageID) {

    }

    /**
     * JSON counterpart of downloadPublicationPages: reads PublicationId and the PublicationPages
     * array and upserts each page under that publication.
     */
    public void insertTOPublicationPages(final JSONObject publicationsJson) throws TWApiException {
        final TWApplication application = (TWApplication) mContext.getApplicationContext();

        final PublicationPageDao publicationPageDao = application.daoSession.getPublicationPageDao();

        try {
            Runnable runnable = new Runnable() {
                @Override
                public void run() {

                    // Errors here are handled inside the Runnable instead of being thrown: a
                    // JSONException reports onDownloadFailed, and a TWApiException from
                    // publicationPageForTOJsonObject is only logged. Either one ends the loop at
                    // that page.
                    try {
                        JSONArray publicationPages = publicationsJson.getJSONArray("PublicationPages");

                        long publicationId = publicationsJson.getLong("PublicationId");
                        for (int i = 0; i < publicationPages.length(); i++) {
                            JSONObject publicationPageJson = publicationPages.getJSONObject(i);

                            long publicationPageID = publicationPageJson.getLong("PublicationPageId");
                            PublicationPage publicationPage = publicationPageForTOJsonObject(publicationPageJson);
                            publicationPage.setPublicationID(publicationId);

                            if (publicationPageDao.load(publicationPageID) != null) {
                                publicationPageDao.update(publicationPage);
                            } else {
                                // As in the XML path, only newly inserted pages get PDFDownloaded
                                // explicitly set to false.
                                publicationPage.setPDFDownloaded(false);
                                publicationPageDao.insert(publicationPage);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        listener.onDownloadFailed(new TWApiException("DownloadHelperParser - JSON Error, downloading publication pages"));
                        return;
                    } catch (TWApiException e) {
                        e.printStackTrace();
                        return;
                    }


                }
            };
            application.daoSession.runInTx(runnable);

        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            throw new TWApiException("DownloadHelperParser - " + e.getMessage());
        }
    }


    /**
     * Builds PublicationPage objects from the PublicationPages array without saving them and
     * without setting their publication ID; a missing field in any entry fails the whole call.
     */
    public ArrayList<PublicationPage> publicationPagesForContentpackageId(JSONObject publicationsJson) throws TWApiException {
        ArrayList<PublicationPage> pages = new ArrayList<>();

        JSONArray publicationPages = null;

        try {
            publicationPages = publicationsJson.getJSONArray("PublicationPages");

            for (int i = 0; i < publicationPages.length(); i++) {
                JSONObject publicationPageJson = publicationPages.getJSONObject(i);

                PublicationPage publicationPage = publicationPageForTOJsonObject(publicationPageJson);
                pages.add(publicationPage);
            }
            return pages;
        } catch (JSONException e) {
            throw new TWApiException("DownloadHelperParser - " + e.getMessage());
        }
    }


    /**
     * Pairs each page ID in the Pages array with the Name of its PageTemplate object; any missing
     * key aborts with TWApiException instead of skipping the entry.
     */
    public ArrayList<TWPublicationPage> pageTemplatesForContentPackageId(JSONObject json) throws TWApiException {
        ArrayList<TWPublicationPage> pageTemplates = new ArrayList<>();

        JSONArray pages;
        try {
            pages = json.getJSONArray("Pages");
            for (int i = 0; i < pages.length(); i++) {
                JSONObject page = pages.getJSONObject(i);
                TWPublicationPage publicationPage = new TWPublicationPage();
                publicationPage.setPublicationPageId(page.getInt("PublicationPageId"));
                JSONObject pageTemplate = page.getJSONObject("PageTemplate");
                publicationPage.setPageTemplateName(pageTemplate.getString("Name"));
                pageTemplates.add(publicationPage);
            }
        } catch (JSONException e) {
            throw new TWApiException("DownloadHelperParser - " + e.getMessage());
        }


        return pageTemplates;
    }


    /**
     * Copies the XML fields onto the given object and returns that same object, so it serves both
     * for new rows and for updating loaded ones. Numeric fields are parsed without a guard, except
     * NumberOfPages, which becomes 0 when its text is empty.
     */
    private ContentPackagePublication publicationForXmlEntry(XmlDom cdXml, ContentPackagePublication publication) {
        publication.setContentPackageID(Integer.valueOf(cdXml.text("ContentPackageID")));
        publication.setPublicationID(Long.valueOf(cdXml.text("PublicationID")));
        publication.setPublicationName(cdXml.text("PublicationName"));
        publication.setPublicationType(cdXml.text("PublicationType"));
        publication.setPublicationPosition(Integer.valueOf(cdXml.text("PublicationPosition")));
        publication.setPublicationThumbnail(Integer.valueOf(cdXml.text("ThumbnailPublicationPageID")));
        // Boolean flags go through stringToBoolean, so only the exact text true sets them; True or
        // 1 gives false.
        publication.setImagesAvailable(stringToBoolean(cdXml.text("ImagesAvailable")));
        publication.setTextAvailable(stringToBoolean(cdXml.text("TextAvailable")));
        publication.setOptional(stringToBoolean(cdXml.text("DownloadOptional")));
        if (!cdXml.text("NumberOfPages").equals("")) {
            publication.setNumberOfPages(Integer.valueOf(cdXml.text("NumberOfPages")));
        } else {
            publication.setNumberOfPages(0);
        }
        publication.setPublicationTitleFormat(cdXml.text("PublicationTitleFormat"));
        publication.setShelfDate(cdXml.text("ShelfDate"));
        return publication;
    }

    /**
     * Builds a fresh page without PublicationID or PDFDownloaded; callers set those.
     */
    private PublicationPage publicationPageForXmlEntry(XmlDom pageXml) {

        PublicationPage p = new PublicationPage();
        p.setPublicationPageID(Long.valueOf(pageXml.text("PublicationPageID")));
        p.setPageNumber(Integer.valueOf(pageXml.text("PageNumber")));
        p.setPageLabel(pageXml.text("PageLabel"));
        p.setPagePositionType(pageXml.text("PagePositionType"));
        p.setPageCategory(pageXml.text("PageCategory"));
        p.setExternalPageReference(pageXml.text("ExternalPageReference"));

        return p;
    }

    /**
     * Only ID, number and category exist in this format; the other page fields stay unset.
     */
    private PublicationPage publicationPageForTOJsonObject(JSONObject pageJson) throws TWApiException {

        PublicationPage p = new PublicationPage();
        try {
            p.setPublicationPageID(pageJson.getLong("PublicationPageId"));
            p.setPageNumber(pageJson.getInt("PageNumber"));
            p.setPageCategory(pageJson.getString("PageCategory"));
        } catch (JSONException e) {
            throw new TWApiException("DownloadHelperParser - " + e.getMessage());
        }


        return p;
    }

    private PublicationPageContent publicationPageContentForXmlEntry(XmlDom pageXml) {

        PublicationPageContent p = new PublicationPageContent();
        p.setPublicationPageContentID(Long.valueOf(pageXml.text("PublicationPageContentID")));
        p.setPublicationPageID(Long.valueOf(pageXml.text("PublicationPageID")));
        p.setContentID(Integer.valueOf(pageXml.text("ContentID")));
        p.setStartX(Integer.valueOf(pageXml.text("StartX")));
        p.setStartY(Integer.valueOf(pageXml.text("StartY")));
        p.setWidth(Integer.valueOf(pageXml.text("Width")));
        p.setHeight(Integer.valueOf(pageXml.text("Height")));
        // Order is optional and defaults to 0 when text returns null for it; the other numbers
        // must be present and numeric.
        int order = (pageXml.text("Order") != null) ? Integer.valueOf(pageXml.text("Order")) : 0;
        p.setOrder(order);

        return p;
    }

    /**
     * Besides building the row, inserts or replaces one ContentItemMapping per RelatedContent
     * child, linking each related content item to this area and publication. Example: two
     * RelatedContent children write two mappings before the caller saves the area row itself.
     */
    private PublicationPageContentItem publicationPageContentItemForXmlEntry(XmlDom pageXml, int publicationID) {

        PublicationPageContentItem p = new PublicationPageContentItem();
        long publicationPageContentItemID = Long.valueOf(pageXml.text("PublicationPageContentItemID"));
        p.setPublicationPageContentItemID(publicationPageContentItemID);
        p.setPublicationPageID(Long.valueOf(pageXml.text("PublicationPageID")));
        p.setContentItemID(Integer.valueOf(pageXml.text("ContentItemID")));
        p.setContentID(Integer.valueOf(pageXml.text("ContentID")));
        p.setStartX(Integer.valueOf(pageXml.text("StartX")));
        p.setStartY(Integer.valueOf(pageXml.text("StartY")));
        p.setWidth(Integer.valueOf(pageXml.text("Width")));
        p.setHeight(Integer.valueOf(pageXml.text("Height")));
        p.setPublicationID(publicationID);

        List<XmlDom> relatedContentItemIds = pageXml.tags("RelatedContent");
        for (XmlDom relatedContentItemId : relatedContentItemIds) {
            long contentItemID = Long.valueOf(relatedContentItemId.text("RelatedContentItemId"));
            ContentItemMapping mapping = mappingForContentItemId(contentItemID, publicationPageContentItemID, publicationID);
            ((TWApplication) mContext.getApplicationContext()).daoSession.getContentItemMappingDao().insertOrReplace(mapping);
        }
        return p;
    }

    private ContentItemMapping mappingForContentItemId(long contentItemID, long publicationPageContentItemId, long publicationID) {
        ContentItemMapping mapping = new ContentItemMapping();
        mapping.setContentItemID(contentItemID);
        mapping.setPublicationPageContentItemID(publicationPageContentItemId);
        mapping.setPublicationID(publicationID);
        return mapping;
    }


    /**
     * Only the ID and Category are read; content items are parsed separately by the caller.
     */
    private Content contentForXmlEntry(XmlDom pageXml) {
        Content content = new Content();
        content.setContentID(Long.valueOf(pageXml.text("ContentID")));
        content.setCategory(pageXml.text("Category"));
        return content;

    }

    /**
     * Maps the ContentType attribute to the entity type names used by the raw queries: text/xml,
     * text/advertise, image/jpeg or graphic/jpeg, imageEnrichment/jpeg and author/xml. The first
     * four compare case-sensitively, the last two ignore case, and any other value is stored
     * unchanged.
     */
    private ContentItem contentItemForXmlEntry(XmlDom contentItemXml) {
        ContentItem ci = new ContentItem(Long.valueOf(contentItemXml.text("ContentItemID")));
        String contentType = contentItemXml.attr("ContentType");
        Log.d(TAG, "contentType " + contentType);
        if (contentType.equals("text/xml")) {
            contentType = "ContentItemText";
        } else if (contentType.equals("text/advertise")) {
            contentType = "ContentItemAdvertise";
        } else if (contentType.equals("image/jpeg") || contentType.equals("graphic/jpeg")) {
            contentType = "ContentItemImage";
        } else if (contentType.equalsIgnoreCase("imageEnrichment/jpeg")) {
            contentType = "ContentItemImageEnrichment";
        } else if (contentType.equalsIgnoreCase("author/xml")) {
            contentType = "ContentItemAuthorText";
        }
        ci.setContentItemUrl(contentItemXml.text("ContentItemUrl"));
        ci.setContentType(contentType);
        ci.setTitle(contentItemXml.text("Title"));
        ci.setShortText(contentItemXml.text("ShortText"));
        ci.setSubTitle(contentItemXml.text("SubTitle"));
        ci.setSupTitle(contentItemXml.text("SupTitle"));

        // The Introduction element feeds the IntroText field.
        ci.setIntroText(contentItemXml.text("Introduction"));
        ci.setHtmlText(contentItemXml.text("HtmlText"));
        ci.setAuthor(contentItemXml.text("Author"));
        ci.setByline(contentItemXml.text("Byline"));
        ci.setExternalContentItemReference(contentItemXml.text("ExternalContentItemReference"));

        return ci;
    }

    /**
     * Exact, case-sensitive match: true gives true, while TRUE or yes give false.
     */
    private boolean stringToBoolean(String str) {
        if (str.equals("true")) {
            return true;
        }
        return false;
    }

}
