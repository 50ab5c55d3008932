/*
 * Singleton that sends reader events (page views, interstitial ads, article and supplement
 * openings) to several analytics back ends: Firebase, CIM, NMO, Xiti, DRE and AnalyticsUtils.
 * initialize must store a Context before any tracking call, because every method reads mContext.
 * trackReaderPageChanged keeps the last tracked page index and publication ID so a repeated call
 * for the same page sends nothing. It loads the content package for the publication and builds a
 * set of labels and tags from the page, the publication and the package date. The DRE methods run
 * only when DRE analytics is enabled, and their callbacks store the response for later resending.
 */
package com.ixtazo.twpublishing.component.reader;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.ixtazo.lib.ersdk.elements.EventData;
import com.ixtazo.twpublishing.analytics.FirebaseManager;
import com.ixtazo.twpublishing.analytics.TWAnalyticsCIM;
import com.ixtazo.twpublishing.analytics.TWAnalyticsNMO;
import com.ixtazo.twpublishing.analytics.TWAnalyticsXiti;
import com.ixtazo.twpublishing.analytics.TWDreAnalyticsAsync;
import com.ixtazo.twpublishing.api.TWLoginHelper;
import com.ixtazo.twpublishing.dao.ContentPackage;
import com.ixtazo.twpublishing.dao.ContentPackagePublication;
import com.ixtazo.twpublishing.dao.PublicationPage;
import com.ixtazo.twpublishing.helper.ContentPackageHelper;
import com.ixtazo.twpublishing.utils.AnalyticsUtils;
import com.ixtazo.twpublishing.utils.TWPreferencesHelper;

import java.text.SimpleDateFormat;

public class ReaderAnalytics {

    private Context mContext;

    /**
     * Last page index and publication ID sent; -1 and 0 mean nothing has been tracked yet.
     */
    private int mLastTrackedPageIndex = -1;
    private int mLastTrackedPubId = 0;

    private static ReaderAnalytics mInstance;

    private void setContext(Context context) {
        mContext = context;
    }

    /**
     * Call once, before any tracking, to set the context that every method reads.
     */
    public static void initialize(Context context) {
        getInstance().setContext(context);
    }

    /**
     * Synchronized, so concurrent first calls still create only one instance.
     */
    public static synchronized ReaderAnalytics getInstance() {
        if (mInstance == null) {
            mInstance = new ReaderAnalytics();
        }
        return mInstance;
    }

    /**
     *
     * @param publication publication
     * @param pageIndex  pageIndex
     */
    public void trackReaderPageChanged(ContentPackagePublication publication, int pageIndex) {
        trackReaderPageChanged(publication, pageIndex, false);
    }

