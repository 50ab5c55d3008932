/*
 * Maps PublicationPage objects to and from rows of the PUBLICATION_PAGE table for greenDAO's
 * AbstractDao, which calls these overrides to create, read, bind and refresh rows. Column order in
 * createTable, bind slot (ordinal + 1) in bindValues and cursor offset (ordinal) in readEntity
 * must stay aligned with the Properties ordinals. Unlike the content item DAO, this one keeps its
 * DaoSession and passes it to each entity the superclass attaches, so the entity can resolve its
 * relationships lazily. _queryContentPackagePublication_Pages lists the pages that share a
 * publication id through one cached, thread-rebound query.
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
 * DAO for table "PUBLICATION_PAGE".
 */
public class PublicationPageDao extends AbstractDao<PublicationPage, Long> {

    /**
     * createTable and dropTable use their own literal copies of this name rather than the
     * constant.
     */
    public static final String TABLENAME = "PUBLICATION_PAGE";

    /**
     * Properties of entity PublicationPage.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinal 0 is the primary key; it is a primitive long, so it is always bound and read.
         */
        public final static Property PublicationPageID = new Property(0, long.class, "PublicationPageID", true, "PUBLICATION_PAGE_ID");
        /**
         * PageNumber is a primitive int on a NOT NULL column, so it is bound and read without a
         * null check.
         */
        public final static Property PageNumber = new Property(1, int.class, "PageNumber", false, "PAGE_NUMBER");
        public final static Property PageLabel = new Property(2, String.class, "PageLabel", false, "PAGE_LABEL");
        public final static Property PagePositionType = new Property(3, String.class, "PagePositionType", false, "PAGE_POSITION_TYPE");
        public final static Property ExternalPageReference = new Property(4, String.class, "ExternalPageReference", false, "EXTERNAL_PAGE_REFERENCE");
        public final static Property PageCategory = new Property(5, String.class, "PageCategory", false, "PAGE_CATEGORY");
        /**
         * A Boolean stored in an INTEGER column as 1 or 0, or as NULL when the field is null.
         */
        public final static Property PDFDownloaded = new Property(6, Boolean.class, "PDFDownloaded", false, "PDFDOWNLOADED");
        public final static Property Template = new Property(7, String.class, "Template", false, "TEMPLATE");
        public final static Property Timestamp = new Property(8, String.class, "Timestamp", false, "TIMESTAMP");
        /**
         * Primitive long on a NOT NULL column; the publication relationship query filters on it.
         */
        public final static Property PublicationID = new Property(9, long.class, "PublicationID", false, "PUBLICATION_ID");
    }

    /**
     * Set only by the two-argument constructor; with the one-argument constructor it stays null
     * and attachEntity passes null to entities.
     */
    private DaoSession daoSession;

    /**
     * Null until the first relationship lookup; read and replaced only inside the synchronized
     * query method.
     */
    private Query<PublicationPage> contentPackagePublication_PagesQuery;

    public PublicationPageDao(DaoConfig config) {
        super(config);
    }
    
    public PublicationPageDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true, the prefix also goes into CREATE INDEX, so a rerun on an existing
        // schema does not fail at the index.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "'PUBLICATION_PAGE' (" + //
                "'PUBLICATION_PAGE_ID' INTEGER PRIMARY KEY NOT NULL ," + // 0: PublicationPageID
                "'PAGE_NUMBER' INTEGER NOT NULL ," + // 1: PageNumber
                "'PAGE_LABEL' TEXT," + // 2: PageLabel
                "'PAGE_POSITION_TYPE' TEXT," + // 3: PagePositionType
                "'EXTERNAL_PAGE_REFERENCE' TEXT," + // 4: ExternalPageReference
                "'PAGE_CATEGORY' TEXT NOT NULL ," + // 5: PageCategory
                "'PDFDOWNLOADED' INTEGER," + // 6: PDFDownloaded
                "'TEMPLATE' TEXT," + // 7: Template
                "'TIMESTAMP' TEXT," + // 8: Timestamp
                "'PUBLICATION_ID' INTEGER NOT NULL );"); // 9: PublicationID
        db.execSQL("CREATE INDEX " + constraint + "IDX_PUBLICATION_PAGE_PUBLICATION_ID ON PUBLICATION_PAGE" +
                " (PUBLICATION_ID);");
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // With ifExists false and no such table, execSQL raises an SQLite error.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'PUBLICATION_PAGE'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, PublicationPage entity) {
        // Clears the previous entity's values from the reused statement so that skipped nulls are
        // written as NULL.
        stmt.clearBindings();

        stmt.bindLong(1, entity.getPublicationPageID());
        stmt.bindLong(2, entity.getPageNumber());
 
        String PageLabel = entity.getPageLabel();
        if (PageLabel != null) {
            stmt.bindString(3, PageLabel);
        }
 
        String PagePositionType = entity.getPagePositionType();
        if (PagePositionType != null) {
            stmt.bindString(4, PagePositionType);
        }
 
        String ExternalPageReference = entity.getExternalPageReference();
        if (ExternalPageReference != null) {
            stmt.bindString(5, ExternalPageReference);
        }
        // PAGE_CATEGORY is NOT NULL and bound without a check; Android's bindString throws
        // IllegalArgumentException on null, so an entity must carry a page category before insert
        // or update.
        stmt.bindString(6, entity.getPageCategory());
 
        Boolean PDFDownloaded = entity.getPDFDownloaded();
        if (PDFDownloaded != null) {
            // true is stored as 1 and false as 0; readEntity turns any nonzero value back into
            // true.
            stmt.bindLong(7, PDFDownloaded ? 1L: 0L);
        }
 
        String Template = entity.getTemplate();
        if (Template != null) {
            stmt.bindString(8, Template);
        }
 
        String Timestamp = entity.getTimestamp();
        if (Timestamp != null) {
            stmt.bindString(9, Timestamp);
        }
        // Slot 10 is ordinal 9 plus one; bound without a null check because the getter returns a
        // primitive.
        stmt.bindLong(10, entity.getPublicationID());
    }

    /** @inheritdoc */
    @Override
    protected void attachEntity(PublicationPage entity) {
        // The superclass step runs first, then the entity gets the session it needs for its
        // relationship getters and its delete, update and refresh calls.
        super.attachEntity(entity);
        entity.__setDaoSession(daoSession);
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads the key at the entity's start offset; the other columns follow at offset +
        // ordinal.
        return cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public PublicationPage readEntity(Cursor cursor, int offset) {
        // Columns 1, 5 and 9 are read without isNull because the schema declares them NOT NULL;
        // the nullable ones are checked first so NULL becomes null, not 0 or false.
        PublicationPage entity = new PublicationPage( //
            cursor.getLong(offset + 0), // PublicationPageID
            cursor.getInt(offset + 1), // PageNumber
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // PageLabel
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // PagePositionType
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // ExternalPageReference
            cursor.getString(offset + 5), // PageCategory
            cursor.isNull(offset + 6) ? null : cursor.getShort(offset + 6) != 0, // PDFDownloaded
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // Template
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // Timestamp
            cursor.getLong(offset + 9) // PublicationID
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, PublicationPage entity, int offset) {
        // Overwrites every field of an existing instance in place, with the same offsets and null
        // handling as the constructor form.
        entity.setPublicationPageID(cursor.getLong(offset + 0));
        entity.setPageNumber(cursor.getInt(offset + 1));
        entity.setPageLabel(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setPagePositionType(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setExternalPageReference(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setPageCategory(cursor.getString(offset + 5));
        entity.setPDFDownloaded(cursor.isNull(offset + 6) ? null : cursor.getShort(offset + 6) != 0);
        entity.setTemplate(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setTimestamp(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setPublicationID(cursor.getLong(offset + 9));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(PublicationPage entity, long rowId) {
        // The row id of an INTEGER PRIMARY KEY table is that column, so an insert returning row 7
        // sets the page ID to 7 and returns 7 as its key.
        entity.setPublicationPageID(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(PublicationPage entity) {
        // A null entity gives a null key; otherwise the primitive id is boxed and is never null.
        if(entity != null) {
            return entity.getPublicationPageID();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // Returning true allows AbstractDao to update and refresh rows of this table.
        return true;
    }
    
    /** Internal query to resolve the "publication_Pages" to-many relationship of ContentPackage. */
    public synchronized List<PublicationPage> _queryContentPackagePublication_Pages(long publicationID) {
        // The first call compiles the where-clause with this call's publication id as parameter 0.
        if (contentPackagePublication_PagesQuery == null) {
            QueryBuilder<PublicationPage> queryBuilder = queryBuilder();
            queryBuilder.where(Properties.PublicationID.eq(publicationID));
            contentPackagePublication_PagesQuery = queryBuilder.build();
        } else {
            // greenDAO queries belong to the thread that built them, so the cached query is
            // rebound to the calling thread before its parameter changes.
            contentPackagePublication_PagesQuery = contentPackagePublication_PagesQuery.forCurrentThread();
            contentPackagePublication_PagesQuery.setParameter(0, publicationID);
        }
        // Returns every page with a matching publication id, or an empty list when there are none.
        return contentPackagePublication_PagesQuery.list();
    }

}
