/*
 * Holds one publication page's column values and lazily loads two related lists through greenDAO.
 * A session must be attached with __setDaoSession before the relation getters or delete, update
 * and refresh are used; otherwise each throws DaoException. Each relation list is queried once by
 * this page's PublicationPageID and cached in a field until the matching reset method clears it.
 * getPagecontent also sorts its list by each item's order value. The delete, update and refresh
 * calls hand this instance to the page DAO taken from the session.
 */
package com.ixtazo.twpublishing.dao;

import de.greenrobot.dao.DaoException;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class PublicationPage {

    private int PageNumber;
    private long PublicationPageID;
    private String PageLabel;
    private String PagePositionType;
    private String ExternalPageReference;
    private String PageCategory;
    /**
     * Boxed, so unlike the primitive columns it can hold null to mean "unknown".
     */
    private Boolean PDFDownloaded;
    private String Template;
    private String Timestamp;
    /**
     * Kept as long here, while PublicationPageContent stores its PublicationID as int.
     */
    private long PublicationID;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient PublicationPageDao myDao;

    /**
     * Null means "not loaded yet". getPagecontent fills this field and resetPagecontent clears it,
     * so an empty list stays cached and is not queried again.
     */
    private List<PublicationPageContent> pagecontent;
    private List<PublicationPageContentItem> pageContentItems;

    /**
     * Leaves the primitive fields at 0 and the object fields at null, with no session attached.
     */
    public PublicationPage() {
    }

    public PublicationPage(long PublicationPageID) {
        this.PublicationPageID = PublicationPageID;
    }

    /**
     * The ID comes first here even though PageNumber is declared first among the fields, so
     * callers must pass arguments in this order.
     */
    public PublicationPage(long PublicationPageID, int PageNumber, String PageLabel, String PagePositionType, String ExternalPageReference, String PageCategory, Boolean PDFDownloaded, String Template, String Timestamp, long PublicationID) {
        this.PublicationPageID = PublicationPageID;
        this.PageNumber = PageNumber;
        this.PageLabel = PageLabel;
        this.PagePositionType = PagePositionType;
        this.ExternalPageReference = ExternalPageReference;
        this.PageCategory = PageCategory;
        this.PDFDownloaded = PDFDownloaded;
        this.Template = Template;
        this.Timestamp = Timestamp;
        this.PublicationID = PublicationID;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        // Passing null detaches the instance, and afterwards delete, update and refresh throw
        // because myDao is null.
        myDao = daoSession != null ? daoSession.getPublicationPageDao() : null;
    }

    public long getPublicationPageID() {
        return PublicationPageID;
    }

    public void setPublicationPageID(long PublicationPageID) {
        this.PublicationPageID = PublicationPageID;
    }

    public int getPageNumber() {
        return PageNumber;
    }

    public void setPageNumber(int PageNumber) {
        this.PageNumber = PageNumber;
    }

    public String getPageLabel() {
        return PageLabel;
    }

    public void setPageLabel(String PageLabel) {
        this.PageLabel = PageLabel;
    }

    public String getPagePositionType() {
        return PagePositionType;
    }

    public void setPagePositionType(String PagePositionType) {
        this.PagePositionType = PagePositionType;
    }

    public String getExternalPageReference() {
        return ExternalPageReference;
    }

    public void setExternalPageReference(String ExternalPageReference) {
        this.ExternalPageReference = ExternalPageReference;
    }

    public String getPageCategory() {
        return PageCategory;
    }

    public void setPageCategory(String PageCategory) {
        this.PageCategory = PageCategory;
    }

    public Boolean getPDFDownloaded() {
        return PDFDownloaded;
    }

    public void setPDFDownloaded(Boolean PDFDownloaded) {
        this.PDFDownloaded = PDFDownloaded;
    }

    public String getTemplate() {
        return Template;
    }

    public void setTemplate(String Template) {
        this.Template = Template;
    }

    public String getTimestamp() {
        return Timestamp;
    }

    public void setTimestamp(String Timestamp) {
        this.Timestamp = Timestamp;
    }

    public long getPublicationID() {
        return PublicationID;
    }

    public void setPublicationID(long PublicationID) {
        this.PublicationID = PublicationID;
    }

    /** To-many relationship, resolved on first access (and after reset), sorted by order. */
    public synchronized List<PublicationPageContent> getPagecontent() {
        // The query runs only when the cache is null, so a non-empty or empty result is reused
        // until resetPagecontent is called.
        if (pagecontent == null) {
            // Fails with a clear DaoException instead of a NullPointerException on the session.
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            // Uses the PublicationPageID held at the moment of first access; changing the ID later
            // has no effect on the cached list until it is reset.
            List<PublicationPageContent> temp = daoSession.getPublicationPageContentDao()._queryPublicationPage_Pagecontent(PublicationPageID);
            // Sorts the queried list in place by ascending order. Collections.sort is stable, so
            // orders 3, 1, 1 become 1, 1, 3 with the two 1s in query order. Explicit comparisons
            // avoid the overflow that subtracting two ints near the int limits could cause.
            Collections.sort(temp, new Comparator<PublicationPageContent>() {
                @Override
                public int compare(PublicationPageContent left, PublicationPageContent right) {
                    if (left.getOrder() < right.getOrder()) {
                        return -1;
                    } else if (left.getOrder() > right.getOrder()) {
                        return 1;
                    } else {
                        return 0;
                    }
                }
            });
            // Assigned only after sorting, so the cached list is always already ordered.
            pagecontent = temp;
        }
        return pagecontent;
    }

    /** Resets a to-many relationship, making the next get call to query for a fresh result. */
    public synchronized void resetPagecontent() {
        pagecontent = null;
    }

    /** To-many relationship, resolved on first access (and after reset). */
    public synchronized List<PublicationPageContentItem> getPageContentItems() {
        // Same lazy caching as getPagecontent, but the list is not sorted and keeps the order the
        // query returns.
        if (pageContentItems == null) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            List<PublicationPageContentItem> temp = daoSession.getPublicationPageContentItemDao()._queryPublicationPage_PageContentItems(PublicationPageID);
            pageContentItems = temp;
        }
        return pageContentItems;
    }

    /** Resets a to-many relationship, making the next get call to query for a fresh result. */
    public synchronized void resetPageContentItems() {
        pageContentItems = null;
    }

    /** Convenient call for {@link PublicationPageDao#delete(Object)}. */
    public void delete() {
        // The same detached check guards update and refresh; all three need a session attached
        // first.
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.delete(this);
    }

    /** Convenient call for {@link PublicationPageDao#update(Object)}. */
    public void update() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.update(this);
    }

    /** Convenient call for {@link PublicationPageDao#refresh(Object)}. */
    public void refresh() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.refresh(this);
    }

    @Override
    public String toString()
    {
        // Only the page number and ID are printed; the other columns and the relation lists are
        // left out.
        return "PublicationPage{" +
                "PageNumber=" + PageNumber +
                ", PublicationPageID=" + PublicationPageID +
                '}';
    }

}
