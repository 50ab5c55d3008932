/*
 * Looks up publication pages, the article regions (PublicationPageContent) on them and the content
 * items linked to an article through the application's shared daoSession, and builds file paths
 * for page previews and PDFs. Every database lookup casts context.getApplicationContext() to
 * TWApplication, so it depends on that application class being in use. Article lookups go from
 * page to PublicationPageContent rows, then to PublicationPageContentItem rows, then to
 * ContentItem rows, either directly by ContentItemID or through ContentItemMapping rows.
 * Hit-testing a tap finds the article whose stored rectangle contains the point.
 */
package com.ixtazo.twpublishing.helper;

import android.content.Context;
import android.database.sqlite.SQLiteException;
import android.util.Log;

import com.ixtazo.twpublishing.TWApplication;
import com.ixtazo.twpublishing.api.TWApiException;
import com.ixtazo.twpublishing.api.TWAppManager;
import com.ixtazo.twpublishing.dao.ContentItem;
import com.ixtazo.twpublishing.dao.ContentItemDao;
import com.ixtazo.twpublishing.dao.ContentItemMapping;
import com.ixtazo.twpublishing.dao.ContentItemMappingDao;
import com.ixtazo.twpublishing.dao.PublicationPage;
import com.ixtazo.twpublishing.dao.PublicationPageContent;
import com.ixtazo.twpublishing.dao.PublicationPageContentDao;
import com.ixtazo.twpublishing.dao.PublicationPageContentItem;
import com.ixtazo.twpublishing.dao.PublicationPageContentItemDao;
import com.ixtazo.twpublishing.dao.PublicationPageDao;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Stateless static helpers; the only field is the log tag.
 */
public class PublicationPageHelper {

    private static final String TAG = "PublicationPageHelper";

    /**
     * Returns the page whose PublicationPageID equals id, or null when none matches. Any exception
     * thrown during the lookup is caught and also turns into null, so callers cannot tell a failed
     * query from a missing row.
     */
    public static PublicationPage getPublicationPageForId(long id, Context context) {
        try {
            TWApplication application = (TWApplication)context.getApplicationContext();
            PublicationPage publicationPage = application.daoSession.getPublicationPageDao().queryBuilder()
                    .where(PublicationPageDao.Properties.PublicationPageID.eq(id))
                    .unique();
            return publicationPage;
        }catch (Exception e){
            return null;
        }
    }

    /**
     * Builds the path publication_<publicationID>/preview_<pageID>.png under the base directory
     * without touching disk; for publication 5, page 3 that is publication_5/preview_3.png. The
     * folder is not created here.
     */
    public static File previewFilePathForPublicationPageID(int publicationID, int pageID, Context context){
        File baseDir = FileLocationHelper.minolixBaseDirectory(context);
        return new File(baseDir, "publication_" + publicationID + "/preview_"+pageID+".png");
    }

    /**
     * Same layout as the preview path but named Pdf-<pageID>.pdf, e.g. publication_5/Pdf-3.pdf.
     */
    public static File pdfFilePathForPublicationPageID(int publicationID, int pageID, Context context){
        File baseDir = FileLocationHelper.minolixBaseDirectory(context);
        return new File(baseDir, "publication_" + publicationID + "/Pdf-"+pageID+".pdf");
    }

    /**
     * Thumbnail counterpart of the preview, e.g. publication_5/preview_3_thumb.png.
     */
    public static File previewThumbnailFilePathForPublicationPageID(int publicationID, int pageID, Context context){
        File baseDir = FileLocationHelper.minolixBaseDirectory(context);
        return new File(baseDir, "publication_" + publicationID + "/preview_"+pageID+"_thumb.png");
    }

    /**
     * Folder that holds the preview, thumbnail and PDF files of one publication.
     */
    public static File publicationPath(int publicationId, Context context){
        File baseDir = FileLocationHelper.minolixBaseDirectory(context);
        return new File(baseDir, "publication_" + publicationId);
    }

    /**
     * Lists the page's articles sorted by ascending ContentID and copies them into a new
     * ArrayList. page must not be null, since its id is read before any query runs.
     */
    public static ArrayList<PublicationPageContent> getArticlesForPage(PublicationPage page, Context context) {
        TWApplication application = (TWApplication)context.getApplicationContext();
        List<PublicationPageContent> list = application.daoSession
                .getPublicationPageContentDao().queryBuilder()
                .where(PublicationPageContentDao.Properties.PublicationPageID.eq(page.getPublicationPageID()))
                .orderAsc(PublicationPageContentDao.Properties.ContentID)
                .list();
        ArrayList<PublicationPageContent> content = new ArrayList<PublicationPageContent>(list);
        return content;
    }

