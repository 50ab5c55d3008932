/*
 * Holds one row of the CONTENT table: its content id, the publication it belongs to and a
 * category, each read and written through plain getters and setters. The DaoSession comes in
 * through __setDaoSession and is transient, so it is not serialized with the row.
 */
package com.ixtazo.twpublishing.dao;

/**
 * Entity mapped to table CONTENT.
 */
public class Content {

    /**
     * Primitive fields, so a Content made with the empty constructor holds 0, 0 and null until the
     * setters run.
     */
    private long ContentID;
    private int PublicationID;
    private String Category;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    public Content() {
    }

    public Content(long ContentID, int PublicationID, String Category) {
        this.ContentID = ContentID;
        this.PublicationID = PublicationID;
        this.Category = Category;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
    }

    public long getContentID() {
        return ContentID;
    }

    public void setContentID(long ContentID) {
        this.ContentID = ContentID;
    }

    public int getPublicationID() {
        return PublicationID;
    }

    public void setPublicationID(int PublicationID) {
        this.PublicationID = PublicationID;
    }

    public String getCategory() {
        return Category;
    }

    public void setCategory(String Category) {
        this.Category = Category;
    }

}
