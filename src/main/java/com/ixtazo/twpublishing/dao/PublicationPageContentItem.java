/*
 * Plain data holder for one content item placed on a publication page. Its fields are a row ID,
 * the owning page's ID, and nullable content, item and publication references with box geometry
 * and a contour value. PublicationPage fetches these items by passing its own PublicationPageID to
 * the item DAO. It has no equals override, so two instances are equal only if they are the same
 * object.
 */
package com.ixtazo.twpublishing.dao;

public class PublicationPageContentItem {

    /**
     * Primitive, so a new instance has ID 0 until one is set.
     */
    private long PublicationPageContentItemID;
    /**
     * Nullable here, unlike PublicationPageContent, which stores ContentID as a primitive int.
     */
    private Integer ContentID;
    private Integer ContentItemID;
    private Integer PublicationID;
    private Integer StartX;
    private Integer StartY;
    private Integer Width;
    private Integer Height;
    /**
     * Nullable like the geometry fields above.
     */
    private Integer Contour;
    /**
     * Primitive, so it is never null; PublicationPage uses this value to match items to a page.
     */
    private long PublicationPageID;

    public PublicationPageContentItem() {
    }

    public PublicationPageContentItem(long PublicationPageContentItemID) {
        this.PublicationPageContentItemID = PublicationPageContentItemID;
    }

    /**
     * Parameters follow the field declaration order exactly, with the row ID first and the page ID
     * last.
     */
    public PublicationPageContentItem(long PublicationPageContentItemID, Integer ContentID, Integer ContentItemID, Integer PublicationID, Integer StartX, Integer StartY, Integer Width, Integer Height, Integer Contour, long PublicationPageID) {
        this.PublicationPageContentItemID = PublicationPageContentItemID;
        this.ContentID = ContentID;
        this.ContentItemID = ContentItemID;
        this.PublicationID = PublicationID;
        this.StartX = StartX;
        this.StartY = StartY;
        this.Width = Width;
        this.Height = Height;
        this.Contour = Contour;
        this.PublicationPageID = PublicationPageID;
    }

    public long getPublicationPageContentItemID() {
        return PublicationPageContentItemID;
    }

    public void setPublicationPageContentItemID(long PublicationPageContentItemID) {
        this.PublicationPageContentItemID = PublicationPageContentItemID;
    }

    /**
     * May return null; assigning it straight to an int unboxes it and throws a
     * NullPointerException.
     */
    public Integer getContentID() {
        return ContentID;
    }

    public void setContentID(Integer ContentID) {
        this.ContentID = ContentID;
    }

    public Integer getContentItemID() {
        return ContentItemID;
    }

    public void setContentItemID(Integer ContentItemID) {
        this.ContentItemID = ContentItemID;
    }

    public Integer getPublicationID() {
        return PublicationID;
    }

    public void setPublicationID(Integer PublicationID) {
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

    public Integer getContour() {
        return Contour;
    }

    public void setContour(Integer Contour) {
        this.Contour = Contour;
    }

    /**
     * The only non-key field that is never null, because it is a primitive long.
     */
    public long getPublicationPageID() {
        return PublicationPageID;
    }

    public void setPublicationPageID(long PublicationPageID) {
        this.PublicationPageID = PublicationPageID;
    }

}
