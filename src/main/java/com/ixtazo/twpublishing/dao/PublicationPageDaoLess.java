/*
 * create copies the wrapped page's number once into a local field, and from then on getPageNumber
 * and setPageNumber use only that copy. The getters, setters, relationship accessors and delete,
 * update and refresh that this class declares forward to the wrapped instance. Persistence
 * therefore acts on the wrapped page and writes its own page number, never the local one.
 * Inherited methods that this class does not declare still run on the wrapper's own superclass
 * state, not on the wrapped page.
 */
package com.ixtazo.twpublishing.dao;

import java.util.List;

/**
 *  Wraps a PublicationPage and keeps its own page number, which is not written to the wrapped page.
 */
public class PublicationPageDaoLess extends PublicationPage {
    /**
     * Set only by create; a wrapper built with the plain constructor has it null, so every
     * forwarded call would throw NullPointerException.
     */
    private PublicationPage innerObject;
    /**
     * Starts as the wrapped page's number and afterwards changes only through setPageNumber on
     * this wrapper.
     */
    private int PageNumberNotSynced;

    @Override
    public void setPageNumber(int PageNumber) {
        // Stores the value only locally; e.g. setting 5 on a wrapper of page number 3 makes
        // getPageNumber return 5, while the wrapped page and its row keep 3.
        PageNumberNotSynced = PageNumber;
    }

    @Override
    public int getPageNumber() {
        return PageNumberNotSynced;
    }

    static public PublicationPageDaoLess create(PublicationPage inner) {
        // The superclass fields of this new object keep their defaults; forwarded members read the
        // wrapped page instead.
        PublicationPageDaoLess that = new PublicationPageDaoLess();
        that.innerObject = inner;
        // Seeds the local number through the overridden setter, so the wrapped page's number is
        // copied, not shared.
        that.setPageNumber(inner.getPageNumber());
        return that;
    }

    @Override
    public String toString() {
        // The page number comes from the local copy and the ID comes from the wrapped page, so the
        // two can describe different states.
        return "PublicationPageDaoLess{" +
                "PageNumber=" + getPageNumber() +
                ", PublicationPageID=" + getPublicationPageID() +
                '}';
    }

    //everything else is delegated to the wrapped page
    public void __setDaoSession(DaoSession daoSession) {innerObject.__setDaoSession(daoSession);};
    public void setPublicationPageID(long PublicationPageID) {innerObject.setPublicationPageID(PublicationPageID);};
    public long getPublicationPageID() {return innerObject.getPublicationPageID();};
    public String getPageLabel() {return innerObject.getPageLabel();};
    public void setPageLabel(String PageLabel) {innerObject.setPageLabel(PageLabel);};
    public String getPagePositionType() {return innerObject.getPagePositionType();};
    public void setPagePositionType(String PagePositionType) {innerObject.setPagePositionType(PagePositionType);};
    public String getExternalPageReference() {return innerObject.getExternalPageReference();};
    public void setExternalPageReference(String ExternalPageReference) {innerObject.setExternalPageReference(ExternalPageReference);};
    public String getPageCategory() {return innerObject.getPageCategory();};
    public void setPageCategory(String PageCategory) {innerObject.setPageCategory(PageCategory);};
    public Boolean getPDFDownloaded() {return innerObject.getPDFDownloaded();};
    public void setPDFDownloaded(Boolean PDFDownloaded) {innerObject.setPDFDownloaded(PDFDownloaded);};
    public String getTemplate() {return innerObject.getTemplate();};
    public void setTemplate(String Template) {innerObject.setTemplate(Template);};
    public String getTimestamp() {return innerObject.getTimestamp();};
    public void setTimestamp(String Timestamp) {innerObject.setTimestamp(Timestamp);};
    public long getPublicationID() {return innerObject.getPublicationID();};
    public void setPublicationID(long PublicationID) {innerObject.setPublicationID(PublicationID);};
    /**
     * Returns the wrapped page's lazily loaded list, which depends on the DaoSession attached to
     * that page.
     */
    public synchronized List<PublicationPageContent> getPagecontent() {return innerObject.getPagecontent();};
    public synchronized void resetPagecontent() {innerObject.resetPagecontent();};
    public synchronized List<PublicationPageContentItem> getPageContentItems() {return innerObject.getPageContentItems();};
    public synchronized void resetPageContentItems() {innerObject.resetPageContentItems();};
    /**
     * update writes the wrapped page's fields, including its own PageNumber, so a number changed
     * only on the wrapper is not saved.
     */
    public void delete() {innerObject.delete();};
    public void update() {innerObject.update();};
    public void refresh() {innerObject.refresh();};
}
