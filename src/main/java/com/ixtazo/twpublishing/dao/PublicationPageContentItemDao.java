/*
 * Maps PublicationPageContentItem objects to and from rows of the PUBLICATION_PAGE_CONTENT_ITEM
 * SQLite table for greenDAO's AbstractDao, which drives loading, inserting and updating and calls
 * the overrides here. Properties fixes each column's ordinal. The column order in createTable, the
 * bind slots in bindValues (ordinal + 1) and the cursor offsets in readEntity (ordinal) must stay
 * aligned. The entity key is the primitive long PublicationPageContentItemID, which
 * updateKeyAfterInsert fills from SQLite's row id. _queryPublicationPage_PageContentItems lists
 * the items of one page through a single compiled query that is built on first use and reused
 * under the DAO's lock.
 */
package com.ixtazo.twpublishing.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.internal.DaoConfig;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.query.Query;
import de.greenrobot.dao.query.QueryBuilder;

import java.util.List;

/**
 * DAO for table "PUBLICATION_PAGE_CONTENT_ITEM".
 */
public class PublicationPageContentItemDao extends AbstractDao<PublicationPageContentItem, Long> {

    /**
     * createTable and dropTable write this name as their own literals, so renaming the table means
     * changing all three places.
     */
    public static final String TABLENAME = "PUBLICATION_PAGE_CONTENT_ITEM";

