/*
 * Resolves content packages and publications for the reader, and turns each publication's pages
 * into file URIs and per-page enrichment JSON. A single shared instance holds the application
 * context set by initialize, which every database, helper and manager lookup needs. It also holds
 * one cached package and one cached publication, and a lookup replaces them when a different id is
 * requested. getPublicationPagesEnrichment runs three private steps for each page: collect
 * enrichments from the page contents, collect enrichments from extra content items while merging
 * them into the first set, then copy rectangles from the second set onto the first before
 * serializing.
 */
package com.ixtazo.twpublishing.component.reader;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.ixtazo.twpublishing.TWApplication;
import com.ixtazo.twpublishing.api.TWKiosqueManager;
import com.ixtazo.twpublishing.api.TWNonExpiredShelfPublicationsManager;
import com.ixtazo.twpublishing.dao.ContentItem;
import com.ixtazo.twpublishing.dao.ContentPackage;
import com.ixtazo.twpublishing.dao.ContentPackageDao;
import com.ixtazo.twpublishing.dao.ContentPackagePublication;
import com.ixtazo.twpublishing.dao.PublicationPage;
import com.ixtazo.twpublishing.dao.PublicationPageContent;
import com.ixtazo.twpublishing.dao.PublicationPageContentItem;
import com.ixtazo.twpublishing.helper.ContentPackageHelper;
import com.ixtazo.twpublishing.helper.PublicationPageHelper;
import com.ixtazo.twpublishing.ui.hybrid.TWEnrichmentObject;
import com.ixtazo.twpublishing.ui.hybrid.TWEnrichmentObjects;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Singleton that retrieves and caches references to application entities
 */
public class ReaderDataManager {

    /**
     * The shared instance, created lazily by whichever of getInstance or initialize runs first.
     */
    private static ReaderDataManager sInstance;
    private Context mContext;
    /**
     * Caches one package only: getContentPackage reloads it whenever the requested id differs, and
     * getContentPackagePublication searches its publications before anything else.
     */
    private ContentPackage mContentPackage;
    /**
     * Caches one publication; a lookup for another id replaces it, even when that lookup's result
     * is null.
     */
    private ContentPackagePublication mContentPackagePublication;
    private List<PublicationPage> mPublicationPages;


    /**
     * An instance obtained here before initialize has run has no context, so the lookups that pass
     * mContext would receive null.
     */
    public static synchronized ReaderDataManager getInstance() {
        if (sInstance == null) {
            sInstance = new ReaderDataManager();
        }
        return sInstance;
    }

    public static synchronized void initialize(Context context) {
        // Requires the application object itself; because instanceof is false for null, the
        // context is also non-null past this check.
        if (!(context instanceof TWApplication)) {
            throw new IllegalArgumentException("Must be an istance of ApplicationContext");
        }
        if (sInstance == null) {
            sInstance = new ReaderDataManager();
        }
        // Runs on every call, so a later initialize replaces the context on the existing instance
        // instead of creating a new one.
        sInstance.mContext = context;
    }


    /**
     * Returns a list of strings with uris for a publication with all its pages
     * in a pdf file:// format
     *
     */
    public ArrayList<String> getPublicationPagesUris(long mPublicationID) {

        ArrayList<String> publicationURIs = new ArrayList<>();

        // Yields one URI per page, in the order getPages returns them; an unknown publication
        // gives an empty list. Ids are narrowed to int before the path is built.
        ContentPackagePublication pub = getInstance().getContentPackagePublication(mPublicationID);

        if (pub != null) {
            List<PublicationPage> pages = pub
                    .getPages();
            for (PublicationPage page : pages) {

                File pdfFile = PublicationPageHelper.pdfFilePathForPublicationPageID((int)
                                pub.getPublicationID(),
                        (int) page
                                .getPublicationPageID(), mContext);
                // The URI is added whether or not the file exists on disk; the debug log records
                // which case applies.
                String uri = "file://" + pdfFile.getAbsolutePath();
                publicationURIs.add(uri);
                Log.d(ReaderDataManager.class.getSimpleName(), pdfFile.exists() + " " + pdfFile
                        .getAbsolutePath());
            }
        }
        return publicationURIs;
    }

