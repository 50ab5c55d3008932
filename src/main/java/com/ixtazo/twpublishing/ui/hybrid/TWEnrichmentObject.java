/*
 * Plain holder for one enrichment on a replica page: the page content item id, the page content
 * id, the area it covers in page coordinates and the content items it opens. Values only change
 * through the setters; nothing is checked or computed here.
 */
package com.ixtazo.twpublishing.ui.hybrid;

import com.ixtazo.twpublishing.dao.ContentItem;

import java.util.ArrayList;

/**
 * One enrichment on a replica page: the area it covers (page coordinates) and the content items
 * it opens.
 */
public class TWEnrichmentObject {
    private int publicationPageContentItemId;
    private int publicationPageContentId;
    /**
     * The geometry is boxed, so a value never set stays null and a caller that unboxes it must
     * check for null first.
     */
    private Integer startX;
    private Integer startY;
    private Integer width;
    private Integer height;
    /**
     * The setter keeps the list it is given, so later changes made by the caller through that list
     * show up here.
     */
    private ArrayList<ContentItem> contentItems;

    public int getPublicationPageContentItemId() {
        return publicationPageContentItemId;
    }

    public void setPublicationPageContentItemId(int publicationPageContentItemId) {
        this.publicationPageContentItemId = publicationPageContentItemId;
    }

    public void setPublicationPageContentId(int publicationPageContentId) {
        this.publicationPageContentId = publicationPageContentId;
    }

    public Integer getStartX() {
        return startX;
    }

    public void setStartX(Integer startX) {
        this.startX = startX;
    }

    public Integer getStartY() {
        return startY;
    }

    public void setStartY(Integer startY) {
        this.startY = startY;
    }

    public Integer getWidth() {
        return width;
    }

    public void setWidth(Integer width) {
        this.width = width;
    }

    public Integer getHeight() {
        return height;
    }

    public void setHeight(Integer height) {
        this.height = height;
    }

    public ArrayList<ContentItem> getContentItems() {
        return contentItems;
    }

    public void setContentItems(ArrayList<ContentItem> contentItems) {
        this.contentItems = contentItems;
    }
}
