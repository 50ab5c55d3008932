/*
 * Maps ContentPackage entities to rows of the CONTENT_PACKAGE SQLite table through the hooks that
 * greenDAO's AbstractDao calls. Each column has an ordinal in Properties, and that ordinal must
 * match three things: the column order in the CREATE TABLE statement, the 1-based bind indices in
 * bindValues (ordinal plus one) and the cursor positions in the readEntity methods (offset plus
 * ordinal). Writes go from the entity through bindValues into a statement, and reads go from a
 * cursor through readEntity into an entity. After a read, attachEntity hands the entity the
 * session this DAO was built with. Dates are stored as epoch milliseconds and the Boolean as 1 or
 * 0, so both directions must use the same encodings.
 */
package com.ixtazo.twpublishing.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.internal.DaoConfig;
import de.greenrobot.dao.Property;

import java.util.Date;

/**
 * DAO for table "CONTENT_PACKAGE".
*/
public class ContentPackageDao extends AbstractDao<ContentPackage, Long> {

    /**
     * Table name used by the finder properties; it must match the quoted table name in the CREATE,
     * DROP and index SQL below.
     */
    public static final String TABLENAME = "CONTENT_PACKAGE";

    /**
     * Properties of entity ContentPackage.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * The fourth argument, true, marks the primary key, and its ordinal 0 is the position
         * readKey reads at offset + 0.
         */
        public final static Property ContentPackageID = new Property(0, long.class, "ContentPackageID", true, "CONTENT_PACKAGE_ID");
        public final static Property ContentPackageName = new Property(1, String.class, "ContentPackageName", false, "CONTENT_PACKAGE_NAME");
        public final static Property ContentPackageFormat = new Property(2, String.class, "ContentPackageFormat", false, "CONTENT_PACKAGE_FORMAT");
        /**
         * Declared as Integer rather than int so the column can hold NULL; bindValues skips a null
         * value, and readEntity returns null for an SQL NULL.
         */
        public final static Property PublicationTitleID = new Property(3, Integer.class, "PublicationTitleID", false, "PUBLICATION_TITLE_ID");
        public final static Property ContentPackagePublicationDate = new Property(4, java.util.Date.class, "ContentPackagePublicationDate", false, "CONTENT_PACKAGE_PUBLICATION_DATE");
        public final static Property ContentPackageExpirationDate = new Property(5, java.util.Date.class, "ContentPackageExpirationDate", false, "CONTENT_PACKAGE_EXPIRATION_DATE");
        public final static Property ContentPackageiTunesID = new Property(6, String.class, "ContentPackageiTunesID", false, "CONTENT_PACKAGEI_TUNES_ID");
        public final static Property ContentPackagePrice = new Property(7, String.class, "ContentPackagePrice", false, "CONTENT_PACKAGE_PRICE");
        /**
         * These primitive int columns are NOT NULL in createTable, so they are bound and read
         * without a null check.
         */
        public final static Property ThumbnailPublicationPageID = new Property(8, int.class, "ThumbnailPublicationPageID", false, "THUMBNAIL_PUBLICATION_PAGE_ID");
        public final static Property ThumbnailSupplementPublicationPageID = new Property(9, int.class, "ThumbnailSupplementPublicationPageID", false, "THUMBNAIL_SUPPLEMENT_PUBLICATION_PAGE_ID");
        public final static Property ContentPackageDownloaded = new Property(10, Boolean.class, "ContentPackageDownloaded", false, "CONTENT_PACKAGE_DOWNLOADED");
        public final static Property DownloadToken = new Property(11, String.class, "DownloadToken", false, "DOWNLOAD_TOKEN");
        public final static Property ContentPackageStatus = new Property(12, String.class, "ContentPackageStatus", false, "CONTENT_PACKAGE_STATUS");
        public final static Property Quality = new Property(13, String.class, "Quality", false, "QUALITY");
        public final static Property ContentPackageDownloadDate = new Property(14, java.util.Date.class, "ContentPackageDownloadDate", false, "CONTENT_PACKAGE_DOWNLOAD_DATE");
        public final static Property UpdateTime = new Property(15, String.class, "UpdateTime", false, "UPDATE_TIME");
        public final static Property State = new Property(16, String.class, "State", false, "STATE");
        /**
         * These two column names keep mixed case, unlike the upper-case names above, and queries
         * built from Properties use them exactly as written.
         */
        public final static Property PaymentMethod = new Property(17, String.class, "PaymentMethod", false, "PaymentMethod");
        public final static Property OrderID = new Property(18, int.class, "OrderID", false, "OrderID");
    }

    /**
     * Null when the one-argument constructor is used; in that case attachEntity hands null to
     * every entity.
     */
    private DaoSession daoSession;

    public ContentPackageDao(DaoConfig config) {
        super(config);
    }
    
    /**
     * Keeps its own reference to the session so that attachEntity can pass it on to each entity.
     */
    public ContentPackageDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // The same prefix is applied to the table and to each index, so with ifNotExists true the
        // whole method can run against a schema that already exists without failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Column order here must follow the Property ordinals. Date columns are INTEGER and hold
        // milliseconds since the epoch, and the Boolean column is INTEGER and holds 1 or 0.
        db.execSQL("CREATE TABLE " + constraint + "'CONTENT_PACKAGE' (" + //
                "'CONTENT_PACKAGE_ID' INTEGER PRIMARY KEY NOT NULL ," + // 0: ContentPackageID
                "'CONTENT_PACKAGE_NAME' TEXT NOT NULL ," + // 1: ContentPackageName
                "'CONTENT_PACKAGE_FORMAT' TEXT NOT NULL ," + // 2: ContentPackageFormat
                "'PUBLICATION_TITLE_ID' INTEGER," + // 3: PublicationTitleID
                "'CONTENT_PACKAGE_PUBLICATION_DATE' INTEGER," + // 4: ContentPackagePublicationDate
                "'CONTENT_PACKAGE_EXPIRATION_DATE' INTEGER," + // 5: ContentPackageExpirationDate
                "'CONTENT_PACKAGEI_TUNES_ID' TEXT," + // 6: ContentPackageiTunesID
                "'CONTENT_PACKAGE_PRICE' TEXT," + // 7: ContentPackagePrice
                "'THUMBNAIL_PUBLICATION_PAGE_ID' INTEGER NOT NULL ," + // 8: ThumbnailPublicationPageID
                "'THUMBNAIL_SUPPLEMENT_PUBLICATION_PAGE_ID' INTEGER NOT NULL ," + // 9: ThumbnailSupplementPublicationPageID
                "'CONTENT_PACKAGE_DOWNLOADED' INTEGER," + // 10: ContentPackageDownloaded
                "'DOWNLOAD_TOKEN' TEXT," + // 11: DownloadToken
                "'CONTENT_PACKAGE_STATUS' TEXT," + // 12: ContentPackageStatus
                "'QUALITY' TEXT," + // 13: Quality
                "'CONTENT_PACKAGE_DOWNLOAD_DATE' INTEGER," + // 14: ContentPackageDownloadDate
                "'UPDATE_TIME' TEXT," + // 15: UpdateTime
                "'STATE' TEXT," + // 16: State
                "'PaymentMethod' TEXT," + // 17: PaymentMethod
                "'OrderID' INTEGER);"); // 18: OrderID
        // Add Indexes
        db.execSQL("CREATE INDEX " + constraint + "IDX_CONTENT_PACKAGE_CONTENT_PACKAGE_PUBLICATION_DATE ON CONTENT_PACKAGE" +
                " (CONTENT_PACKAGE_PUBLICATION_DATE);");
        // Each index covers a single column and speeds up lookups and sorts on it; in SQLite,
        // dropping the table also removes its indexes.
        db.execSQL("CREATE INDEX " + constraint + "IDX_CONTENT_PACKAGE_CONTENT_PACKAGE_EXPIRATION_DATE ON CONTENT_PACKAGE" +
                " (CONTENT_PACKAGE_EXPIRATION_DATE);");
        db.execSQL("CREATE INDEX " + constraint + "IDX_CONTENT_PACKAGE_DOWNLOAD_TOKEN ON CONTENT_PACKAGE" +
                " (DOWNLOAD_TOKEN);");
        db.execSQL("CREATE INDEX " + constraint + "IDX_CONTENT_PACKAGE_QUALITY ON CONTENT_PACKAGE" +
                " (QUALITY);");
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // With ifExists false, this statement fails if the table does not exist.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'CONTENT_PACKAGE'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, ContentPackage entity) {
        // The statement may be reused for many entities, so clearing it first makes every skipped
        // nullable parameter NULL instead of leaving the previous entity's value in place.
        stmt.clearBindings();
        // Bind indices are 1-based, one above the Property ordinal: ContentPackageID (ordinal 0)
        // binds at 1, and OrderID (ordinal 18) binds at 19.
        stmt.bindLong(1, entity.getContentPackageID());
        // Name and format are bound without a null check, which matches their NOT NULL columns.
        stmt.bindString(2, entity.getContentPackageName());
        stmt.bindString(3, entity.getContentPackageFormat());
 
        Integer PublicationTitleID = entity.getPublicationTitleID();
        if (PublicationTitleID != null) {
            stmt.bindLong(4, PublicationTitleID);
        }
 
        java.util.Date ContentPackagePublicationDate = entity.getContentPackagePublicationDate();
        if (ContentPackagePublicationDate != null) {
            // Stored as the getTime() milliseconds, and readEntity rebuilds the value with new
            // Date(long), so a Date of 1000 ms reads back as 1000 ms.
            stmt.bindLong(5, ContentPackagePublicationDate.getTime());
        }
 
        java.util.Date ContentPackageExpirationDate = entity.getContentPackageExpirationDate();
        if (ContentPackageExpirationDate != null) {
            stmt.bindLong(6, ContentPackageExpirationDate.getTime());
        }
 
        String ContentPackageiTunesID = entity.getContentPackageiTunesID();
        if (ContentPackageiTunesID != null) {
            stmt.bindString(7, ContentPackageiTunesID);
        }
 
        String ContentPackagePrice = entity.getContentPackagePrice();
        if (ContentPackagePrice != null) {
            stmt.bindString(8, ContentPackagePrice);
        }
        // The two thumbnail page IDs are primitives, so they are always bound.
        stmt.bindLong(9, entity.getThumbnailPublicationPageID());
        stmt.bindLong(10, entity.getThumbnailSupplementPublicationPageID());
 
        Boolean ContentPackageDownloaded = entity.getContentPackageDownloaded();
        if (ContentPackageDownloaded != null) {
            // true is stored as 1 and false as 0; readEntity turns any nonzero value back into
            // true.
            stmt.bindLong(11, ContentPackageDownloaded ? 1l: 0l);
        }
 
        String DownloadToken = entity.getDownloadToken();
        if (DownloadToken != null) {
            stmt.bindString(12, DownloadToken);
        }
 
        String ContentPackageStatus = entity.getContentPackageStatus();
        if (ContentPackageStatus != null) {
            stmt.bindString(13, ContentPackageStatus);
        }
 
        String Quality = entity.getQuality();
        if (Quality != null) {
            stmt.bindString(14, Quality);
        }
 
        java.util.Date ContentPackageDownloadDate = entity.getContentPackageDownloadDate();
        if (ContentPackageDownloadDate != null) {
            stmt.bindLong(15, ContentPackageDownloadDate.getTime());
        }
 
        String UpdateTime = entity.getUpdateTime();
        if (UpdateTime != null) {
            stmt.bindString(16, UpdateTime);
        }
 
        String State = entity.getState();
        if (State != null) {
            stmt.bindString(17, State);
        }
 
        String PaymentMethod = entity.getPaymentMethod();
        if (PaymentMethod != null) {
            stmt.bindString(18, PaymentMethod);
        }
 
        // Read through getOrderId, whose spelling differs from the property name OrderID.
        Integer OrderID = entity.getOrderId();
        if (OrderID != null) {
            stmt.bindLong(19, OrderID);
        }
    }

    @Override
    protected void attachEntity(ContentPackage entity) {
        super.attachEntity(entity);
        // Runs after the base class has attached the entity, and gives the entity the session this
        // DAO was constructed with.
        entity.__setDaoSession(daoSession);
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is the first column of the row, counted from offset.
        return cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public ContentPackage readEntity(Cursor cursor, int offset) {
        // Each value is read at offset plus its ordinal, so with offset 3 the name comes from
        // cursor column 4. Nullable columns are checked with isNull first, because getInt or
        // getLong would not return null for an SQL NULL.
        ContentPackage entity = new ContentPackage( //
            cursor.getLong(offset + 0), // ContentPackageID
            cursor.getString(offset + 1), // ContentPackageName
            cursor.getString(offset + 2), // ContentPackageFormat
            cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3), // PublicationTitleID
            cursor.isNull(offset + 4) ? null : new java.util.Date(cursor.getLong(offset + 4)), // ContentPackagePublicationDate
            cursor.isNull(offset + 5) ? null : new java.util.Date(cursor.getLong(offset + 5)), // ContentPackageExpirationDate
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // ContentPackageiTunesID
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // ContentPackagePrice
            cursor.getInt(offset + 8), // ThumbnailPublicationPageID
            cursor.getInt(offset + 9), // ThumbnailSupplementPublicationPageID
            cursor.isNull(offset + 10) ? null : cursor.getShort(offset + 10) != 0, // ContentPackageDownloaded
            cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11), // DownloadToken
            cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12), // ContentPackageStatus
            cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13), // Quality
            cursor.isNull(offset + 14) ? null : new java.util.Date(cursor.getLong(offset + 14)), // ContentPackageDownloadDate
            cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15), // UpdateTime
            cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16) // State
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, ContentPackage entity, int offset) {
        // Refills an existing entity in place, reading each column at the same offsets as the
        // constructor form.
        entity.setContentPackageID(cursor.getLong(offset + 0));
        entity.setContentPackageName(cursor.getString(offset + 1));
        entity.setContentPackageFormat(cursor.getString(offset + 2));
        entity.setPublicationTitleID(cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3));
        entity.setContentPackagePublicationDate(cursor.isNull(offset + 4) ? null : new java.util.Date(cursor.getLong(offset + 4)));
        entity.setContentPackageExpirationDate(cursor.isNull(offset + 5) ? null : new java.util.Date(cursor.getLong(offset + 5)));
        entity.setContentPackageiTunesID(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setContentPackagePrice(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setThumbnailPublicationPageID(cursor.getInt(offset + 8));
        entity.setThumbnailSupplementPublicationPageID(cursor.getInt(offset + 9));
        // Any nonzero value becomes true, so a stored 1 gives true and a stored 0 gives false.
        entity.setContentPackageDownloaded(cursor.isNull(offset + 10) ? null : cursor.getShort(offset + 10) != 0);
        entity.setDownloadToken(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setContentPackageStatus(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
        entity.setQuality(cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13));
        entity.setContentPackageDownloadDate(cursor.isNull(offset + 14) ? null : new java.util.Date(cursor.getLong(offset + 14)));
        entity.setUpdateTime(cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15));
        entity.setState(cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16));
        entity.setPaymentMethod(cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17));
        // In this method an SQL NULL becomes 0 rather than null.
        entity.setOrderId(cursor.isNull(offset + 18) ? 0 : cursor.getInt(offset + 18));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(ContentPackage entity, long rowId) {
        // The key column is INTEGER PRIMARY KEY, which SQLite treats as the rowid, so the new
        // rowid becomes the entity's ID and is written back into the entity.
        entity.setContentPackageID(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(ContentPackage entity) {
        // A null entity yields a null key instead of throwing.
        if(entity != null) {
            return entity.getContentPackageID();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // Returning true allows the base class to run its update operations on rows of this table.
        return true;
    }
    
}
