/*
 * Maps ContentPackagePublication entities to rows of the CONTENT_PACKAGE_PUBLICATION SQLite table
 * through greenDAO's AbstractDao. Each Properties ordinal is used both as the bind index minus one
 * in bindValues and as the cursor offset in readEntity, so Properties, both methods and the CREATE
 * TABLE column order must stay aligned. Plain loads and saves run through the base class, which
 * calls these hooks. The deep methods build one SELECT that left-joins CONTENT_PACKAGE and read
 * both entities from each joined row. The to-many lookup from a package to its publications reuses
 * one cached query.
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
import de.greenrobot.dao.internal.SqlUtils;

import java.util.ArrayList;
import java.util.List;

/** 
 * DAO for table "CONTENT_PACKAGE_PUBLICATION".
*/
public class ContentPackagePublicationDao extends AbstractDao<ContentPackagePublication, Long> {

    public static final String TABLENAME = "CONTENT_PACKAGE_PUBLICATION";

    /**
     * Properties of entity ContentPackagePublication.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Ordinal 0 and the only primary-key property; ordinal n is read from cursor index offset
         * + n and bound at statement index n + 1.
         */
        public final static Property PublicationID = new Property(0, long.class, "PublicationID", true, "PUBLICATION_ID");
        public final static Property PublicationName = new Property(1, String.class, "PublicationName", false, "PUBLICATION_NAME");
        public final static Property PublicationThumbnail = new Property(2, int.class, "PublicationThumbnail", false, "PUBLICATION_THUMBNAIL");
        public final static Property PublicationPosition = new Property(3, int.class, "PublicationPosition", false, "PUBLICATION_POSITION");
        public final static Property PublicationType = new Property(4, String.class, "PublicationType", false, "PUBLICATION_TYPE");
        public final static Property PublicationTitleFormat = new Property(5, String.class, "PublicationTitleFormat", false, "PUBLICATION_TITLE_FORMAT");
        public final static Property TextAvailable = new Property(6, boolean.class, "TextAvailable", false, "TEXT_AVAILABLE");
        public final static Property ImagesAvailable = new Property(7, boolean.class, "ImagesAvailable", false, "IMAGES_AVAILABLE");
        public final static Property Optional = new Property(8, boolean.class, "Optional", false, "OPTIONAL");
        public final static Property NumberOfPages = new Property(9, int.class, "NumberOfPages", false, "NUMBER_OF_PAGES");
        public final static Property Timestamp = new Property(10, String.class, "Timestamp", false, "TIMESTAMP");
        /**
         * The only boxed Boolean, so it can hold three states: null, true or false.
         */
        public final static Property Downloaded = new Property(11, Boolean.class, "Downloaded", false, "DOWNLOADED");
        public final static Property Read = new Property(12, boolean.class, "Read", false, "READ");
        public final static Property ContentPackageID = new Property(13, long.class, "ContentPackageID", false, "CONTENT_PACKAGE_ID");
        public final static Property ShelfDate = new Property(14, String.class, "ShelfDate", false, "SHELF_DATE");
        public final static Property LastPage = new Property(15, String.class, "LastPage", false, "LAST_PAGE");
    };

    /**
     * Stays null when the one-argument constructor is used; attachEntity, getSelectDeep and
     * loadCurrentDeep all read it.
     */
    private DaoSession daoSession;

    /**
     * Built lazily on the first call to _queryContentPackage_Publications and reused by later
     * calls.
     */
    private Query<ContentPackagePublication> contentPackage_PublicationsQuery;

    public ContentPackagePublicationDao(DaoConfig config) {
        super(config);
    }
    
    public ContentPackagePublicationDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // The same prefix guards both the table and the index, so calling this again with
        // ifNotExists true does not fail on either statement.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "'CONTENT_PACKAGE_PUBLICATION' (" + //
                "'PUBLICATION_ID' INTEGER PRIMARY KEY NOT NULL ," + // 0: PublicationID
                "'PUBLICATION_NAME' TEXT NOT NULL ," + // 1: PublicationName
                "'PUBLICATION_THUMBNAIL' INTEGER NOT NULL ," + // 2: PublicationThumbnail
                "'PUBLICATION_POSITION' INTEGER NOT NULL ," + // 3: PublicationPosition
                "'PUBLICATION_TYPE' TEXT NOT NULL ," + // 4: PublicationType
                "'PUBLICATION_TITLE_FORMAT' TEXT," + // 5: PublicationTitleFormat
                "'TEXT_AVAILABLE' INTEGER NOT NULL ," + // 6: TextAvailable
                "'IMAGES_AVAILABLE' INTEGER NOT NULL ," + // 7: ImagesAvailable
                "'OPTIONAL' INTEGER NOT NULL ," + // 8: Optional
                "'NUMBER_OF_PAGES' INTEGER NOT NULL ," + // 9: NumberOfPages
                "'TIMESTAMP' TEXT," + // 10: Timestamp
                "'DOWNLOADED' INTEGER," + // 11: Downloaded
                "'READ' INTEGER NOT NULL ," + // 12: Read
                "'CONTENT_PACKAGE_ID' INTEGER NOT NULL ," + // 13: ContentPackageID
                "'SHELF_DATE' TEXT ," + // 14: ShelfDate
                "'LAST_PAGE' INTEGER);"); // 15: LastPage
        // Add Indexes
        db.execSQL("CREATE INDEX " + constraint + "IDX_CONTENT_PACKAGE_PUBLICATION_CONTENT_PACKAGE_ID ON CONTENT_PACKAGE_PUBLICATION" +
                " (CONTENT_PACKAGE_ID);");
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // With ifExists true, dropping a table that is absent succeeds; SQLite drops the table's
        // index along with it.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'CONTENT_PACKAGE_PUBLICATION'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, ContentPackagePublication entity) {
        // The statement is reused across entities and nullable fields are bound only when
        // non-null, so clearing first makes each skipped index NULL instead of the previous
        // entity's value.
        stmt.clearBindings();
 
        // SQLite bind indexes are 1-based, so PublicationID (ordinal 0) goes to index 1.
        stmt.bindLong(1, entity.getPublicationID());
        stmt.bindString(2, entity.getPublicationName());
        stmt.bindLong(3, entity.getPublicationThumbnail());
        stmt.bindLong(4, entity.getPublicationPosition());
        stmt.bindString(5, entity.getPublicationType());
 
        String PublicationTitleFormat = entity.getPublicationTitleFormat();
        if (PublicationTitleFormat != null) {
            stmt.bindString(6, PublicationTitleFormat);
        }
        // Booleans are stored as integers: true binds 1, false binds 0.
        stmt.bindLong(7, entity.getTextAvailable() ? 1L: 0L);
        stmt.bindLong(8, entity.getImagesAvailable() ? 1L: 0L);
        stmt.bindLong(9, entity.getOptional() ? 1L: 0L);
        stmt.bindLong(10, entity.getNumberOfPages());
 
        String Timestamp = entity.getTimestamp();
        if (Timestamp != null) {
            stmt.bindString(11, Timestamp);
        }
 
        // Null is left unbound and stored as NULL; true and false store 1 and 0.
        Boolean Downloaded = entity.getDownloaded();
        if (Downloaded != null) {
            stmt.bindLong(12, Downloaded ? 1L: 0L);
        }
        stmt.bindLong(13, entity.getRead() ? 1L: 0L);
        stmt.bindLong(14, entity.getContentPackageID());
 
        String ShelfDate = entity.getShelfDate();
        if (ShelfDate != null) {
            stmt.bindString(15, ShelfDate);
        }
        stmt.bindLong(16, entity.getLastPage());
    }

    /** @inheritdoc */
    @Override
    protected void attachEntity(ContentPackagePublication entity) {
        super.attachEntity(entity);
        // Hands the entity the session this DAO was built with, so the entity can reach other
        // DAOs.
        entity.__setDaoSession(daoSession);
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is this entity's first column, read relative to offset so it also works when the
        // entity's columns sit inside a wider joined row.
        return cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public ContentPackagePublication readEntity(Cursor cursor, int offset) {
        // Offset is where this entity's columns begin in the row; it is 0 for plain queries and
        // for the T columns of the deep select.
        ContentPackagePublication entity = new ContentPackagePublication( //
            cursor.getLong(offset + 0), // PublicationID
            cursor.getString(offset + 1), // PublicationName
            cursor.getInt(offset + 2), // PublicationThumbnail
            cursor.getInt(offset + 3), // PublicationPosition
            cursor.getString(offset + 4), // PublicationType
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // PublicationTitleFormat
            cursor.getShort(offset + 6) != 0, // TextAvailable
            cursor.getShort(offset + 7) != 0, // ImagesAvailable
            cursor.getShort(offset + 8) != 0, // Optional
            cursor.getInt(offset + 9), // NumberOfPages
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // Timestamp
            cursor.isNull(offset + 11) ? null : cursor.getShort(offset + 11) != 0, // Downloaded
            cursor.getShort(offset + 12) != 0, // Read
            cursor.getLong(offset + 13), // ContentPackageID
            cursor.getString(offset + 14), // ShelfDate
            cursor.getInt(offset + 15) // LastPage
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, ContentPackagePublication entity, int offset) {
        // Overwrites every field of an existing instance in place, using the same column order as
        // the constructor call above.
        entity.setPublicationID(cursor.getLong(offset + 0));
        entity.setPublicationName(cursor.getString(offset + 1));
        entity.setPublicationThumbnail(cursor.getInt(offset + 2));
        entity.setPublicationPosition(cursor.getInt(offset + 3));
        entity.setPublicationType(cursor.getString(offset + 4));
        entity.setPublicationTitleFormat(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setTextAvailable(cursor.getShort(offset + 6) != 0);
        entity.setImagesAvailable(cursor.getShort(offset + 7) != 0);
        entity.setOptional(cursor.getShort(offset + 8) != 0);
        entity.setNumberOfPages(cursor.getInt(offset + 9));
        entity.setTimestamp(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setDownloaded(cursor.isNull(offset + 11) ? null : cursor.getShort(offset + 11) != 0);
        entity.setRead(cursor.getShort(offset + 12) != 0);
        entity.setContentPackageID(cursor.getLong(offset + 13));
        entity.setShelfDate(cursor.getString(offset + 14));
        entity.setLastPage(cursor.getInt(offset + 15));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(ContentPackagePublication entity, long rowId) {
        // PUBLICATION_ID is an INTEGER PRIMARY KEY, which SQLite treats as the rowid, so the row
        // id returned by the insert is the new PublicationID and is written back onto the entity.
        entity.setPublicationID(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(ContentPackagePublication entity) {
        // A null entity yields a null key rather than throwing.
        if(entity != null) {
            return entity.getPublicationID();
        } else {
            return null;
        }
    }

    /** @inheritdoc */    
    @Override
    protected boolean isEntityUpdateable() {
        // Returning true allows the base class to run update calls for this entity.
        return true;
    }
    
    /** Internal query to resolve the to-many relationship from ContentPackage to its publications. */
    public synchronized List<ContentPackagePublication> _queryContentPackage_Publications(long contentPackageID) {
        // Synchronized because the lazy build and the later parameter swap both write the shared
        // cached field.
        if (contentPackage_PublicationsQuery == null) {
            QueryBuilder<ContentPackagePublication> queryBuilder = queryBuilder();
            // The first caller's ID becomes the query's initial parameter value.
            queryBuilder.where(Properties.ContentPackageID.eq(contentPackageID));
            contentPackage_PublicationsQuery = queryBuilder.build();
        } else {
            // The cached query was built with the first call's ID, so later calls only swap the
            // bound parameter at index 0, its single WHERE argument. greenDAO binds a query to
            // the thread that built it, so this thread's copy is taken first.
            contentPackage_PublicationsQuery = contentPackage_PublicationsQuery.forCurrentThread();
            contentPackage_PublicationsQuery.setParameter(0, contentPackageID);
        }
        // For example, a call with 7 builds the query for 7; a later call with 9 rebinds parameter
        // 0 to 9 before listing.
        return contentPackage_PublicationsQuery.list();
    }

    private String selectDeep;

    protected String getSelectDeep() {
        // Built once per DAO and then reused; it needs daoSession to be set.
        if (selectDeep == null) {
            StringBuilder builder = new StringBuilder("SELECT ");
            // Publication columns come first under alias T, so they occupy indexes 0 to 15 and
            // readEntity can use offset 0.
            SqlUtils.appendColumns(builder, "T", getAllColumns());
            builder.append(',');
            SqlUtils.appendColumns(builder, "T0", daoSession.getContentPackageDao().getAllColumns());
            builder.append(" FROM CONTENT_PACKAGE_PUBLICATION T");
            // A LEFT JOIN keeps publications that have no matching package row; the T0 columns are
            // then NULL.
            builder.append(" LEFT JOIN CONTENT_PACKAGE T0 ON T.'CONTENT_PACKAGE_ID'=T0.'CONTENT_PACKAGE_ID'");
            // The trailing space lets callers append a WHERE clause directly.
            builder.append(' ');
            selectDeep = builder.toString();
        }
        return selectDeep;
    }

    protected ContentPackagePublication loadCurrentDeep(Cursor cursor, boolean lock) {
        // The publication is read from offset 0; the lock flag tells the base class whether to
        // lock the identity scope for this single read.
        ContentPackagePublication entity = loadCurrent(cursor, 0, lock);
        // With the 16 columns here, the joined ContentPackage columns start at cursor index 16.
        int offset = getAllColumns().length;

        ContentPackage contentPackage = loadCurrentOther(daoSession.getContentPackageDao(), cursor, offset);
        // The package is set only when one was loaded, so a row with no joined package leaves the
        // field as it was.
        if(contentPackage != null) {
            entity.setContentPackage(contentPackage);
        }

        return entity;    
    }

    public ContentPackagePublication loadDeep(Long key) {
        // The key is bound as a single argument, so exactly one primary-key column is required.
        assertSinglePk();
        if (key == null) {
            return null;
        }

        StringBuilder builder = new StringBuilder(getSelectDeep());
        builder.append("WHERE ");
        // Adds an equality test with a ? placeholder for the T key column, which the key string
        // below fills.
        SqlUtils.appendColumnsEqValue(builder, "T", getPkColumns());
        String sql = builder.toString();
        
        String[] keyArray = new String[] { key.toString() };
        Cursor cursor = db.rawQuery(sql, keyArray);
        
        try {
            boolean available = cursor.moveToFirst();
            if (!available) {
                return null;
            } else if (!cursor.isLast()) {
                throw new IllegalStateException("Expected unique result, but count was " + cursor.getCount());
            }
            return loadCurrentDeep(cursor, true);
        } finally {
            // The cursor is closed on every path, including the early null return and the
            // exception.
            cursor.close();
        }
    }
    
    /** Reads all available rows from the given cursor and returns a list of new ContentPackagePublication objects. */
    public List<ContentPackagePublication> loadAllDeepFromCursor(Cursor cursor) {
        // The count presizes the list and the identity-scope reservation below.
        int count = cursor.getCount();
        List<ContentPackagePublication> list = new ArrayList<ContentPackagePublication>(count);
        
        // An empty cursor returns an empty list and never locks the identity scope.
        if (cursor.moveToFirst()) {
            // The scope is locked once for the whole batch instead of once per row.
            if (identityScope != null) {
                identityScope.lock();
                identityScope.reserveRoom(count);
            }
            try {
                do {
                    // False because this method already holds the scope lock, or there is no
                    // scope.
                    list.add(loadCurrentDeep(cursor, false));
                } while (cursor.moveToNext());
            } finally {
                if (identityScope != null) {
                    identityScope.unlock();
                }
            }
        }
        return list;
    }
    
    /**
     * Closes the cursor even if reading fails, so callers must not use it afterwards.
     */
    protected List<ContentPackagePublication> loadDeepAllAndCloseCursor(Cursor cursor) {
        try {
            return loadAllDeepFromCursor(cursor);
        } finally {
            cursor.close();
        }
    }
    

    /** A raw-style query where you can pass any WHERE clause and arguments. */
    public List<ContentPackagePublication> queryDeep(String where, String... selectionArg) {
        // The where text is appended verbatim, so it must include its own WHERE keyword and
        // qualify columns with T or T0, e.g. queryDeep("WHERE T.'CONTENT_PACKAGE_ID'=?", "5").
        Cursor cursor = db.rawQuery(getSelectDeep() + where, selectionArg);
        return loadDeepAllAndCloseCursor(cursor);
    }
 
}
