package com.ixtazo.twpublishing.dao;

/**
 * Entity mapped to table "CONTENT_ITEM_MAPPING".
 */
public class ContentItemMapping {

    /**
     * A null id means not yet inserted. The DAO then lets SQLite assign it, and
     * updateKeyAfterInsert stores it back here.
     */
    private Long id;
    /** Not-null value. */
    private long PublicationPageContentItemID;
    /** Not-null value. */
    private long PublicationID;
    /** Not-null value. */
    private long ContentItemID;

    /**
     * With this constructor the three long fields default to 0. Since the columns are NOT NULL, 0
     * is what gets stored if they are never set.
     */
    public ContentItemMapping() {
    }

    public ContentItemMapping(Long id) {
        this.id = id;
    }

    /**
     * The argument order matches the column order that ContentItemMappingDao.readEntity passes.
     */
    public ContentItemMapping(Long id, long PublicationPageContentItemID, long PublicationID, long ContentItemID) {
        this.id = id;
        this.PublicationPageContentItemID = PublicationPageContentItemID;
        this.PublicationID = PublicationID;
        this.ContentItemID = ContentItemID;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    /** Not-null value. */
    public long getPublicationPageContentItemID() {
        return PublicationPageContentItemID;
    }

    /** Not-null value; ensure this value is available before it is saved to the database. */
    public void setPublicationPageContentItemID(long PublicationPageContentItemID) {
        this.PublicationPageContentItemID = PublicationPageContentItemID;
    }

    /** Not-null value. */
    public long getPublicationID() {
        return PublicationID;
    }

    /** Not-null value; ensure this value is available before it is saved to the database. */
    public void setPublicationID(long PublicationID) {
        this.PublicationID = PublicationID;
    }

    /** Not-null value. */
    public long getContentItemID() {
        return ContentItemID;
    }

    /** Not-null value; ensure this value is available before it is saved to the database. */
    public void setContentItemID(long ContentItemID) {
        this.ContentItemID = ContentItemID;
    }

}