    /**
     * Finds the article matching both page id and content id. As with getPublicationPageForId, no
     * match and any exception both yield null. It is overloaded with the long-id
     * getPublicationPageContent below, which returns a list instead.
     */
    public static PublicationPageContent getPublicationPageContent(int pageId, int contentId, Context context) {
        try {
            TWApplication application = (TWApplication) context.getApplicationContext();

            PublicationPageContent pageContent = application.daoSession.getPublicationPageContentDao().queryBuilder()
                    .where(PublicationPageContentDao.Properties.PublicationPageID.eq(pageId), PublicationPageContentDao.Properties.ContentID.eq(contentId))
                    .unique();
            return pageContent;
        }catch (Exception e){
            return null;
        }
    }

    /**
     * Hit-tests a point against the page's articles. x and y must be in the same coordinate space
     * as the stored START_X, START_Y, WIDTH and HEIGHT columns; the log lines label them as
     * rescaled values. Returns null when context is null, when nothing matches, or when the query
     * throws SQLiteException.
     */
    public static PublicationPageContent getArticleAtCoordinates(double x, double y, PublicationPage page, Context context) {
        if (context == null) return null;
        
        int newspaperWidth = TWAppManager.getNewspaperWidth(context);
        int newspaperHeight = TWAppManager.getNewspaperHeight(context);

        Log.e(TAG, "newspaperWidth " + newspaperWidth + " rescaledX " + x);
        Log.e(TAG, "newspaperHeight " + newspaperHeight + " rescaledY " + y);

        TWApplication application = (TWApplication)context.getApplicationContext();
        // The containment test uses strict inequalities, so a point exactly on an edge matches
        // nothing. For START_X 100 and WIDTH 200 only 100 < x < 300 qualifies, so x = 100 or x =
        // 300 misses.
        String sql = "WHERE " +
                "PUBLICATION_ID = " + page.getPublicationID() + " AND " +
                "PUBLICATION_PAGE_ID = " + page.getPublicationPageID() + " AND " +
                "START_X < " + x + " AND " +
                "START_Y < " + y + " AND " +
                x + " < (START_X + WIDTH) AND " +
                y + " < (START_Y + HEIGHT)";

        try  {
            List results = application.daoSession.getPublicationPageContentDao().queryRaw(sql, null);

            Log.e(TAG,"articles found for coordinates --> " + results.size());

            for (PublicationPageContent content : (List<PublicationPageContent>) results) {
                Log.d(TAG,"x " +content.getStartX()+ " y " +content.getStartY()+ " width " +content.getWidth()+ " height " +content.getHeight());
            }

            if (results != null && results.size() > 0) {
                // Exactly two hits are treated as overlapping articles and settled by width; when
                // the widths are equal the first row wins. One hit, or three or more, return the
                // first row of the result.
                if (results.size() == 2) {
                    PublicationPageContent ppcOne = (PublicationPageContent) results.get(0);
                    PublicationPageContent ppcTwo = (PublicationPageContent) results.get(1);
                    // prefer the narrower of two overlapping articles
                    if (ppcOne.getWidth().intValue() > ppcTwo.getWidth().intValue()) {
                        return ppcTwo;
                    } else {
                        return ppcOne;
                    }
                } else {
                    return (PublicationPageContent) results.get(0);
                }
            }
        }catch (SQLiteException e) {
            new TWApiException(e.getMessage(), true);
        }
        // Reached when nothing contains the point or the query failed.
        return null;
    }

    /**
     * Returns every PublicationPageContentItem row for the article, across all pages and unsorted.
     * It returns null only when context is null; otherwise it returns a possibly empty list.
     */
    public static List<PublicationPageContentItem> getAllDrawableExtraContentForContentId(long contentId, Context context) {
        if (context == null) return null;

        TWApplication application = (TWApplication)context.getApplicationContext();
        List<PublicationPageContentItem> contents = application.daoSession.getPublicationPageContentItemDao().queryBuilder()
                .where(PublicationPageContentItemDao.Properties.ContentID.eq(contentId)).list();

        return contents;
    }