    /**
     * Creates a structure with all the enrichments present in the pages, for a publication
     * and a list of publication pages
     * @param mPublicationID
     *  the pub id
     * @return
     * The HashMap<int,Object> is a structure of the page index and all the enrichment objects and their related contentItems (image, text, video)
     */
    public Map<Integer, Object> getPublicationPagesEnrichment(long mPublicationID) {
        // Keys are zero-based page indexes, and each value is a JSONObject built from that page's
        // serialized TWEnrichmentObjects.
        ContentPackagePublication pub = getInstance().getContentPackagePublication(mPublicationID);

        TWEnrichmentObjects twEnrichmentObjects;
        Map<Integer, Object> publicationEnrichments = new HashMap<>();
        if (pub != null) {
            List<PublicationPage> pages = pub.getPages();
            int index = 0;
            for (PublicationPage page : pages) {
                if (page != null) {

                    // The key comes from the page number, not the list position, so page number 3
                    // goes to key 2; if two pages share a number, only the later one stays in the
                    // map.
                    index = (int) page.getPageNumber() - 1;
                    ArrayList<TWEnrichmentObject> pageContentEnrichmentObjects = new
                            ArrayList<>();

                    // The order of the three steps matters: the second step looks up and extends
                    // the objects the first created, and the third reads both lists after that
                    // merging.
                    getPageContentEnrichment(pageContentEnrichmentObjects, page);

                    ArrayList<TWEnrichmentObject> enrichmentRelatedToContentItem =
                            getEnrichmentRelatedToContentItem(pageContentEnrichmentObjects, page);

                    setPositionOfEnrichmentRelatedToContentItem(
                            pageContentEnrichmentObjects, enrichmentRelatedToContentItem);

                    // Pages without any enrichment get no key at all, so callers must expect gaps
                    // in the keys.
                    if (pageContentEnrichmentObjects.size() > 0) {
                        twEnrichmentObjects = new TWEnrichmentObjects();
                        twEnrichmentObjects.setEnrichments(pageContentEnrichmentObjects);
                        twEnrichmentObjects.setPubPageId((int) page.getPublicationPageID());
                        Gson gson = new Gson();
                        String json = gson.toJson(twEnrichmentObjects);
                        try {
                            // Passing through a Gson string gives callers a JSONObject; if the
                            // conversion fails, the error is logged and that page is left out.
                            publicationEnrichments.put(index, new JSONObject(json));
                        } catch (Exception e) {
                            Log.e("ContentValues", e.toString());
                        }
                    }
                }
            }
        }

        return publicationEnrichments;
    }

    /**
     * Creates all the main enrichment TWEnrichmentObjects
     * This enrichment contains a list of ContentItems
     * @param pageContentEnrichmentObjects
     * @param page
     */
    private void getPageContentEnrichment(
            ArrayList<TWEnrichmentObject> pageContentEnrichmentObjects,
            PublicationPage page) {
        // Adds at most one object per page content, and only for contents that have at least one
        // enrichment item.
        List<PublicationPageContent> mContentList = PublicationPageHelper
                .getPublicationPageContent(
                        page.getPublicationPageID(), mContext);

        for(PublicationPageContent content:mContentList) {

            List<ContentItem> contentItemListEnrichment = PublicationPageHelper
                    .getEnrichmentContentItem(
                            content.getContentID(), mContext);

            // The loop stops after its first pass. Only the first item supplies the object's id,
            // yet the object carries a copy of the whole list: items 7, 8 and 9 give id 7 with
            // three items. The rectangle comes from the content, not from the item.
            for(ContentItem item: contentItemListEnrichment){
                TWEnrichmentObject e = new TWEnrichmentObject();
                e.setPublicationPageContentItemId((int)item.getContentItemId());
                e.setPublicationPageContentId((int)content.getContentID());
                e.setContentItems(new ArrayList<>(contentItemListEnrichment));
                e.setStartX(content.getStartX());
                e.setStartY(content.getStartY());
                e.setWidth(content.getWidth());
                e.setHeight(content.getHeight());
                pageContentEnrichmentObjects.add(e);
                break;
            }
        }
    }

