/*
 * Plain entity for one row of PUBLICATION_PAGE_CONTENT, holding a content reference, an optional
 * box (start x, start y, width, height), the owning page's ID and an order value. PublicationPage
 * sorts its loaded content by that order. equals treats two instances as equal when their
 * ContentID and PublicationPageID match, whatever their own row IDs are.
 */
package com.ixtazo.twpublishing.dao;

/**
 * Entity mapped to table PUBLICATION_PAGE_CONTENT.
 */
public class PublicationPageContent {

    private long PublicationPageContentID;
    private int ContentID;
    /**
     * Sort key for PublicationPage.getPagecontent. It is stored in the ARTICLE_ORDER column, and a
     * NULL there is read back as 0.
     */
    private int Order;
    private int PublicationID;
    /**
     * The four box fields are boxed so a missing value stays null and is written to the database
     * as NULL.
     */
    private Integer StartX;
    private Integer StartY;
    private Integer Width;
    private Integer Height;
    private long PublicationPageID;

    public PublicationPageContent() {
    }

    public PublicationPageContent(long PublicationPageContentID) {
        this.PublicationPageContentID = PublicationPageContentID;
    }

    /**
     * order is the last parameter even though the field is declared third;
     * PublicationPageContentDao.readEntity passes it in that last position.
     */
    public PublicationPageContent(long PublicationPageContentID, int ContentID,int PublicationID, Integer StartX, Integer StartY, Integer Width, Integer Height, long PublicationPageID, int order) {
        this.PublicationPageContentID = PublicationPageContentID;
        this.ContentID = ContentID;
        this.Order = order;
        this.PublicationID = PublicationID;
        this.StartX = StartX;
        this.StartY = StartY;
        this.Width = Width;
        this.Height = Height;
        this.PublicationPageID = PublicationPageID;
    }

    public long getPublicationPageContentID() {
        return PublicationPageContentID;
    }

    public void setPublicationPageContentID(long PublicationPageContentID) {
        this.PublicationPageContentID = PublicationPageContentID;
    }

    public int getContentID() {
        return ContentID;
    }

    public void setContentID(int ContentID) {
        this.ContentID = ContentID;
    }

    public int getOrder() {
        return Order;
    }

    public void setOrder(int Order) {
        this.Order = Order;
    }

    public int getPublicationID() {
        return PublicationID;
    }

    public void setPublicationID(int PublicationID) {
        this.PublicationID = PublicationID;
    }

    public Integer getStartX() {
        return StartX;
    }

    public void setStartX(Integer StartX) {
        this.StartX = StartX;
    }

    public Integer getStartY() {
        return StartY;
    }

    public void setStartY(Integer StartY) {
        this.StartY = StartY;
    }

    public Integer getWidth() {
        return Width;
    }

    public void setWidth(Integer Width) {
        this.Width = Width;
    }

    public Integer getHeight() {
        return Height;
    }

    public void setHeight(Integer Height) {
        this.Height = Height;
    }

    public long getPublicationPageID() {
        return PublicationPageID;
    }

    public void setPublicationPageID(long PublicationPageID) {
        this.PublicationPageID = PublicationPageID;
    }

    /**
     * Ignores PublicationPageContentID. For example, rows 10 and 11 that both have ContentID 5 on
     * page 2 compare equal, which affects List.contains and List.remove.
     */
    @Override
    public boolean equals(Object _other)
    {
        if(_other != null && _other instanceof PublicationPageContent)
        {
            PublicationPageContent other = (PublicationPageContent) _other;

            // Both the content ID and the page ID must match; the same content on another page is
            // not equal.
            if((other.ContentID == ContentID) && (other.PublicationPageID == PublicationPageID))
            {
                return true;
            }
        }

        return false;
    }

}
