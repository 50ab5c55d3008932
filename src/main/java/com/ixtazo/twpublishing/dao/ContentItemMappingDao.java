/*
 * Persists ContentItemMapping rows in CONTENT_ITEM_MAPPING through greenDAO's AbstractDao, keyed
 * by an autoincrement _id. createTable builds the table with an index on each of the three NOT
 * NULL id columns. bindValues and the readEntity methods move values between entity and SQLite in
 * Properties order, and updateKeyAfterInsert writes the generated id back to the entity after an
 * insert.
 */
package com.ixtazo.twpublishing.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.internal.DaoConfig;
import de.greenrobot.dao.Property;

/** 
 * DAO for table "CONTENT_ITEM_MAPPING".
*/
public class ContentItemMappingDao extends AbstractDao<ContentItemMapping, Long> {

    /**
     * The SQL in createTable and dropTable spells this name out rather than using the constant.
     */
    public static final String TABLENAME = "CONTENT_ITEM_MAPPING";

    /**
     * Properties of entity ContentItemMapping.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Only the key is nullable (Long). The other three properties are primitive longs, so a
         * value never set is stored as 0 rather than NULL.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property PublicationPageContentItemID = new Property(1, long.class, "PublicationPageContentItemID", false, "PUBLICATION_PAGE_CONTENT_ITEM_ID");
        public final static Property PublicationID = new Property(2, long.class, "PublicationID", false, "PUBLICATION_ID");
        public final static Property ContentItemID = new Property(3, long.class, "ContentItemID", false, "CONTENT_ITEM_ID");
    };


    public ContentItemMappingDao(DaoConfig config) {
        super(config);
    }
    
    public ContentItemMappingDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // AUTOINCREMENT makes SQLite assign new ids that are never reused from deleted rows.
        db.execSQL("CREATE TABLE " + constraint + "'CONTENT_ITEM_MAPPING' (" + //
                "'_id' INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "'PUBLICATION_PAGE_CONTENT_ITEM_ID' INTEGER NOT NULL ," + // 1: PublicationPageContentItemID
                "'PUBLICATION_ID' INTEGER NOT NULL ," + // 2: PublicationID
                "'CONTENT_ITEM_ID' INTEGER NOT NULL );"); // 3: ContentItemID
        // Add Indexes
        db.execSQL("CREATE INDEX " + constraint + "IDX_CONTENT_ITEM_MAPPING_PUBLICATION_PAGE_CONTENT_ITEM_ID ON CONTENT_ITEM_MAPPING" +
                " (PUBLICATION_PAGE_CONTENT_ITEM_ID);");
        db.execSQL("CREATE INDEX " + constraint + "IDX_CONTENT_ITEM_MAPPING_PUBLICATION_ID ON CONTENT_ITEM_MAPPING" +
                " (PUBLICATION_ID);");
        db.execSQL("CREATE INDEX " + constraint + "IDX_CONTENT_ITEM_MAPPING_CONTENT_ITEM_ID ON CONTENT_ITEM_MAPPING" +
                " (CONTENT_ITEM_ID);");
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'CONTENT_ITEM_MAPPING'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, ContentItemMapping entity) {
        // Clearing bindings and then leaving a null id unbound lets SQLite generate the _id. For
        // example, inserting a mapping with a null id creates a row with a new id such as 7, which
        // updateKeyAfterInsert then copies into the entity.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        // The three ids are primitives and are always bound, matching their NOT NULL columns.
        stmt.bindLong(2, entity.getPublicationPageContentItemID());
        stmt.bindLong(3, entity.getPublicationID());
        stmt.bindLong(4, entity.getContentItemID());
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Unlike the CONTENT_ITEM key, this key may be NULL in the cursor, and it is then returned
        // as null.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public ContentItemMapping readEntity(Cursor cursor, int offset) {
        // Only the id needs an isNull check; the other three columns are NOT NULL and read
        // directly.
        ContentItemMapping entity = new ContentItemMapping( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.getLong(offset + 1), // PublicationPageContentItemID
            cursor.getLong(offset + 2), // PublicationID
            cursor.getLong(offset + 3) // ContentItemID
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, ContentItemMapping entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setPublicationPageContentItemID(cursor.getLong(offset + 1));
        entity.setPublicationID(cursor.getLong(offset + 2));
        entity.setContentItemID(cursor.getLong(offset + 3));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(ContentItemMapping entity, long rowId) {
        // Storing the generated _id on the entity lets later update or delete calls locate the
        // row.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(ContentItemMapping entity) {
        // A null entity yields a null key instead of throwing.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    protected boolean isEntityUpdateable() {
        // Tells the base DAO that instances can be updated in place through their setters.
        return true;
    }    
}
