/*
 * Maps ContentItem objects to rows of the CONTENT_ITEM table through greenDAO's AbstractDao, with
 * the long CONTENT_ITEM_ID as key. createTable and dropTable manage the schema. bindValues writes
 * an entity into a prepared statement, and the two readEntity methods read one back from a cursor,
 * all in the column order that Properties declares. After an insert the base class hands the
 * SQLite row id to updateKeyAfterInsert, which stores it on the entity. _queryContent_Contentitems
 * caches one query object and uses it to list the items whose CONTENT_ID equals a given value.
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
 * DAO for table "CONTENT_ITEM".
*/
public class ContentItemDao extends AbstractDao<ContentItem, Long> {

    /**
     * createTable and dropTable spell the table name out in their SQL instead of using this
     * constant, so a rename has to touch both places.
     */
    public static final String TABLENAME = "CONTENT_ITEM";

    /**
     * Properties of entity ContentItem.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Each Property takes its ordinal, Java type, property name, primary-key flag and column
         * name. The ordinal equals the column's position in createTable and its cursor offset in
         * readEntity, so reordering one column means reordering all three places.
         */
        public final static Property ContentItemId = new Property(0, long.class, "ContentItemId", true, "CONTENT_ITEM_ID");
        public final static Property ContentType = new Property(1, String.class, "ContentType", false, "CONTENT_TYPE");
        public final static Property Title = new Property(2, String.class, "Title", false, "TITLE");
        public final static Property SubTitle = new Property(3, String.class, "SubTitle", false, "SUB_TITLE");
        public final static Property ShortText = new Property(4, String.class, "ShortText", false, "SHORT_TEXT");
        public final static Property IntroText = new Property(5, String.class, "IntroText", false, "INTRO_TEXT");
        public final static Property HtmlText = new Property(6, String.class, "HtmlText", false, "HTML_TEXT");
        public final static Property Author = new Property(7, String.class, "Author", false, "AUTHOR");
        public final static Property ContentItemUrl = new Property(8, String.class, "ContentItemUrl", false, "CONTENT_ITEM_URL");
        public final static Property Byline = new Property(9, String.class, "Byline", false, "BYLINE");
        /**
         * Boxed Long because CONTENT_ID is the only nullable numeric column; it is the column that
         * _queryContent_Contentitems filters on.
         */
        public final static Property ContentID = new Property(10, Long.class, "ContentID", false, "CONTENT_ID");
        public final static Property ExternalContentItemReference = new Property(11, String.class, "ExternalContentItemReference", false, "EXTERNAL_CONTENT_ITEM_REFERENCE");
        public final static Property SupTitle = new Property(12, String.class, "SupTitle", false, "SUP_TITLE");
    };

    /**
     * Built on the first call to _queryContent_Contentitems and reused on later calls with a new
     * parameter value.
     */
    private Query<ContentItem> content_ContentitemsQuery;

    public ContentItemDao(DaoConfig config) {
        super(config);
    }
    
    public ContentItemDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // The same prefix goes on the table and on both indexes. With ifNotExists true a repeat
        // call does nothing; with false a repeat call fails once the table exists.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "'CONTENT_ITEM' (" + //
                "'CONTENT_ITEM_ID' INTEGER PRIMARY KEY NOT NULL ," + // 0: ContentItemId
                "'CONTENT_TYPE' TEXT NOT NULL ," + // 1: ContentType
                "'TITLE' TEXT," + // 2: Title
                "'SUB_TITLE' TEXT," + // 3: SubTitle
                "'SHORT_TEXT' TEXT," + // 4: ShortText
                "'INTRO_TEXT' TEXT," + // 5: IntroText
                "'HTML_TEXT' TEXT," + // 6: HtmlText
                "'AUTHOR' TEXT," + // 7: Author
                "'CONTENT_ITEM_URL' TEXT," + // 8: ContentItemUrl
                "'BYLINE' TEXT," + // 9: Byline
                "'CONTENT_ID' INTEGER," + // 10: ContentID
                "'EXTERNAL_CONTENT_ITEM_REFERENCE' TEXT," + // 11: ExternalContentItemReference
                "'SUP_TITLE' TEXT);"); // 12: SupTitle
        // Add Indexes
        db.execSQL("CREATE INDEX " + constraint + "IDX_CONTENT_ITEM_CONTENT_TYPE ON CONTENT_ITEM" +
                " (CONTENT_TYPE);");
        // Indexes CONTENT_ID, the column filtered by the relationship query below.
        db.execSQL("CREATE INDEX " + constraint + "IDX_CONTENT_ITEM_CONTENT_ID ON CONTENT_ITEM" +
                " (CONTENT_ID);");
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // With ifExists false, dropping a table that is not there makes execSQL throw.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'CONTENT_ITEM'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, ContentItem entity) {
        // The statement is reused across entities and null optional fields below are skipped, not
        // bound. Clearing first makes each skipped parameter bind as SQL NULL instead of keeping
        // the previous entity's value.
        stmt.clearBindings();
        // SQLite parameters are 1-based, so the property with ordinal n is bound at index n+1. The
        // key and the content type are bound without a null check, matching their NOT NULL
        // columns, so the content type must be set before saving.
        stmt.bindLong(1, entity.getContentItemId());
        stmt.bindString(2, entity.getContentType());
 
        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(3, title);
        }
 
        String subTitle = entity.getSubTitle();
        if (subTitle != null) {
            stmt.bindString(4, subTitle);
        }
 
        String shortText = entity.getShortText();
        if (shortText != null) {
            stmt.bindString(5, shortText);
        }
 
        String introText = entity.getIntroText();
        if (introText != null) {
            stmt.bindString(6, introText);
        }
 
        String htmlText = entity.getHtmlText();
        if (htmlText != null) {
            stmt.bindString(7, htmlText);
        }
 
        String author = entity.getAuthor();
        if (author != null) {
            stmt.bindString(8, author);
        }
 
        String ContentItemUrl = entity.getContentItemUrl();
        if (ContentItemUrl != null) {
            stmt.bindString(9, ContentItemUrl);
        }
 
        String byline = entity.getByline();
        if (byline != null) {
            stmt.bindString(10, byline);
        }
 
        // The one optional numeric column, bound with bindLong at index 11 only when present.
        Long ContentID = entity.getContentID();
        if (ContentID != null) {
            stmt.bindLong(11, ContentID);
        }
 
        String ExternalContentItemReference = entity.getExternalContentItemReference();
        if (ExternalContentItemReference != null) {
            stmt.bindString(12, ExternalContentItemReference);
        }
 
        String supTitle = entity.getSupTitle();
        if (supTitle != null) {
            stmt.bindString(13, supTitle);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is the first of this entity's columns. offset lets the same code read entity
        // columns that start partway through a wider cursor row.
        return cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public ContentItem readEntity(Cursor cursor, int offset) {
        // Builds a new entity from consecutive columns starting at offset. Nullable columns are
        // checked with isNull first so that SQL NULL becomes Java null; for example, a NULL
        // CONTENT_ID yields a null ContentID rather than whatever getLong returns for NULL.
        ContentItem entity = new ContentItem( //
            cursor.getLong(offset + 0), // ContentItemId
            cursor.getString(offset + 1), // ContentType
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // Title
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // SubTitle
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // ShortText
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // IntroText
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // HtmlText
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // Author
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // ContentItemUrl
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // Byline
            cursor.isNull(offset + 10) ? null : cursor.getLong(offset + 10), // ContentID
            cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11), // ExternalContentItemReference
            cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12) // SupTitle
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, ContentItem entity, int offset) {
        // Overwrites every field of an existing instance, reading the same offsets as the
        // constructor-based variant above.
        entity.setContentItemId(cursor.getLong(offset + 0));
        entity.setContentType(cursor.getString(offset + 1));
        entity.setTitle(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setSubTitle(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setShortText(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setIntroText(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setHtmlText(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setAuthor(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setContentItemUrl(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setByline(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setContentID(cursor.isNull(offset + 10) ? null : cursor.getLong(offset + 10));
        entity.setExternalContentItemReference(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setSupTitle(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(ContentItem entity, long rowId) {
        // CONTENT_ITEM_ID is declared INTEGER PRIMARY KEY, which SQLite treats as the rowid, so
        // the row id from the insert is the entity's key.
        entity.setContentItemId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(ContentItem entity) {
        // A null entity yields a null key instead of throwing.
        if(entity != null) {
            return entity.getContentItemId();
        } else {
            return null;
        }
    }

    /** Internal query to resolve the "contentitems" to-many relationship of Content. */
    public synchronized List<ContentItem> _queryContent_Contentitems(Long contentID) {
        // The first call builds the query with its contentID as parameter 0. Later calls take the
        // copy for the calling thread with forCurrentThread and replace that parameter, so each
        // call lists the items for its own contentID. The method is synchronized so that two
        // threads cannot both build and assign the cached field.
        if (content_ContentitemsQuery == null) {
            QueryBuilder<ContentItem> queryBuilder = queryBuilder();
            queryBuilder.where(Properties.ContentID.eq(contentID));
            content_ContentitemsQuery = queryBuilder.build();
        } else {
            content_ContentitemsQuery = content_ContentitemsQuery.forCurrentThread();
            content_ContentitemsQuery.setParameter(0, contentID);
        }
        return content_ContentitemsQuery.list();
    }

    @Override
    protected boolean isEntityUpdateable() {
        // Tells the base DAO that entities of this type can be updated in place; the
        // three-argument readEntity does this through setters for every column.
        return true;
    }

}