    /**
     * Properties of entity PublicationPageContentItem.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinal 0 with the primary-key flag set; because it is a primitive long it is always
         * bound and always read, at cursor offset 0 and bind index 1.
         */
        public final static Property PublicationPageContentItemID = new Property(0, long.class, "PublicationPageContentItemID", true, "PUBLICATION_PAGE_CONTENT_ITEM_ID");
        /**
         * Ordinals 1 to 8 use Integer so the column can hold NULL: bindValues leaves a null field
         * unbound, and readEntity maps a NULL column back to null.
         */
        public final static Property ContentID = new Property(1, Integer.class, "ContentID", false, "CONTENT_ID");
        public final static Property ContentItemID = new Property(2, Integer.class, "ContentItemID", false, "CONTENT_ITEM_ID");
        public final static Property PublicationID = new Property(3, Integer.class, "PublicationID", false, "PUBLICATION_ID");
        public final static Property StartX = new Property(4, Integer.class, "StartX", false, "START_X");
        public final static Property StartY = new Property(5, Integer.class, "StartY", false, "START_Y");
        public final static Property Width = new Property(6, Integer.class, "Width", false, "WIDTH");
        public final static Property Height = new Property(7, Integer.class, "Height", false, "HEIGHT");
        public final static Property Contour = new Property(8, Integer.class, "Contour", false, "CONTOUR");
        /**
         * Primitive long backed by a NOT NULL column; _queryPublicationPage_PageContentItems
         * filters on this property.
         */
        public final static Property PublicationPageID = new Property(9, long.class, "PublicationPageID", false, "PUBLICATION_PAGE_ID");
    }

    /**
     * Stays null until the first relationship lookup, and is read and replaced only inside that
     * synchronized method.
     */
    private Query<PublicationPageContentItem> publicationPage_PageContentItemsQuery;

    public PublicationPageContentItemDao(DaoConfig config) {
        super(config);
    }
    
    /**
     * The session goes only to the superclass; unlike PublicationPageDao, this class neither
     * stores it nor overrides attachEntity.
     */
    public PublicationPageContentItemDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // The same prefix goes into CREATE TABLE and every CREATE INDEX, so with ifNotExists true
        // a rerun on an existing schema does not fail partway.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "'PUBLICATION_PAGE_CONTENT_ITEM' (" + //
                "'PUBLICATION_PAGE_CONTENT_ITEM_ID' INTEGER PRIMARY KEY NOT NULL ," + // 0: PublicationPageContentItemID
                "'CONTENT_ID' INTEGER," + // 1: ContentID
                "'CONTENT_ITEM_ID' INTEGER," + // 2: ContentItemID
                "'PUBLICATION_ID' INTEGER," + // 3: PublicationID
                "'START_X' INTEGER," + // 4: StartX
                "'START_Y' INTEGER," + // 5: StartY
                "'WIDTH' INTEGER," + // 6: Width
                "'HEIGHT' INTEGER," + // 7: Height
                "'CONTOUR' INTEGER," + // 8: Contour
                "'PUBLICATION_PAGE_ID' INTEGER NOT NULL );"); // 9: PublicationPageID
        // Adds one single-column index each on the content, content item, publication and page id
        // columns; the page id index serves the page relationship query.
        db.execSQL("CREATE INDEX " + constraint + "IDX_PUBLICATION_PAGE_CONTENT_ITEM_CONTENT_ID ON PUBLICATION_PAGE_CONTENT_ITEM" +
                " (CONTENT_ID);");
        db.execSQL("CREATE INDEX " + constraint + "IDX_PUBLICATION_PAGE_CONTENT_ITEM_CONTENT_ITEM_ID ON PUBLICATION_PAGE_CONTENT_ITEM" +
                " (CONTENT_ITEM_ID);");
        db.execSQL("CREATE INDEX " + constraint + "IDX_PUBLICATION_PAGE_CONTENT_ITEM_PUBLICATION_ID ON PUBLICATION_PAGE_CONTENT_ITEM" +
                " (PUBLICATION_ID);");
        db.execSQL("CREATE INDEX " + constraint + "IDX_PUBLICATION_PAGE_CONTENT_ITEM_PUBLICATION_PAGE_ID ON PUBLICATION_PAGE_CONTENT_ITEM" +
                " (PUBLICATION_PAGE_ID);");
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // With ifExists false and no such table, execSQL raises an SQLite error.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'PUBLICATION_PAGE_CONTENT_ITEM'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, PublicationPageContentItem entity) {
        // The statement is reused across entities, and a skipped null would otherwise keep the
        // previous entity's value; after clearing, an unbound slot is written as NULL.
        stmt.clearBindings();

        // SQLite bind indices start at 1, so each property's slot is its ordinal plus one (key
        // ordinal 0 → slot 1).
        stmt.bindLong(1, entity.getPublicationPageContentItemID());
 
        Integer ContentID = entity.getContentID();
        if (ContentID != null) {
            // The Integer is unboxed and widened to long; a null ContentID is left unbound and
            // stored as NULL.
            stmt.bindLong(2, ContentID);
        }
 
        Integer ContentItemID = entity.getContentItemID();
        if (ContentItemID != null) {
            stmt.bindLong(3, ContentItemID);
        }
 
        Integer PublicationID = entity.getPublicationID();
        if (PublicationID != null) {
            stmt.bindLong(4, PublicationID);
        }
 
        Integer StartX = entity.getStartX();
        if (StartX != null) {
            stmt.bindLong(5, StartX);
        }
 
        Integer StartY = entity.getStartY();
        if (StartY != null) {
            stmt.bindLong(6, StartY);
        }
 
        Integer Width = entity.getWidth();
        if (Width != null) {
            stmt.bindLong(7, Width);
        }
 
        Integer Height = entity.getHeight();
        if (Height != null) {
            stmt.bindLong(8, Height);
        }
 
        Integer Contour = entity.getContour();
        if (Contour != null) {
            stmt.bindLong(9, Contour);
        }
        // Bound without a null check because the getter returns a primitive long.
        stmt.bindLong(10, entity.getPublicationPageID());
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Every column is read at offset + ordinal, so a caller whose cursor holds other columns
        // first passes the start position of this entity's columns.
        return cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public PublicationPageContentItem readEntity(Cursor cursor, int offset) {
        // isNull is checked before getInt because getInt cannot report NULL; without the check a
        // missing value would come back as a number instead of null.
        PublicationPageContentItem entity = new PublicationPageContentItem( //
            cursor.getLong(offset + 0), // PublicationPageContentItemID
            cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1), // ContentID
            cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2), // ContentItemID
            cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3), // PublicationID
            cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4), // StartX
            cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5), // StartY
            cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6), // Width
            cursor.isNull(offset + 7) ? null : cursor.getInt(offset + 7), // Height
            cursor.isNull(offset + 8) ? null : cursor.getInt(offset + 8), // Contour
            cursor.getLong(offset + 9) // PublicationPageID
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, PublicationPageContentItem entity, int offset) {
        // Overwrites every field of an existing instance with the same column mapping as the
        // constructor form, including resetting fields to null where the column is NULL.
        entity.setPublicationPageContentItemID(cursor.getLong(offset + 0));
        entity.setContentID(cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1));
        entity.setContentItemID(cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2));
        entity.setPublicationID(cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3));
        entity.setStartX(cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4));
        entity.setStartY(cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5));
        entity.setWidth(cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6));
        entity.setHeight(cursor.isNull(offset + 7) ? null : cursor.getInt(offset + 7));
        entity.setContour(cursor.isNull(offset + 8) ? null : cursor.getInt(offset + 8));
        entity.setPublicationPageID(cursor.getLong(offset + 9));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(PublicationPageContentItem entity, long rowId) {
        // For an INTEGER PRIMARY KEY table the row id is that column, so an insert that gets rowId
        // 42 sets the entity's ID to 42 and returns 42 as its key.
        entity.setPublicationPageContentItemID(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(PublicationPageContentItem entity) {
        // A null entity gives a null key; otherwise the primitive id is boxed and is never null.
        if(entity != null) {
            return entity.getPublicationPageContentItemID();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // Returning true lets AbstractDao run updates and refreshes on existing rows of this
        // table.
        return true;
    }
    
    /** Internal query to resolve the "pageContentItems" to-many relationship of PublicationPage. */
    public synchronized List<PublicationPageContentItem> _queryPublicationPage_PageContentItems(long publicationPageID) {
        // The first call compiles the query with this call's page id as parameter 0; later calls
        // only swap that value.
        if (publicationPage_PageContentItemsQuery == null) {
            QueryBuilder<PublicationPageContentItem> queryBuilder = queryBuilder();
            queryBuilder.where(Properties.PublicationPageID.eq(publicationPageID));
            publicationPage_PageContentItemsQuery = queryBuilder.build();
        } else {
            // greenDAO ties a Query to the thread that made it, so forCurrentThread gets an
            // instance the calling thread may use before its parameter is set.
            publicationPage_PageContentItemsQuery = publicationPage_PageContentItemsQuery.forCurrentThread();
            // Parameter 0 is the only where-argument, the page id, and replaces the value left by
            // the previous call.
            publicationPage_PageContentItemsQuery.setParameter(0, publicationPageID);
        }
        // Returns an empty list when the page has no rows.
        return publicationPage_PageContentItemsQuery.list();
    }

}