    /**
     *
     * @param publication publication
     * @param pageIndex  pageIndex
     * @param isBackgroundLoading true, when pdf pages are generated and tracked for background loading
     */
    public void trackReaderPageChanged(ContentPackagePublication publication, int pageIndex, boolean isBackgroundLoading) {
        // Only track the page if it hasn't been tracked yet
        if (mLastTrackedPageIndex != pageIndex || mLastTrackedPubId != publication.getPublicationID()) {
            // The last-tracked state is updated before the page lookup, so a page that turns out
            // missing is still marked as tracked and is not tried again on a repeated call.
            mLastTrackedPageIndex = pageIndex;
            mLastTrackedPubId = (int) publication.getPublicationID();
            SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
            SimpleDateFormat dayFormat = new SimpleDateFormat("yyyyMMdd");
            SimpleDateFormat pageEventDateFormat = new SimpleDateFormat("dd-MM-yyyy");

            ContentPackage contentPackage = ContentPackageHelper.contentPackageForContentPackageId(publication.getContentPackageID(), mContext);
            // The page is null when the publication has no page list or the index is not below its
            // size; then nothing is sent.
            PublicationPage page = publication.getPages() != null &&  publication.getPages().size() > pageIndex ? publication.getPages().get(pageIndex)  : null;

            if (page != null && contentPackage != null) {
                String downloadToken = "";
                if(contentPackage.getDownloadToken() != null && !contentPackage.getDownloadToken().isEmpty()) {
                    String fullToken = contentPackage.getDownloadToken();
                    // Only the last two characters of the token are sent; for example a token
                    // "abc123" gives "23". With no token the empty string is used.
                    downloadToken= fullToken.substring(fullToken.length() - 2);
                }
                String type;

                if(publication.isMain())
                    type = "Journal";
                else
                    type = publication.getPublicationType();

                // IN CASE OF HORS SERIE EVENT WILL BE SENT WITH THIS TITLE
                if (publication.getPublicationName().equalsIgnoreCase("Hors Séries")){
                    // Matching is case-insensitive, and this name replaces both "Journal" and the
                    // publication type.
                    type = publication.getPublicationName();
                }
                // PDF TAGUING /////////////////
                String pdfType = "Classic";
                // Distinguishes page views generated during background PDF loading from views
                // shown to the reader.
                if (isBackgroundLoading){
                    pdfType = "Background";
                }
                FirebaseManager.getInstance().logTelPageView(pdfType, page.getExternalPageReference(), downloadToken, sdf.format(contentPackage.getContentPackagePublicationDate()), page.getPageCategory(), type);
                // CIM TAGGING /////////////////
                TWAnalyticsCIM.getInstance().sendPageView(page.getPageCategory(), "Replica", page.getExternalPageReference());
                // NMO TAGGING  /////////////////
                TWAnalyticsNMO.getInstance().sendPageView(page.getExternalPageReference());
                // XITI PDF TAGGING  /////////////////
                String xitiTag = page.getPageCategory() + "::PDF::" + page.getExternalPageReference() + "_" + downloadToken + "_" + pageEventDateFormat.format(contentPackage.getContentPackagePublicationDate());
                // The same tag is sent twice, once with type "tel" and once with type "par".
                TWAnalyticsXiti.getInstance().sendScreenViewType(xitiTag, "tel");
                TWAnalyticsXiti.getInstance().sendScreenViewType(xitiTag, "par");
                // END PDF TAGUING /////////////////

                String title;
                // Supplements are titled with their publication name, and other publications with
                // the package name.
                if(publication.getPublicationType().equals("Supplement"))
                    title = publication.getPublicationName();
                else
                    title = contentPackage.getContentPackageName();
                FirebaseManager.getInstance().logPageView("" + page.getPageNumber(), title, dayFormat.format(contentPackage.getContentPackagePublicationDate()), "Replica", publication.getPublicationType(), TWLoginHelper.getSubscriptionReference(mContext), page.getExternalPageReference());
                AnalyticsUtils.getInstance(mContext).trackPageView("PDFPage");

                SimpleDateFormat extensionFormat = new SimpleDateFormat("dd MMMM yyyy");
                String xitiAppType;
                // A daily package's main publication gets the fixed label "Journal Numérique", a
                // main publication of another package gets the package name, and any non-main
                // publication gets its own name.
                if( contentPackage.isDailyContentPackage() && publication.isMain())
                    xitiAppType = "Journal Numérique";
                else
                    if(publication.isMain())
                        xitiAppType = contentPackage.getContentPackageName();
                    else
                        xitiAppType = publication.getPublicationName();
                FirebaseManager.getInstance().logScreenJN(extensionFormat.format(contentPackage.getContentPackagePublicationDate()), TWPreferencesHelper.getRegioName(mContext), "" + page.getPageNumber(), page.getPageCategory(), xitiAppType);

                // NEW XITI PUB TAGGING /////////////////
                TWAnalyticsXiti.getInstance().sendScreenView(TWPreferencesHelper.getRegioName(mContext) + "-" + extensionFormat.format(contentPackage.getContentPackagePublicationDate()) + "-" + page.getPageNumber());
                TWAnalyticsXiti.getInstance().sendScreenViewType(TWPreferencesHelper.getRegioName(mContext) + "-" + extensionFormat.format(contentPackage.getContentPackagePublicationDate()) + "-" + page.getPageNumber(), "vim");

                // XITI LMO TAGGING  /////////////////

                String formatedDate = ContentPackageHelper.getFormattedPubicationDateWithPattern(contentPackage.getContentPackagePublicationDate(), "yyyyMMdd", mContext);
                // Joins the yyyyMMdd date, the normalized publication name, the normalized page
                // category and "pdf_" plus the page number with "::"; for example page 4 ends with
                // "::pdf_4".
                String xitiLmoTag = formatedDate + "::" + TWAnalyticsXiti.normalizeString(publication.getPublicationName())+ "::" + TWAnalyticsXiti.normalizeString(page.getPageCategory()) + "::pdf_" + page.getPageNumber();
                TWAnalyticsXiti.getInstance().sendScreenViewType(xitiLmoTag, "lmo");
            }
        }
    }

