/*
 * Public entry points first call start on the caller's thread, which sets the application's
 * downloading flag and package id and resets the progress fields, then do the network work on a
 * new thread. Each part adds to mPartsDone when it finishes, and reportProgress turns parts done
 * plus the running part's fraction into a percentage. Every result reaches listeners through
 * mHandler on the main thread. A package download ends in confirm, whose server answer calls
 * completed or failed; both go through end, which clears the downloading flag and the listener
 * list. The instance is shared, so its fields hold one download's state at a time.
 */
package com.ixtazo.twpublishing.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.ixtazo.lib.ersdk.ErSdkException;
import com.ixtazo.lib.ersdk.download.Unzipper;
import com.ixtazo.twpublishing.R;
import com.ixtazo.twpublishing.TWApplication;
import com.ixtazo.twpublishing.api.model.DownloadPublicationStatusHistory;
import com.ixtazo.twpublishing.api.parser.DownloadHelperParser;
import com.ixtazo.twpublishing.dao.Advertise;
import com.ixtazo.twpublishing.dao.ContentPackage;
import com.ixtazo.twpublishing.dao.ContentPackagePublication;
import com.ixtazo.twpublishing.dao.ContentPackagePublicationDao;
import com.ixtazo.twpublishing.helper.ContentPackageHelper;
import com.ixtazo.twpublishing.utils.TWPreferencesHelper;
import com.ixtazo.twpublishing.utils.TWUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Downloads an edition (content package) and stores it for reading, after the download was
 * authorized (TWDownloadInitializerHelper): its publication list, then its parts, and at the end it
 * confirms the download to the server, which marks the package downloaded.
 * - replica (PDF) part: page, content and article rows from the CDN XML files, the interstitial
 *   pages, then the page PDFs, previews and article images;
 * - tablet optimized (nextgen) part: the publication zip and the reader zip, unzipped where the
 *   readers look, and its interstitials.
 * Which parts run follows the formats the package offers and the preferred DownloadMode. One
 * download runs at a time (TWApplication.isDownloading); the network work runs on a worker thread
 * and every listener call comes on the main thread. The listeners of a download are dropped when
 * it ends.
 */
public class TWDownloadHelper {

    private static final String TAG = "TWDownloadHelper";
    private static final String STATUS_CONFIRMED = "confirmed";

    /**
     * The reader version to download; UD_PREFERED_READER stores its ordinal.
     */
    public enum DownloadMode {
        DownloadModeTabletOptimized, DownloadModePDF, DownloadModeTabletOptimizedAndPDF;

        /**
         * An unknown value gives tablet optimized, as TWPreferencesHelper.getPreferedReaderVersion does.
         */
        public static DownloadMode fromInteger(int value) {
            // Out-of-range values fall back: 1 gives DownloadModePDF, while 3 or -1 give
            // DownloadModeTabletOptimized.
            return value >= 0 && value < values().length ? values()[value] : DownloadModeTabletOptimized;
        }
    }

    /**
     * Callbacks of a download, on the main thread. Progress goes from 0 to max (100).
     */
    public static abstract class onDownloadHelperListener<T> {
        /**
         * Any object the caller wants at hand in the callbacks; getParent returns it as given.
         */
        private final T mParent;

        public onDownloadHelperListener(T parent) {
            mParent = parent;
        }

        public T getParent() {
            return mParent;
        }

        /**
         * progress is the whole percentage as a float; every call made here passes max 100.
         */
        public abstract void onDownloadProgress(float progress, int max, String message);

        public abstract void onDownloadFailed(TWApiException exception);

        public abstract void onDownloadCompleted();

        /**
         * Told after a tablet optimized part and after downloadHomeTO succeeds.
         */
        public abstract void onToDownloadComplete();

        /**
         * Told after the replica part, while a tablet optimized part may still follow.
         */
        public abstract void onPdfDownloadComplete();
    }

    /**
     * Callbacks of downloadOnlyPublicationList, on the main thread.
     */
    public static abstract class onDownloadContentPackagePublicationListener {
        public abstract void onDownloadCompleted();

        public abstract void onDownloadFailed(TWApiException exception);
    }

    /**
     * Shared by getInstance, so the download fields below are common to all its callers.
     */
    private static TWDownloadHelper sInstance;