    /**
     * Creates all the TWEnrichmentObjects related to ContentItems from the pageContent ContentItems
     * @param pageContentEnrichmentObjects List of TWEnrichments from a page
     * @param page The publicationPage corresponding to the enrichments list
     * @return an array list of TWEnrichments related to each of the ContentItems
     */
    private ArrayList<TWEnrichmentObject> getEnrichmentRelatedToContentItem(
            ArrayList<TWEnrichmentObject> pageContentEnrichmentObjects,
            PublicationPage page) {

        // Objects built here are returned as a separate list, while extra items for ids already
        // known are added straight into the page-content objects.
        List<PublicationPageContentItem> contentItems = page.getPageContentItems();
        ArrayList<TWEnrichmentObject> enrichmentRelatedToContentItem = new
                ArrayList<>();

        for (PublicationPageContentItem contentItem : contentItems) {

            int publicationPageContentItemId = (int) contentItem.
                    getPublicationPageContentItemID();

            List<ContentItem> extraContentItems = PublicationPageHelper
                    .getExtraContentItemsForPublicationPageContentItemId(
                            publicationPageContentItemId, mContext);

            // A null or empty list from the helper just skips this content item.
            if (extraContentItems != null && extraContentItems.size() > 0) {
                for (ContentItem mExtraContentItem : extraContentItems) {

                    // Text items are left out; every other content type goes through the steps
                    // below.
                    if (!mExtraContentItem.getContentType().equals(

                            "ContentItemText")) {

                        int publicationPageContentId = (int) contentItem.getContentID();
                        boolean exists = false;
                        TWEnrichmentObject existingObject = null;
                        // Compares against the id stored on each page-content object, which the
                        // first step set from its first enrichment item.
                        for(TWEnrichmentObject object: pageContentEnrichmentObjects){
                            if(object.getPublicationPageContentItemId()== publicationPageContentItemId){
                                exists = true;
                                existingObject = object;
                                break;
                            }
                        }

                        if(!exists){
                            // The new object gets this content item's own rectangle and a list
                            // holding only the extra item.
                            TWEnrichmentObject e = new TWEnrichmentObject();
                            e.setStartX(contentItem.getStartX());
                            e.setStartY(contentItem.getStartY());
                            e.setWidth(contentItem.getWidth());
                            e.setHeight(contentItem.getHeight());
                            e.setPublicationPageContentItemId(publicationPageContentItemId);
                            e.setPublicationPageContentId(publicationPageContentId);

                            ArrayList<ContentItem> items = new ArrayList<>();
                            items.add(mExtraContentItem);
                            e.setContentItems(items);

                            // One flag serves every equal-area object: once any of them is found
                            // to hold the item, the item is not added to later ones.
                            boolean found = false;

                            // Merge the extra item into enrichments occupying the same area
                            for (TWEnrichmentObject obj : pageContentEnrichmentObjects) {
                                // All four values must be exactly equal, so rectangles that differ
                                // even slightly are never merged.
                                if ((e.getStartX() == obj.getStartX()) &&
                                        (e.getStartY() == obj.getStartY()) &&
                                        (e.getHeight() == obj.getHeight()) &&
                                        (e.getWidth() == obj.getWidth())
                                        ) {

                                    for (ContentItem extraItem : e.getContentItems()) {

                                        for (ContentItem item : obj.getContentItems()) {

                                            if (item.getContentItemId() == extraItem
                                                    .getContentItemId()) {
                                                found = true;
                                                break;
                                            }

                                        }
                                        if (!found) {
                                            // The item goes into the existing object's own list,
                                            // so the change appears in the page-content list that
                                            // the caller serializes.
                                            obj.getContentItems().add(extraItem);
                                        }
                                    }
                                }
                            }

                            // The new object is returned even after its item was merged, so that
                            // the position step can read its rectangle.
                            enrichmentRelatedToContentItem.add(e);
                        } else if(existingObject!=null){
                            ArrayList<ContentItem> contentItems1 = existingObject.
                                    getContentItems();
                            // contains relies on ContentItem equality, so an item met twice is
                            // kept only once.
                            if(!contentItems1.contains(mExtraContentItem))
                                contentItems1.add(mExtraContentItem);
                            existingObject.setContentItems(contentItems1);
                        }
                    }
                }
            }
        }
        return enrichmentRelatedToContentItem;
    }