    public void trackAdvertisementDisplay(ContentPackage contentPackage, int pageIndex, String advicTag) {
        // If the version lookup fails or contentPackage is null, the value stays null and is
        // concatenated into the path as the text "null".
        String versionStr = null;
        try {
            PackageInfo pInfo = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0);
            versionStr = pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        String dateStr = null;
        if(contentPackage != null) {
            dateStr = ContentPackageHelper.getFormattedPubicationDateWithPattern(contentPackage.getContentPackagePublicationDate(), "yyyy-MM-dd HH:mm:ss", mContext);
        }

        if(advicTag == null) {
            advicTag = "";
        }
        // For example, page index 3 with a null tag gives
        // "AdvertisementInterstitial/<version>/<date>/3/", so the path always has five segments.
        AnalyticsUtils.getInstance(mContext).trackPageView("AdvertisementInterstitial" + "/" + versionStr + "/" + dateStr + "/" + pageIndex + "/" + advicTag);
    }
    /////// DRE ANALYTICS ////////

    public void sendGotoPageDreEventForPages(ContentPackage contentPackage, long previousPageUrlHashCode, PublicationPage... currentPageOfGoTo) {

        // Sends nothing when the package is null or DRE analytics is disabled.
        if (contentPackage != null && TWDreAnalyticsAsync.isDreAnalyticsEnabled(mContext)) {
            TWDreAnalyticsAsync.sendGotoPageDreEventForPages(new TWDreAnalyticsAsync.TWDreAnalyticsAsyncCallback() {
                @Override
                public void onAnalyticsCallback(EventData eventDataResponse) {
                    // The response is stored so the event data can be resent later.
                    TWDreAnalyticsAsync.setLastSentUsefulEventDataForResending(eventDataResponse);
                }
            }, mContext, contentPackage.getContentPackageID(), previousPageUrlHashCode, currentPageOfGoTo);
        }
    }

    public void sendOpenMainOrSupplement(long contentPackagePublicationID) {

        // The publication is looked up twice, once for this null check and again for the reader
        // type.
        if (TWDreAnalyticsAsync.isDreAnalyticsEnabled(mContext) && ReaderDataManager.getInstance().getContentPackagePublication(contentPackagePublicationID) != null) {

            // A replica publication is tagged "replicareader", otherwise "nextgenreader"; the
            // event name is "openSupplementScreen" in both cases.
            String readerTag = TWDreAnalyticsAsync.isReplica(mContext, ReaderDataManager.getInstance().getContentPackagePublication(contentPackagePublicationID)) ? "replicareader" : "nextgenreader";
            TWDreAnalyticsAsync.sendEmptyDreEvent(mContext, "openSupplementScreen", readerTag);
        }
    }

    public void sendDreOpenArticleEvent(final long articleID, long publicationID, PublicationPage pageOrNull, long lastSavedPage) {

        if (TWDreAnalyticsAsync.isDreAnalyticsEnabled(mContext)) {
            // Always reported as "openArticleLightBox" from the replica reader, and the response
            // is stored for resending as in the go-to-page event.
            TWDreAnalyticsAsync.sendOneArticleEvent(new TWDreAnalyticsAsync.TWDreAnalyticsAsyncCallback() {
                @Override
                public void onAnalyticsCallback(EventData eventDataResponse) {
                    TWDreAnalyticsAsync.setLastSentUsefulEventDataForResending(eventDataResponse);
                }
            }, mContext, "openArticleLightBox", "replicareader", articleID, publicationID, pageOrNull, lastSavedPage);
        }
    }

    /**
     * NMO
     */
    public void sendNMOOpenKiosqueEvent(){
        TWAnalyticsNMO.getInstance().sendKiosqueOpen();
    }

    public void sendNMOOpenArticleEvent(){
        TWAnalyticsNMO.getInstance().sendArticleOpen();
    }

    public void sendFirstPageOpened() {

    }
}