    private final Context mContext;
    /**
     * Bound to the main looper, so every post runs on the main thread.
     */
    private final Handler mHandler;
    /**
     * Copy-on-write: each callback loop walks a snapshot, so a listener may add or remove
     * listeners while being told without a ConcurrentModificationException, and adds from other
     * threads are seen by the main thread.
     */
    private final List<onDownloadHelperListener<?>> mListeners = new CopyOnWriteArrayList<>();
    /**
     * Read once when downloadOnlyPublicationList is called.
     */
    private onDownloadContentPackagePublicationListener mPublicationListener;

    /**
     * Chooses the night edition zip and unzip paths and the night edition interstitial; starts
     * from TWAppManager when the helper is created.
     */
    private boolean mDownloadNightEdition;
    private boolean mIsLiveNewsPackage;
    private boolean mNewsstandDownload;
    private boolean mNewsstandDownloadOnlyPreferred;

    private String mMessage;
    /**
     * Number of parts the percentage is divided over; start sets 1 and downloadContentPackage
     * recounts it.
     */
    private int mParts;
    /**
     * Parts finished in the running download.
     */
    private int mPartsDone;
    /**
     * Volatile because the worker writes it while getCurrentDownloadProgress may read it from
     * another thread.
     */
    private volatile int mCurrentDownloadProgress;

    /**
     * The helper of the running application.
     */
    public static synchronized TWDownloadHelper getInstance(Context context) {
        // A helper made with another application context is replaced; comparing application
        // contexts keeps one helper for every activity of the same app.
        if (sInstance == null || sInstance.mContext != context.getApplicationContext()) {
            sInstance = new TWDownloadHelper(context);
        }
        return sInstance;
    }

    public TWDownloadHelper(Context context) {
        mContext = context.getApplicationContext();
        mHandler = new Handler(mContext.getMainLooper());
        mDownloadNightEdition = TWAppManager.isNightEdition(mContext);
    }

    /**
     * The user may download at all: logged in, or free downloads or credits left.
     */
    public static boolean isAbleToDownload(Context context) {
        // Logged in, or free downloads plus credits above zero: 0 free and 2 credits pass, 0 and 0
        // do not.
        return TWLoginHelper.isLoggedIn(context)
                || TWPreferencesHelper.getIntvalue(context, "UD_NUMBER_FREE_DOWNLOADS") + TWPreferencesHelper.getIntvalue(context, "UD_NUMBER_CREDITS") > 0;
    }

    /**
     * The paywall gate: false sends the user to the paywall. A free app or package, a user who may
     * download, or a package bought in the store pass; the server still authorizes each download.
     */
    public static boolean isAbleToDownloadContentPackage(ContentPackage contentPackage, Activity activity) {
        if (TWAppManager.isAppFree(activity) || isAbleToDownload(activity)) {
            return true;
        }
        String price = contentPackage.getContentPackagePrice();
        try {
            // A missing, zero-length or zero price such as "0.00" counts as free; a price that
            // does not parse is logged and the method goes on to the in-app check.
            if (price == null || price.length() == 0 || Float.parseFloat(price) == 0) {
                return true;
            }
        } catch (NumberFormatException e) {
            Log.e(TAG, "price " + price);
        }
        // Passes only when the payment method is the in-app one and an order id other than 0 is
        // stored.
        return TWDownloadAuthorizerHelper.PAYMENT_INAPP.equals(contentPackage.getPaymentMethod()) && contentPackage.getOrderId() != 0;
    }

