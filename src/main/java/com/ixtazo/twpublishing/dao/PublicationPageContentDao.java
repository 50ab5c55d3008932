/*
 * Maps PublicationPageContent to the PUBLICATION_PAGE_CONTENT SQLite table for greenDAO. It
 * creates and drops the table and its indexes, binds entity fields to statement parameters, and
 * reads cursor rows back into entities. The Properties ordinals, the CREATE TABLE column order,
 * the bind indexes and the cursor offsets must all agree. It also serves PublicationPage's content
 * relation with a query that is built once and then reused.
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
 * DAO for table PUBLICATION_PAGE_CONTENT.
*/
public class PublicationPageContentDao extends AbstractDao<PublicationPageContent, Long> {

    public static final String TABLENAME = "PUBLICATION_PAGE_CONTENT";

    /**
     * Properties of entity PublicationPageContent.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Each Property ordinal equals the column's position in the CREATE TABLE statement and its
         * cursor offset, and its bind index is the ordinal plus 1.
         */
        public final static Property PublicationPageContentID = new Property(0, long.class, "PublicationPageContentID", true, "PUBLICATION_PAGE_CONTENT_ID");
        public final static Property ContentID = new Property(1, int.class, "ContentID", false, "CONTENT_ID");
        public final static Property PublicationID = new Property(2, int.class, "PublicationID", false, "PUBLICATION_ID");
        public final static Property StartX = new Property(3, Integer.class, "StartX", false, "START_X");
        public final static Property StartY = new Property(4, Integer.class, "StartY", false, "START_Y");
        public final static Property Width = new Property(5, Integer.class, "Width", false, "WIDTH");
        public final static Property Height = new Property(6, Integer.class, "Height", false, "HEIGHT");
        public final static Property PublicationPageID = new Property(7, long.class, "PublicationPageID", false, "PUBLICATION_PAGE_ID");
        /**
         * Property name Order maps to column ARTICLE_ORDER; it is declared Integer.class although
         * the entity field is a primitive int.
         */
        public final static Property Order = new Property(8, Integer.class, "Order", false, "ARTICLE_ORDER");
    };

    /**
     * Built on the first relation lookup and reused afterwards, with only its page-ID parameter
     * replaced.
     */
    private Query<PublicationPageContent> publicationPage_PagecontentQuery;

    public PublicationPageContentDao(DaoConfig config) {
        super(config);
    }
    
    public PublicationPageContentDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // The same prefix goes into the CREATE TABLE and all three CREATE INDEX statements, so
        // ifNotExists makes the whole method safe to repeat.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // The column order here fixes the cursor offsets used by readKey and readEntity.
        db.execSQL("CREATE TABLE " + constraint + "'PUBLICATION_PAGE_CONTENT' (" + //
                "'PUBLICATION_PAGE_CONTENT_ID' INTEGER PRIMARY KEY NOT NULL ," + // 0: PublicationPageContentID
                "'CONTENT_ID' INTEGER NOT NULL ," + // 1: ContentID
                "'PUBLICATION_ID' INTEGER NOT NULL ," + // 2: PublicationID
                "'START_X' INTEGER," + // 3: StartX
                "'START_Y' INTEGER," + // 4: StartY
                "'WIDTH' INTEGER," + // 5: Width
                "'HEIGHT' INTEGER," + // 6: Height
                "'PUBLICATION_PAGE_ID' INTEGER NOT NULL ," + // 7: PublicationPageID
                "'ARTICLE_ORDER' INTEGER );"); // 8: Order
        // Three indexes cover the ID columns; the PUBLICATION_PAGE_ID index serves the relation
        // query's WHERE clause.
        db.execSQL("CREATE INDEX " + constraint + "IDX_PUBLICATION_PAGE_CONTENT_CONTENT_ID ON PUBLICATION_PAGE_CONTENT" +
                " (CONTENT_ID);");
        db.execSQL("CREATE INDEX " + constraint + "IDX_PUBLICATION_PAGE_CONTENT_PUBLICATION_ID ON PUBLICATION_PAGE_CONTENT" +
                " (PUBLICATION_ID);");
        db.execSQL("CREATE INDEX " + constraint + "IDX_PUBLICATION_PAGE_CONTENT_PUBLICATION_PAGE_ID ON PUBLICATION_PAGE_CONTENT" +
                " (PUBLICATION_PAGE_ID);");
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'PUBLICATION_PAGE_CONTENT'";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, PublicationPageContent entity) {
        // Clears values from earlier use of this statement, so a null field skipped below stays
        // NULL and does not reuse the previous entity's value.
        stmt.clearBindings();
        // SQLite bind indexes start at 1. For example, PublicationPageID has ordinal 7 and is
        // bound at index 8.
        stmt.bindLong(1, entity.getPublicationPageContentID());
        stmt.bindLong(2, entity.getContentID());
        stmt.bindLong(3, entity.getPublicationID());
 
        // When the value is null the parameter stays unbound, so the column is stored as NULL.
        Integer StartX = entity.getStartX();
        if (StartX != null) {
            stmt.bindLong(4, StartX);
        }
 
        Integer StartY = entity.getStartY();
        if (StartY != null) {
            stmt.bindLong(5, StartY);
        }
 
        Integer Width = entity.getWidth();
        if (Width != null) {
            stmt.bindLong(6, Width);
        }
 
        Integer Height = entity.getHeight();
        if (Height != null) {
            stmt.bindLong(7, Height);
        }
        stmt.bindLong(8, entity.getPublicationPageID());

        // getOrder returns a primitive int that is boxed here, so the value is always bound and
        // ARTICLE_ORDER is written on every insert or update.
        Integer order = entity.getOrder();
        if (order != null){
            stmt.bindLong(9, order);

        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is the first column of this entity's block, at the given offset.
        return cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public PublicationPageContent readEntity(Cursor cursor, int offset) {
        // The offset lets rows be read where this entity's columns do not start at 0. Arguments
        // follow the constructor's order, so the value at offset 8 goes last, and a NULL
        // ARTICLE_ORDER becomes 0.
        PublicationPageContent entity = new PublicationPageContent( //
            cursor.getLong(offset + 0), // PublicationPageContentID
            cursor.getInt(offset + 1), // ContentID
            cursor.getInt(offset + 2), // PublicationID
            cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3), // StartX
            cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4), // StartY
            cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5), // Width
            cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6), // Height
            cursor.getLong(offset + 7), // PublicationPageID
                cursor.isNull(offset + 8) ? 0 : cursor.getInt(offset + 8)
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, PublicationPageContent entity, int offset) {
        // Overwrites every field of an existing instance in place, with the same null handling as
        // the constructing overload.
        entity.setPublicationPageContentID(cursor.getLong(offset + 0));
        entity.setContentID(cursor.getInt(offset + 1));
        entity.setPublicationID(cursor.getInt(offset + 2));
        entity.setStartX(cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3));
        entity.setStartY(cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4));
        entity.setWidth(cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5));
        entity.setHeight(cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6));
        entity.setPublicationPageID(cursor.getLong(offset + 7));
        entity.setOrder(cursor.isNull(offset + 8) ? 0 : cursor.getInt(offset + 8));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(PublicationPageContent entity, long rowId) {
        // Copies the new row ID into the entity; because the ID column is INTEGER PRIMARY KEY,
        // SQLite makes it the rowid.
        entity.setPublicationPageContentID(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(PublicationPageContent entity) {
        // A null entity gives a null key instead of throwing.
        if(entity != null) {
            return entity.getPublicationPageContentID();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        return true;
    }
    
    /** Internal query to resolve the "pagecontent" to-many relationship of PublicationPage. */
    public synchronized List<PublicationPageContent> _queryPublicationPage_Pagecontent(long PublicationPageID) {
        // The first call builds the query with this page ID. Later calls take the current thread's
        // copy through forCurrentThread and replace parameter 0. The method is synchronized so two
        // threads cannot build the query at the same time.
        if (publicationPage_PagecontentQuery == null) {
            QueryBuilder<PublicationPageContent> queryBuilder = queryBuilder();
            queryBuilder.where(Properties.PublicationPageID.eq(PublicationPageID));
            publicationPage_PagecontentQuery = queryBuilder.build();
        } else {
            publicationPage_PagecontentQuery = publicationPage_PagecontentQuery.forCurrentThread();
            publicationPage_PagecontentQuery.setParameter(0, PublicationPageID);
        }
        // Returns rows in database order; PublicationPage.getPagecontent sorts them afterwards.
        return publicationPage_PagecontentQuery.list();
    }

}
