/*
 * Maps Content objects to the CONTENT table, keyed by ContentID, using the same bind, read and key
 * hooks as AdvertiseDao. Unlike AdvertiseDao, it keeps the session it was created with and hands
 * it to every entity it attaches. The table also gets an index on PUBLICATION_ID.
 */
package com.ixtazo.twpublishing.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.internal.DaoConfig;
import de.greenrobot.dao.Property;

/**
 * <p>Data Access Object class for "CONTENT" table</p>
 */
public class ContentDao extends AbstractDao<Content, Long> {

    public static final String TABLENAME = "CONTENT";

    /**
     * Set only by the two-argument constructor; after the one-argument constructor it stays null,
     * and attachEntity passes null to each entity.
     */
    private DaoSession daoSession;

    public ContentDao(DaoConfig config) {
        super(config);
    }

    public ContentDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /**
     * Creates all column structure for table.
     */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // Column order here, ContentID 0, PublicationID 1, Category 2, must match bindValues, both
        // readEntity methods and Properties.
        db.execSQL("CREATE TABLE " + constraint + "'CONTENT' (" +
                "'CONTENT_ID' INTEGER PRIMARY KEY NOT NULL ," + // 0: ContentID
                "'PUBLICATION_ID' INTEGER NOT NULL ," + // 1: PublicationID
                "'CATEGORY' TEXT);"); // 2: Category
        // Add Indexes
        db.execSQL("CREATE INDEX " + constraint + "IDX_CONTENT_PUBLICATION_ID" +
                " ON CONTENT" +
                " (PUBLICATION_ID);");
    }

    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'CONTENT'";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, Content entity) {
        stmt.clearBindings();

        // Both ids are primitives and are always bound, matching the NOT NULL columns; only
        // Category can be left unbound and so stored as NULL.
        stmt.bindLong(1, entity.getContentID());
        stmt.bindLong(2, entity.getPublicationID());

        String category = entity.getCategory();
        if (category != null) {
            stmt.bindString(3, category);
        }
    }

    @Override
    protected void attachEntity(Content entity) {
        super.attachEntity(entity);
        entity.__setDaoSession(daoSession);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.getLong(offset + 0);
    }

    /**
     * PublicationID is read with getInt and no isNull check because its column is NOT NULL; a NULL
     * Category stays null.
     */
    public Content readEntity(Cursor cursor, int offset) {
        Content entity = new Content(
                cursor.getLong(offset + 0), // ContentID
                cursor.getInt(offset + 1), // PublicationID
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2) // Category
        );
        return entity;
    }

    public void readEntity(Cursor cursor, Content entity, int offset) {
        entity.setContentID(cursor.getLong(offset + 0));
        entity.setPublicationID(cursor.getInt(offset + 1));
        entity.setCategory(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
    }

    @Override
    protected Long updateKeyAfterInsert(Content entity, long rowId) {
        entity.setContentID(rowId);
        return rowId;
    }

    @Override
    public Long getKey(Content entity) {
        if (entity != null) {
            return entity.getContentID();
        } else {
            return null;
        }
    }

    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }

    public static class Properties {
        public final static Property ContentID = new Property(0, long.class, "ContentID", true, "CONTENT_ID");
        public final static Property PublicationID = new Property(1, int.class, "PublicationID", false, "PUBLICATION_ID");
        public final static Property Category = new Property(2, String.class, "Category", false, "CATEGORY");
    }
}