    /**
     * Resolves one PublicationPageContentItem to its content items through ContentItemMapping.
     * Each mapping row's ContentItemID is loaded by key, rows whose item no longer exists are
     * skipped, and the order follows the mapping query. There is no type filter and no duplicate
     * check, so an item mapped twice appears twice.
     */
    public static List<ContentItem> getExtraContentItemsForPublicationPageContentItemId(long publicationPageContentItemId, Context context) {
        if (context == null) return null;

        TWApplication application = (TWApplication)context.getApplicationContext();
        ContentItemMappingDao contentItemMappingDao = application.daoSession.getContentItemMappingDao();

        ArrayList<ContentItem> gal = new ArrayList<ContentItem>();
        List<ContentItemMapping> mappingdList = contentItemMappingDao.queryBuilder()
                .where(ContentItemMappingDao.Properties.PublicationPageContentItemID.eq(publicationPageContentItemId))
                .list();

        if (mappingdList != null) {
            ContentItemDao contentItemDao = application.daoSession.getContentItemDao();
            for (ContentItemMapping ciMap : mappingdList) {
                ContentItem ci = contentItemDao.load(ciMap.getContentItemID());
                if (ci != null) {
                    gal.add(ci);
                }
            }
        }
        return gal;
    }

    /**
     * Collects the non-text content items for an article across every page it sits on, then
     * appends its enrichment images. For each PublicationPageContentItem of the article it adds
     * first the items reached through ContentItemMapping, then the item the row points to
     * directly. Example: a row pointing to item A of type video/url and mapping to B
     * (ContentItemImage) and C (ContentItemText) contributes B then A, and C is dropped.
     * Duplicates are skipped with List.contains, so they follow ContentItem's equals.
     */
    public static List<ContentItem> getExtraContentItemsForContentID(int contentId, String contentType, Context context) {
        TWApplication application = (TWApplication)context.getApplicationContext();

        PublicationPageContentItemDao publicationPageContentItemDao = application.daoSession.getPublicationPageContentItemDao();
        ContentItemMappingDao contentItemMappingDao = application.daoSession.getContentItemMappingDao();
        ContentItemDao contentItemDao = application.daoSession.getContentItemDao();

        List<PublicationPageContentItem> extras = publicationPageContentItemDao.queryBuilder()
                .where(PublicationPageContentItemDao.Properties.ContentID.eq(contentId))
                .list();

        ArrayList<ContentItem> gal = new ArrayList<ContentItem>();

        if (extras != null) {
            List<PublicationPageContentItem> carssList = new ArrayList<PublicationPageContentItem>();
            for (PublicationPageContentItem e : extras) {

                long ppciId = e.getPublicationPageContentItemID();

                // The directly linked item is queried with ContentType not equal to
                // ContentItemImage, so a plain image linked directly is left out, while the same
                // image reached through a mapping is kept. Together with the text check below, a
                // direct item must be neither image nor text.
                ContentItem ci = contentItemDao.queryBuilder()
                        .where(ContentItemDao.Properties.ContentItemId.eq(e.getContentItemID()),
                                ContentItemDao.Properties.ContentType.notEq("ContentItemImage"))
                        .unique();
                // Mapping rows for this PublicationPageContentItem; each is loaded by key and kept
                // unless it is missing or of type ContentItemText.
                List<ContentItemMapping> mappingdList = contentItemMappingDao.queryBuilder()
                        .where(ContentItemMappingDao.Properties.PublicationPageContentItemID.eq(ppciId))
                        .list();
                if (mappingdList != null) {
                    for (ContentItemMapping ciMap : mappingdList) {
                        ContentItem ci2 = contentItemDao.load(ciMap.getContentItemID());
                        if (ci2 != null && !ci2.getContentType().equals("ContentItemText")) {
                            if (!gal.contains(ci2)) {
                                gal.add(ci2);
                            }
                        }
                    }
                }

                if (ci != null && !ci.getContentType().equals("ContentItemText")) {
                    if (!gal.contains(ci)) {
                        gal.add(ci);
                    }
                }
            }
        }

        // Enrichment images are matched on the item's own ContentID rather than through the
        // page-content links, and they are added last, after every linked item.
        List<ContentItem> enrichmentItems = new ArrayList<ContentItem>();

        enrichmentItems.addAll(contentItemDao.queryBuilder()
                .where(ContentItemDao.Properties.ContentID.eq(contentId),ContentItemDao.Properties.ContentType.eq("ContentItemImageEnrichment"))
                .list());

        for (ContentItem image : enrichmentItems) {
            if (!gal.contains(image)) {
                gal.add(image);
            }
        }

        return gal;
    }