    /**
     *  Sets the positions and dimension of enrichment related to contentItems using the positions and dimensions of the new enrichment objects
     * @param pageContentEnrichmentObjects List containing all the TWEnrichmentObjects
     * @param enrichmentRelatedToContentItem List containing all the enrichments related to ContentItems.
     */
    private void setPositionOfEnrichmentRelatedToContentItem(
            ArrayList<TWEnrichmentObject> pageContentEnrichmentObjects,
            ArrayList<TWEnrichmentObject> enrichmentRelatedToContentItem) {
        // For each pair that shares an equal content item, the page-content object takes the
        // rectangle of the content-item object, and with several matches the last one in list
        // order wins. A content at (10,20,100,50) whose item also sits in an object at
        // (12,22,80,40) ends at (12,22,80,40).
        for (TWEnrichmentObject coPageContent : pageContentEnrichmentObjects) {
            for (TWEnrichmentObject coContentItem : enrichmentRelatedToContentItem) {
                ArrayList<ContentItem> coPageContentContentItems = coPageContent.getContentItems();
                ArrayList<ContentItem> coContentItemContentItems = coContentItem.getContentItems();
                for (ContentItem pageContentItem : coPageContentContentItems) {
                    for (ContentItem item : coContentItemContentItems) {
                        if (pageContentItem.equals(item)) {
                            coPageContent.setStartX(coContentItem.getStartX());
                            coPageContent.setStartY(coContentItem.getStartY());
                            coPageContent.setWidth(coContentItem.getWidth());
                            coPageContent.setHeight(coContentItem.getHeight());
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns the list position, not the page number, of the first page whose category equals cat
     * ignoring case; returns -1 when no page matches or the publication is unknown.
     */
    public int getPageIndexForCategory(long publicationId, String cat) {
        ContentPackagePublication pub = getContentPackagePublication(publicationId);
        if (pub != null) {
            for (int i = 0; i < pub.getPages().size(); i++) {
                PublicationPage page = pub.getPages()
                        .get(i);
                if (page.getPageCategory().equalsIgnoreCase(cat)) {
                    return i;
                }
            }
        }

        return -1;
    }


    /**
     * Searches the local database, then the kiosque manager, then the non-expired shelf manager,
     * and caches the first non-null result. If all three return null, the cache stays null and the
     * next call queries again.
     */
    public synchronized ContentPackage getContentPackage(long mContentPackageID) {
        if ((mContentPackage == null) || (mContentPackage.getContentPackageID() !=
                mContentPackageID)) {
            mContentPackage = ((TWApplication) mContext).daoSession.getContentPackageDao()
                    .queryBuilder()
                    .where(ContentPackageDao.Properties.ContentPackageID.eq(mContentPackageID))
                    .unique();
            if (mContentPackage == null) {
                mContentPackage = TWKiosqueManager.getInstance(mContext).getAsContentPackage(mContentPackageID);
            }

            if (mContentPackage == null) {
                mContentPackage = TWNonExpiredShelfPublicationsManager.getInstance(mContext)
                        .getAsContentPackage(mContentPackageID);
            }
        }

        return mContentPackage;
    }


    public synchronized ContentPackagePublication getContentPackagePublication(long
                                                                                         publicationID) {
        // Searches the cached package's publications first, even when that package is not the one
        // holding the id, then falls back to the helper. Whatever is found, null included, becomes
        // the cached publication.
        if (mContentPackagePublication == null ||
                mContentPackagePublication.getPublicationID() != publicationID) {

            if (mContentPackage != null) {
                try {
                    List<ContentPackagePublication> publications = mContentPackage
                            .getPublications();
                    for (ContentPackagePublication pub : publications) {
                        if (pub.getPublicationID() == publicationID) {
                            mContentPackagePublication = pub;
                            return mContentPackagePublication;
                        }
                    }
                } catch (Exception e){
                    // On failure while reading publications, the lookup falls back to the helper
                    // below.
                    Log.e(ReaderDataManager.class.getSimpleName(), e.toString());
                }
            }
            mContentPackagePublication = ContentPackageHelper.publicationForPublicationId
                    (publicationID, mContext);
        }
        return mContentPackagePublication;
    }

    /**
     * The publication must be resolvable; the new last page is written back through update on that
     * entity.
     */
    public synchronized void setLastPage(long publicationID, int lastPage) {
        ContentPackagePublication pub = getContentPackagePublication(publicationID);
        pub.setLastPage(lastPage);
        pub.update();
    }

    /**
     * An unknown publication gives a new empty list rather than null.
     */
    public List<PublicationPage> getContentPackagePublicationPages(long mPublicationId) {
        ContentPackagePublication pub = getContentPackagePublication(mPublicationId);
        if (pub != null) {

            return pub.getPages();
        }
        return new ArrayList<>();
    }


    /**
     * Returns the first publication whose type is exactly "Main", or null. The package must be
     * found, because its publications are read with no null check.
     */
    public synchronized ContentPackagePublication getMainContentPackagePublication(long
                                                                                             mContentPackageId) {
        ContentPackage contentPackage = getContentPackage(mContentPackageId);

        for (ContentPackagePublication publication : contentPackage.getPublications()) {
            if (publication.getPublicationType().equals("Main")) {
                return publication;
            }
        }
        return null;
    }

    /**
     * Any position other than 1 counts as a supplement, so position 2 gives true; the publication
     * must be found.
     */
    public synchronized boolean isSupplement(long mPublicationId) {
        ContentPackagePublication publication = getContentPackagePublication(mPublicationId);
        return publication.getPublicationPosition() != 1;
    }


    public int getPublicationPosition(long mPublicationId) {
        ContentPackagePublication publication = getContentPackagePublication(mPublicationId);
        // Returns 0 for an unknown publication.
        return publication != null ? publication.getPublicationPosition() : 0;
    }

    /**
     * Returns the id of the publication at newPosition in the package, or 0 when no publication
     * has that position.
     */
    public long getPublicationId(long contentPackageId, int newPosition) {
        ContentPackage contentPackage = getContentPackage(contentPackageId);
        List<ContentPackagePublication> publications = contentPackage.getPublications();
        for (int i = 0; i < publications.size(); i++) {
            if (publications.get(i).getPublicationPosition() == newPosition) {
                return publications.get(i).getPublicationID();
            }
        }
        return 0;
    }

}
