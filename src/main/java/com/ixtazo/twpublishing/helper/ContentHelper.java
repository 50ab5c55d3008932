package com.ixtazo.twpublishing.helper;

import android.content.Context;

import com.ixtazo.twpublishing.TWApplication;
import com.ixtazo.twpublishing.dao.Content;
import com.ixtazo.twpublishing.dao.ContentDao;
import com.ixtazo.twpublishing.dao.ContentItem;
import com.ixtazo.twpublishing.dao.ContentItemDao;
import com.ixtazo.twpublishing.dao.PublicationPage;
import com.ixtazo.twpublishing.dao.PublicationPageContent;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Get ContentItem (images and text) from a Content element
 */
public class ContentHelper {

    /*
    * @param contentId
    * @return ContentItem of type ContentItemText
    */
    static public ContentItem getTextContentItem(int contentId, Context context) {
        TWApplication app = (TWApplication) context.getApplicationContext();
        // The limit of 1 stops unique() from failing when several text items share this content
        // id; it returns null when none match.
        return app.daoSession
                .getContentItemDao()
                .queryBuilder()
                .where(ContentItemDao.Properties.ContentID.eq(contentId),
                        ContentItemDao.Properties.ContentType.eq("ContentItemText"))
                .limit(1)
                .unique();
    }

    /*
    * @param contentId
    * @return ContentItem of type ContentItemImage
    */
    static public ContentItem getImageContentItem(int contentId, Context context) {
        TWApplication app = (TWApplication) context.getApplicationContext();
        // Same limit-1 query as the text lookup, so only the first matching image is returned and
        // extra images are ignored; use getImageContentItems for all of them.
        return app.daoSession
                .getContentItemDao()
                .queryBuilder()
                .where(ContentItemDao.Properties.ContentID.eq(contentId),
                        ContentItemDao.Properties.ContentType.eq("ContentItemImage"))
                .limit(1)
                .unique();
    }

    /**
     * Returns null rather than an empty list when context is null, so callers must check for null
     * before iterating.
     */
    static public List<ContentItem> getImageContentItems(int contentId, Context context) {
        List<ContentItem> result = null;
        if (context != null) {
            TWApplication app = (TWApplication) context.getApplicationContext();
            result = app.daoSession
                    .getContentItemDao()
                    .queryBuilder()
                    .where(ContentItemDao.Properties.ContentID.eq(contentId),
                            ContentItemDao.Properties.ContentType.eq("ContentItemImage"))
                    .list();
        }

        return result;
    }

    /*
    * Get any ContentItem of contentId, optionally filter on ContentType
    * @param contentId
    * @param contentType Specify @null to return ALL ContentItems
    */
    static public List<ContentItem> getContentItemsForContentType(int contentId, String contentType, Context context) {
        TWApplication app = (TWApplication) context.getApplicationContext();
        ContentItemDao contentItemDao = app.daoSession.getContentItemDao();

        List<ContentItem> list = new ArrayList<ContentItem>();
        // Filtering is done in memory instead of in the query so that a null type can mean "all
        // items" and the type match can ignore case.
        List<ContentItem> temp = contentItemDao.queryBuilder()
                .where(ContentItemDao.Properties.ContentID.eq(contentId))
                .list();

        if (temp != null) {
            for (ContentItem contentItem : temp) {
                // A null contentType keeps every item, and the match ignores case, so
                // "contentitemimage" also matches "ContentItemImage".
                if ((contentType == null) || ((contentType != null) && contentType.equalsIgnoreCase(contentItem.getContentType()))) {
                    list.add(contentItem);
                }
            }
        }
        return list;
    }

    /*
    * Get author for a Content element
    * @param contentId
    * @return ContentItem of type ContentItemAuthorText
    */
    static public ContentItem getAuthorContentItem(int contentId, Context context) {
        TWApplication app = (TWApplication) context.getApplicationContext();
        // Pages with several author items yield only the first one; null means the article has no
        // author item.
        return app.daoSession
                .getContentItemDao()
                .queryBuilder()
                .where(ContentItemDao.Properties.ContentID.eq(contentId),
                        ContentItemDao.Properties.ContentType.eq("ContentItemAuthorText"))
                .limit(1)
                .unique();
    }

    /*
    * Get Content for a contentId
    * @param contentId
    * @return Content
    */
    static public Content getContentForContentID(int contentId, Context context) {
        TWApplication app = (TWApplication) context.getApplicationContext();
        return app.daoSession
                .getContentDao()
                .queryBuilder()
                .where(ContentDao.Properties.ContentID.eq(contentId))
                .limit(1)
                .unique();
    }


    /*
     * Get ALL Content for a PublicationPage
     * @param Page
     * @return List of Content
     */
    static public List<Content> getAllArticlesForPage(PublicationPage page, Context context) {
        ArrayList<PublicationPageContent> articles = PublicationPageHelper.getArticlesForPage(page, context);
        ArrayList<Content> contents = new ArrayList<Content>();
        if(articles != null && articles.size() > 0){
            for (PublicationPageContent article : articles) {
                // When an article's content row is missing, the lookup returns null and that null
                // is still added, so the list can hold null entries.
                contents.add(ContentHelper.getContentForContentID(article.getContentID(), context));
            }
        }
        return contents;
    }

    /*
    * Get Directory where contentItems are stored for a publication
    * @param Context
    * @param PublicationId
    * @return Directory
    */
    static public File contentItemsDirectory(Context context, int PublicationId) {
        File twipebasedir = FileLocationHelper.minolixBaseDirectory(context);
        // Each publication gets its own folder under the base directory, e.g. id 42 gives
        // "publication_42".
        File directory = new File(twipebasedir, "publication_" + PublicationId);
        return directory;
    }

    /*
    * Returns a File location for a contentItem
    * @param PublicationId
    * @param ContentItemId
    * @param Context The Context
    */
    static public File filePathForContentItemId(int PublicationId, int ContentItemId, Context context) {
        File directory = contentItemsDirectory(context, PublicationId);
        // The name always ends in ".jpeg" whatever the stored format, e.g. publication 42 and item
        // 7 give publication_42/contentImage_7.jpeg.
        File file = new File(directory, "contentImage_" + ContentItemId + ".jpeg");
        return file;
    }

    /**
     * Get the contentItem containing the url to share an article
     *
     * @param contentId Id of the content/article to search for
     * @param context   Android context
     * @return ContentItem of type share/url
     */
    static public ContentItem getShareUrlContentItem(int contentId, Context context) {
        ContentItem result = null;
        if (context != null) {
            TWApplication app = (TWApplication) context.getApplicationContext();
            // The limit of 1 keeps unique() from failing when more than one share/url item
            // exists for the content; only the first is returned.
            result =
                    app.daoSession
                            .getContentItemDao()
                            .queryBuilder()
                            .where(ContentItemDao.Properties.ContentID.eq(contentId),
                                    ContentItemDao.Properties.ContentType.eq("share/url"))
                            .limit(1)
                            .unique();
        }
        return result;
    }
}