    public <T> void addOnDownloadHelperListener(onDownloadHelperListener<T> listener) {
        // Null and a listener already in the list by equals are ignored, so one listener is never
        // told twice.
        if (listener != null && !mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    public <T> void removeOnDownloadHelperListenerByValue(onDownloadHelperListener<T> listener) {
        mListeners.remove(listener);
    }

    public void setOnDownloadContentPackagePublicationListener(onDownloadContentPackagePublicationListener listener) {
        mPublicationListener = listener;
    }

    public int getCurrentDownloadProgress() {
        return mCurrentDownloadProgress;
    }

    /**
     * The package being downloaded can be opened already: a part of it is done, or its first pages.
     */
    public boolean partiallyDownloaded() {
        // True once any part has finished, or when the first pages of the package marked as
        // downloading are stored.
        return mPartsDone > 0 || ContentPackageHelper.firstPagesAreDownloadedForContentPackageId(
                ((TWApplication) mContext).getContentPackageIdDownloading(), mContext);
    }

    public boolean isNewsstandDownload() {
        return mNewsstandDownload;
    }

    public void setNewsstandDownload(boolean newsstandDownload) {
        mNewsstandDownload = newsstandDownload;
    }

    public void setNewsstandDownloadOnlyPreferred(boolean onlyPreferred) {
        mNewsstandDownloadOnlyPreferred = onlyPreferred;
    }

    public void setDownloadNightEdition(boolean nightEdition) {
        mDownloadNightEdition = nightEdition;
    }

    public void setIsLiveNewsPackage(boolean liveNewsPackage) {
        mIsLiveNewsPackage = liveNewsPackage;
    }

    /**
     * Downloads the content package. With replaceListeners the listeners attached before are
     * dropped, so only this one hears of the download.
     */
    public <T> void startDownload(final ContentPackage contentPackage, onDownloadHelperListener<T> listener, boolean replaceListeners) {
        if (replaceListeners) {
            mListeners.clear();
        }
        addOnDownloadHelperListener(listener);
        // start runs on the calling thread before the worker exists, so the downloading flag is
        // already set when this method returns.
        start(contentPackage.getContentPackageID(), contentPackage.getContentPackageName());
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    downloadContentPackage(contentPackage);
                } catch (TWApiException e) {
                    failed(e);
                }
            }
        }, TAG).start();
    }

    /**
     * Downloads one more publication of a package: an (optional) replica publication, e.g. a
     * supplement, or the package's tablet optimized version as the package download gets it.
     */
    public <T> void startDownloadPublication(final ContentPackagePublication publication, onDownloadHelperListener<T> listener) {
        addOnDownloadHelperListener(listener);
        start(publication.getContentPackageID(), publication.getPublicationName());
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // A publication whose title format is the tablet optimized one takes the zip
                    // path and is confirmed right after it.
                    if (publication.getPublicationTitleFormat().equals(ContentPackageHelper.stringForDownloadMode(DownloadMode.DownloadModeTabletOptimized, mContext))) {
                        downloadTabletOptimized(ContentPackageHelper.contentPackageForContentPackageId(publication.getContentPackageID(), mContext), publication);
                        confirm(publication);
                        return;
                    }
                    DownloadHelperParser parser = new DownloadHelperParser(mContext);
                    // The parser first fetches the optional publication's information, then
                    // downloadPdfFiles blocks this thread until its files are stored or fail.
                    parser.downloadInformationForOptionalPublication((int) publication.getPublicationID());
                    downloadPdfFiles(parser, publication, null);
                    TWApplication application = (TWApplication) mContext;
                    // Outside the isolated reader, and when the app asks for it, the package's
                    // main replica publication is marked downloaded along with the supplement.
                    if (!application.shouldOpenInIsolatedReader()
                            && TWAppManager.markMainPublicationAsDownloadedWhenWeDownloadASupplementInNonIsolatedMode(mContext)) {
                        markDownloaded(ContentPackageHelper.mainPublicationForContentPackage(publication.getContentPackageID(), DownloadMode.DownloadModePDF, mContext));
                    }
                    // start left mParts at 1, so this single publication's files fill the whole
                    // progress.
                    confirm(publication);
                } catch (TWApiException e) {
                    failed(e);
                }
            }
        }, TAG).start();
    }

    /**
     * Downloads the front page (home TO) publication of a package; the listeners hear
     * onToDownloadComplete.
     */
    public void downloadHomeTO(final int contentPackageId, final int publicationId) {
        // Runs without start: the downloading flag is untouched, no progress is reported, and the
        // listeners stay attached after success or failure.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    TWApiClient client = new TWApiClient(mContext);
                    downloadZips(client, contentPackageId, client.getTOPublicationZipForContentPackageId(contentPackageId, publicationId), false);
                    // Marked only after both zips are unzipped; the row is loaded by
                    // publicationId.
                    markDownloaded(((TWApplication) mContext).daoSession.getContentPackagePublicationDao().load((long) publicationId));
                    post(new Runnable() {
                        @Override
                        public void run() {
                            for (onDownloadHelperListener<?> listener : mListeners) {
                                listener.onToDownloadComplete();
                            }
                        }
                    });
                } catch (final TWApiException e) {
                    post(new Runnable() {
                        @Override
                        public void run() {
                            for (onDownloadHelperListener<?> listener : mListeners) {
                                listener.onDownloadFailed(e);
                            }
                        }
                    });
                }
            }
        }, TAG).start();
    }

    /**
     * Fetches only the publication list of a package (e.g. for a supplement that is not stored yet).
     */
    public void downloadOnlyPublicationList(final int contentPackageId) {
        // Captured now, so a listener set after this call does not hear this run; with no listener
        // the result is dropped.
        final onDownloadContentPackagePublicationListener listener = mPublicationListener;
        new Thread(new Runnable() {
            @Override
            public void run() {
                TWApiException failure = null;
                try {
                    new DownloadHelperParser(mContext).downloadPublicationListForContentPackage(contentPackageId);
                } catch (TWApiException e) {
                    failure = e;
                }
                // Copied into a final local so the posted Runnable can read it.
                final TWApiException exception = failure;
                post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener == null) {
                            return;
                        }
                        if (exception == null) {
                            listener.onDownloadCompleted();
                        } else {
                            listener.onDownloadFailed(exception);
                        }
                    }
                });
            }
        }, TAG).start();
    }

    // ---------------------------------------------------------------------------------------- the job

    private void start(long contentPackageId, String message) {
        TWApplication application = (TWApplication) mContext;
        application.setDownloading(true);
        application.setContentPackageIdDownloading((int) contentPackageId);
        // Resets the shared state: the message shown with progress, one part by default, nothing
        // done and 0 percent.
        mMessage = message;
        mParts = 1;
        mPartsDone = 0;
        mCurrentDownloadProgress = 0;
    }

    private void downloadContentPackage(ContentPackage contentPackage) throws TWApiException {
        int contentPackageId = (int) contentPackage.getContentPackageID();
        // The cover thumbnail comes first, before the publication list is fetched.
        new TWImageDownloadHelper(mContext).downloadCoverThumbnail(contentPackage.getThumbnailPublicationPageID(), contentPackageId);

        DownloadHelperParser parser = new DownloadHelperParser(mContext);
        parser.downloadPublicationListForContentPackage(contentPackageId);

        ContentPackagePublication pdf = ContentPackageHelper.mainPublicationForContentPackage(contentPackageId, DownloadMode.DownloadModePDF, mContext);
        // Without tablet support the tablet optimized version counts as absent.
        ContentPackagePublication tabletOptimized = TWAppManager.isTabletAvailable(mContext)
                ? ContentPackageHelper.mainPublicationForContentPackage(contentPackageId, DownloadMode.DownloadModeTabletOptimized, mContext) : null;
        DownloadMode mode = TWPreferencesHelper.getPreferedReaderVersion(mContext);
        boolean onlyPreferred = TWAppManager.canOnlyDownloadPreferredReaderVersion(mContext) || (mNewsstandDownload && mNewsstandDownloadOnlyPreferred);
        // the other version is left out when only the preferred one may be downloaded and the package has it
        boolean withPdf = pdf != null && (mode != DownloadMode.DownloadModeTabletOptimized || !onlyPreferred || tabletOptimized == null);
        // Example: PDF preferred, only the preferred version allowed, both present: withPdf is
        // true, withTabletOptimized false, so mParts is 1. A package with only one of the two
        // downloads it whatever the preference.
        boolean withTabletOptimized = tabletOptimized != null && (mode != DownloadMode.DownloadModePDF || !onlyPreferred || pdf == null);
        if (!withPdf && !withTabletOptimized) {
            // Reached only when the package has no main publication of either format.
            throw new TWApiException(mContext.getString(R.string.download_failed));
        }
        mParts = (withPdf ? 1 : 0) + (withTabletOptimized ? 1 : 0);

        // the preferred version first, so it can be opened while the other one downloads
        boolean pdfFirst = mode == DownloadMode.DownloadModePDF || !withTabletOptimized;
        // pdfFirst is false only when the tablet optimized part runs and PDF is not the preferred
        // mode: DownloadModeTabletOptimizedAndPDF with both versions downloads tablet optimized,
        // then PDF.
        if (withPdf && pdfFirst) {
            downloadPdf(parser, contentPackage);
        }
        if (withTabletOptimized) {
            downloadTabletOptimized(contentPackage, tabletOptimized);
        }
        if (withPdf && !pdfFirst) {
            downloadPdf(parser, contentPackage);
        }

        if (mIsLiveNewsPackage) {
            // a live news package is not a sold edition: nothing to confirm
            contentPackage.setContentPackageDownloaded(true);
            ((TWApplication) mContext).daoSession.getContentPackageDao().update(contentPackage);
            completed();
        } else {
            // The first part downloaded is the one confirmed; when it is not the PDF,
            // withTabletOptimized is true, so the publication passed is never null.
            confirm(pdfFirst && withPdf ? pdf : tabletOptimized);
        }
    }

    /**
     * The replica part: article and page rows, interstitial pages, then the files.
     */
    private void downloadPdf(DownloadHelperParser parser, ContentPackage contentPackage) throws TWApiException {
        int contentPackageId = (int) contentPackage.getContentPackageID();
        // A false answer, not only an exception, fails the part.
        if (!parser.downloadAllRequiredPdfPublicationsForContentPackage(contentPackageId)) {
            throw new TWApiException(mContext.getString(R.string.download_failed));
        }
        if (withAdvertises()) {
            // Interstitial pages are fetched before the page files.
            advertiseHelper().downloadPdfInterstitialAdvertises(contentPackage);
        }
        downloadPdfFiles(parser, null, contentPackage);
        // Counted before the callback is posted, so partiallyDownloaded already answers true for
        // listeners told below.
        partDone();
        post(new Runnable() {
            @Override
            public void run() {
                for (onDownloadHelperListener<?> listener : mListeners) {
                    // Listeners may open the replica while a tablet optimized part still runs.
                    listener.onPdfDownloadComplete();
                }
            }
        });
    }

    /**
     * Downloads the page files of the optional publication, or else of the package's required
     * replica publications, and waits for the parser to finish.
     */
    private void downloadPdfFiles(DownloadHelperParser parser, ContentPackagePublication optionalPublication, ContentPackage contentPackage) throws TWApiException {
        // Blocks the worker until the parser reports finished or failed; the arrays are holders
        // the anonymous listener can write to.
        final CountDownLatch done = new CountDownLatch(1);
        final TWApiException[] failure = new TWApiException[1];
        // pages[0] is the announced page count, pages[1] the files finished so far.
        final int[] pages = new int[2];
        parser.setOnDownloadHelperParserListener(new DownloadHelperParser.onDownloadHelperParserListener() {
            @Override
            public void onDownloadStarted(int numberOfPagesToDownload) {
                pages[0] = numberOfPagesToDownload;
            }

            @Override
            public void onPDFFileDownloadComplete() {
                pages[1]++;
                if (pages[0] > 0) {
                    // With 10 pages and 4 done the part is at 0.4; with two parts and none done
                    // that reports 20 percent. Without an announced count no progress is reported.
                    reportProgress(Math.min(1f, (float) pages[1] / pages[0]));
                }
            }

            @Override
            public void onDownloadFinished() {
                done.countDown();
            }

            @Override
            public void onDownloadFailed(TWApiException exception) {
                failure[0] = exception;
                done.countDown();
            }
        });
        if (optionalPublication != null) {
            parser.downloadOptionalPublication(optionalPublication);
        } else {
            parser.downloadPdFFilesForContentPackage((int) contentPackage.getContentPackageID());
        }
        try {
            done.await();
        } catch (InterruptedException e) {
            throw new TWApiException(mContext.getString(R.string.download_failed));
        }
        if (failure[0] != null) {
            // The parser's failure is rethrown on the worker, so the caller's catch reports it.
            throw failure[0];
        }
    }

    /**
     * The tablet optimized part: the publication and reader zips, then its interstitials.
     */
    private void downloadTabletOptimized(ContentPackage contentPackage, ContentPackagePublication publication) throws TWApiException {
        int contentPackageId = (int) contentPackage.getContentPackageID();
        TWApiClient client = new TWApiClient(mContext);
        // Zip progress fills this part: the publication zip the first half, the reader zip the
        // second.
        downloadZips(client, contentPackageId, client.getTOPublicationZipForContentPackageId(contentPackageId, (int) publication.getPublicationID()), true);
        if (withAdvertises()) {
            if (mDownloadNightEdition) {
                advertiseHelper().downloadAdvertiseForTONightEdition(contentPackage);
            } else {
                advertiseHelper().downloadToInterstitialAdvertise(contentPackage);
            }
        }
        // the publication's pages (with the ads placed above) for the reader
        File catalog = ContentPackageHelper.publicationFileForContentPackageId(contentPackageId, mContext, mDownloadNightEdition);
        // A missing file is skipped; a file that is not valid JSON fails the part.
        if (catalog != null) {
            try {
                new DownloadHelperParser(mContext).insertTOPublicationPages(new JSONObject(TWUtils.contentsFromFile(catalog)));
            } catch (JSONException e) {
                throw new TWApiException("publication pages: " + e.getMessage());
            }
        }
        // Marked downloaded and counted as done before listeners hear onToDownloadComplete.
        markDownloaded(publication);
        partDone();
        post(new Runnable() {
            @Override
            public void run() {
                for (onDownloadHelperListener<?> listener : mListeners) {
                    listener.onToDownloadComplete();
                }
            }
        });
    }

    private void downloadZips(TWApiClient client, int contentPackageId, String publicationZipUrl, boolean reportProgress) throws TWApiException {
        // The publication zip, then the reader zip, each to paths that follow
        // mDownloadNightEdition.
        downloadZip(client, publicationZipUrl,
                ContentPackageHelper.zipFilePathForContentPackageID(contentPackageId, mContext, mDownloadNightEdition),
                ContentPackageHelper.unzipFilePathForContentPackageID(contentPackageId, mContext, mDownloadNightEdition), reportProgress ? 0 : -1);
        downloadZip(client, client.getTOHtmlZipForContentPackageId(contentPackageId),
                ContentPackageHelper.zipHTMLFilePathForContentPackageID(contentPackageId, mContext, mDownloadNightEdition),
                ContentPackageHelper.unzipHTMLFilePathForContentPackageID(contentPackageId, mContext, mDownloadNightEdition), reportProgress ? 1 : -1);
    }

    /**
     * Downloads a zip and unzips it into a fresh folder; step 0 or 1 of the part's progress, -1 for none.
     */
    private void downloadZip(TWApiClient client, String url, File zip, File folder, final int step) throws TWApiException {
        final long[] size = new long[1];
        // Progress is reported only after onObtainedSize has given a positive size.
        client.executeDownloadHttp(url, zip, new RecurrentAndroidQuery.RecurrentProgressListener() {
            @Override
            public void onProgressChanged(long progress) {
                if (step >= 0 && size[0] > 0) {
                    // Step 1 at 50 of 100 bytes gives (1 + 0.5) / 2 = 0.75 of the part.
                    reportProgress((step + Math.min(1f, (float) progress / size[0])) / 2);
                }
            }

            @Override
            public void onObtainedSize(long obtainedSize) {
                size[0] = obtainedSize;
            }
        }, TWApiClient.ContentTypes.CONTENT_TYPE_ZIP);
        // The old folder is deleted first, so no files of an earlier download stay beside the new
        // ones.
        TWUtils.deleteRecursive(folder);
        folder.mkdirs();
        try {
            new Unzipper(zip.getPath(), folder.getPath()).unzip();
        } catch (ErSdkException e) {
            throw new TWApiException("unzip " + zip.getName() + " failed: " + e.getMessage());
        }
        // The zip is removed only after a successful unzip.
        zip.delete();
    }

    private boolean withAdvertises() {
        // Live news packages never get interstitials.
        return TWAppManager.isAdsEnabled(mContext) && !mIsLiveNewsPackage;
    }

    /**
     * Interstitials are extras: a missing one does not fail the download.
     */
    private TWAdvertiseHelper advertiseHelper() {
        TWAdvertiseHelper advertiseHelper = new TWAdvertiseHelper(mContext);
        advertiseHelper.setOnAdvertiseHelperListener(new TWAdvertiseHelper.onAdvertiseHelperListener() {
            @Override
            public void onAdvertiseResult(Advertise advertise) {
            }

            @Override
            public void onApiException(TWApiException exception) {
                // Failures are logged at debug level and otherwise ignored; results are not used
                // either.
                Log.d(TAG, "interstitial: " + exception.getMessage());
            }
        });
        return advertiseHelper;
    }

    private void markDownloaded(ContentPackagePublication publication) {
        if (publication != null) {
            ContentPackagePublicationDao publicationDao = ((TWApplication) mContext).daoSession.getContentPackagePublicationDao();
            publication.setDownloaded(true);
            publicationDao.update(publication);
        }
    }

    /**
     * Tells the server the download is done (with the download id it granted); the answer marks
     * the package downloaded.
     */
    private void confirm(ContentPackagePublication publication) {
        // Built on the calling thread with the local time, formatted without a zone; Locale.US
        // keeps the digits ASCII.
        final DownloadPublicationStatusHistory history = new DownloadPublicationStatusHistory(
                String.valueOf(publication.getPublicationID()),
                String.valueOf(TWPreferencesHelper.getPageQuality(mContext)),
                publication.getPublicationTitleFormat(),
                STATUS_CONFIRMED,
                new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US).format(new Date()));
        // The confirmer helper is created and called on the main thread; its callbacks end the
        // download.
        post(new Runnable() {
            @Override
            public void run() {
                TWDownloadConfirmerHelper confirmerHelper = new TWDownloadConfirmerHelper(mContext);
                confirmerHelper.setOnDownloadConfirmerHelperListener(new TWDownloadConfirmerHelper.onDownloadConfirmerHelperListener() {
                    @Override
                    public void onConfirmDidSucceed() {
                        completed();
                    }

                    @Override
                    public void onApiException(TWApiException e) {
                        failed(e);
                    }
                });
                confirmerHelper.confirmDownload(Integer.parseInt(TWPreferencesHelper.getDownloadID(mContext)), STATUS_CONFIRMED, history);
            }
        });
    }

    private void partDone() {
        // reportProgress(0) then reports the finished parts alone: one of two done gives 50
        // percent.
        mPartsDone++;
        reportProgress(0);
    }

    /**
     * Progress of the whole download from the part being downloaded (0 to 1); reported when the
     * percentage changes.
     */
    private void reportProgress(float partProgress) {
        // (parts done + part progress) * 100 / parts, capped at 100: parts 2, done 1 and progress
        // 0.5 give 75.
        final int percent = Math.min(100, (int) ((mPartsDone + partProgress) * 100 / mParts));
        // An unchanged percentage is not posted again, so frequent byte updates post at most one
        // call per new value.
        if (percent == mCurrentDownloadProgress) {
            return;
        }
        mCurrentDownloadProgress = percent;
        // Read now, so the posted call carries the message that was current when this percentage
        // was reached.
        final String message = mMessage;
        post(new Runnable() {
            @Override
            public void run() {
                for (onDownloadHelperListener<?> listener : mListeners) {
                    listener.onDownloadProgress(percent, 100, message);
                }
            }
        });
    }

    private void completed() {
        post(new Runnable() {
            @Override
            public void run() {
                // end runs inside the posted Runnable, so the flag is cleared and the list emptied
                // on the main thread just before listeners are told.
                for (onDownloadHelperListener<?> listener : end()) {
                    listener.onDownloadCompleted();
                }
            }
        });
    }

    private void failed(TWApiException e) {
        // A null exception becomes the generic download failed message.
        final TWApiException exception = e != null ? e : new TWApiException(mContext.getString(R.string.download_failed));
        Log.e(TAG, "download failed: " + exception.getMessage());
        post(new Runnable() {
            @Override
            public void run() {
                for (onDownloadHelperListener<?> listener : end()) {
                    listener.onDownloadFailed(exception);
                }
            }
        });
    }

    /**
     * Ends the download (on the main thread) and hands back the listeners to tell.
     */
    private List<onDownloadHelperListener<?>> end() {
        ((TWApplication) mContext).setDownloading(false);
        // Copy then clear: the snapshot gets this result, while a listener added during these
        // callbacks, for a new download, stays registered.
        List<onDownloadHelperListener<?>> listeners = new ArrayList<>(mListeners);
        mListeners.clear();
        return listeners;
    }

    private void post(Runnable runnable) {
        mHandler.post(runnable);
    }
}