    /**
     * Performs the same collection as the three-argument version, but walks only
     * PublicationPageContentItem rows on the given page. The enrichment images added at the end
     * are still matched by content id alone, so they are not limited to that page.
     */
    public static List<ContentItem> getExtraContentItemsForContentID(int contentId, String contentType, Context context, long publicationPageId) {
        TWApplication application = (TWApplication)context.getApplicationContext();

        PublicationPageContentItemDao publicationPageContentItemDao = application.daoSession.getPublicationPageContentItemDao();
        ContentItemMappingDao contentItemMappingDao = application.daoSession.getContentItemMappingDao();
        ContentItemDao contentItemDao = application.daoSession.getContentItemDao();

        List<PublicationPageContentItem> extras = publicationPageContentItemDao.queryBuilder()
                .where(PublicationPageContentItemDao.Properties.ContentID.eq(contentId),
                        PublicationPageContentItemDao.Properties.PublicationPageID.eq(publicationPageId))
                .list();

        ArrayList<ContentItem> gal = new ArrayList<ContentItem>();

        if (extras != null) {
            List<PublicationPageContentItem> carssList = new ArrayList<PublicationPageContentItem>();
            for (PublicationPageContentItem e : extras) {

                long ppciId = e.getPublicationPageContentItemID();

                // As above, a directly linked ContentItemImage is excluded here, and text items
                // are dropped further down.
                ContentItem ci = contentItemDao.queryBuilder()
                        .where(ContentItemDao.Properties.ContentItemId.eq(e.getContentItemID()),
                                ContentItemDao.Properties.ContentType.notEq("ContentItemImage"))
                        .unique();
                List<ContentItemMapping> mappingdList = contentItemMappingDao.queryBuilder()
                        .where(ContentItemMappingDao.Properties.PublicationPageContentItemID.eq(ppciId))
                        .list();
                if (mappingdList != null) {
                    for (ContentItemMapping ciMap : mappingdList) {
                        ContentItem ci2 = contentItemDao.load(ciMap.getContentItemID());
                        if (ci2 != null && !ci2.getContentType().equals("ContentItemText")) {
                            if (!gal.contains(ci2)) {
                                gal.add(ci2);
                            }
                        }
                    }
                }

                if (ci != null && !ci.getContentType().equals("ContentItemText")) {
                    if (!gal.contains(ci)) {
                        gal.add(ci);
                    }
                }
            }
        }

        List<ContentItem> enrichmentItems = new ArrayList<ContentItem>();

        enrichmentItems.addAll(contentItemDao.queryBuilder()
                .where(ContentItemDao.Properties.ContentID.eq(contentId),ContentItemDao.Properties.ContentType.eq("ContentItemImageEnrichment"))
                .list());

        for (ContentItem image : enrichmentItems) {
            if (!gal.contains(image)) {
                gal.add(image);
            }
        }

        return gal;
    }
    /**
     * Returns the article's items whose type is ContentItemImageEnrichment, ad/url or video/url,
     * in the order the query yields them. This is a single query with no mapping walk and no text
     * filter.
     */
    public static List<ContentItem> getEnrichmentContentItem(int contentId, Context context) {

        TWApplication application = (TWApplication) context.getApplicationContext();
        ContentItemDao contentItemDao = application.daoSession.getContentItemDao();
        List<ContentItem> enrichmentItems;

        enrichmentItems = contentItemDao.queryBuilder()
                .where(ContentItemDao.Properties.ContentID.eq(contentId), ContentItemDao.Properties.ContentType.in("ContentItemImageEnrichment", "ad/url", "video/url"))
                .list();

        return enrichmentItems;
    }

    /**
     * Returns all articles of page id as the query's list, unsorted; getArticlesForPage returns
     * the same rows ordered by ContentID.
     */
    public static List<PublicationPageContent> getPublicationPageContent(long id, Context context) {
        TWApplication application = (TWApplication)context.getApplicationContext();
        PublicationPageContentDao publicationPageContentDao = application.daoSession
                .getPublicationPageContentDao();

        List<PublicationPageContent> publicationPageContentList = publicationPageContentDao.queryBuilder()
                .where(PublicationPageContentDao.Properties.PublicationPageID.eq(id))
                .list();

        return publicationPageContentList;
    }
}
