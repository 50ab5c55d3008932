/*
 * Maps Advertise objects to and from the ADVERTISE table for greenDAO's AbstractDao, keyed by the
 * long AdvertiseID. createTable and dropTable manage the schema; bindValues writes an entity into
 * a prepared statement, and readKey and the two readEntity methods turn a cursor row back into
 * one. All of these share a single column order, 0 for the id through 12 for the portrait
 * click-through URL, with statement parameters numbered one higher. Adding or moving a column
 * means changing createTable, bindValues, both readEntity methods and Properties together.
 */
package com.ixtazo.twpublishing.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.internal.DaoConfig;
import de.greenrobot.dao.Property;

/**
 * <p>Data Access Object class for "ADVERTISE" table</p>
 */
public class AdvertiseDao extends AbstractDao<Advertise, Long> {

    public static final String TABLENAME = "ADVERTISE";

    public AdvertiseDao(DaoConfig config) {
        super(config);
    }

    public AdvertiseDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Creates advertise table with all columns
     */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // ifNotExists adds IF NOT EXISTS, so the call does nothing when the table already exists
        // instead of failing.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // Declaring ADVERTISE_ID as INTEGER PRIMARY KEY makes it SQLite's row id, which
        // updateKeyAfterInsert relies on.
        db.execSQL("CREATE TABLE " + constraint + "'ADVERTISE' (" +
                "'ADVERTISE_ID' INTEGER PRIMARY KEY NOT NULL ," + // 0: AdvertiseID
                "'DURATION' INTEGER," + // 1: Duration
                "'URL_PORTRAIT' TEXT," + // 2: UrlPortrait
                "'URL_LANDSCAPE' TEXT," + // 3: UrlLandscape
                "'TYPE' TEXT," + // 4: Type
                "'URL' TEXT," + // 5: Url
                "'BODY_XHTML' TEXT," + // 6: BodyXhtml
                "'BODY_XHTML_PORTRAIT' TEXT," + // 7: BodyXhtmlPortrait
                "'TRACKER_URL' TEXT," + // 8: TrackerUrl
                "'TRACKING_URL' TEXT," + // 9: TrackingUrl
                "'CAMPAIGN_NAME' TEXT," + // 10: CampaignName
                "'BACKGROUND_COLOR' TEXT," + // 11: BackgroundColor
                "'URL_PORTRAIT_CLICK_THROUGH' TEXT);"); // 12: UrlPortraitClickThrough
    }

    /**
     * With ifExists false, dropping a table that is not there makes execSQL throw an SQL error.
     */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'ADVERTISE'";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, Advertise entity) {
        // Clears values left from a previous entity on a reused statement; without it a null field
        // would keep the earlier entity's value instead of being stored as NULL.
        stmt.clearBindings();

        // Parameter indexes are one-based, so column 0, the id, binds at 1, and each later column
        // binds at its ordinal plus one.
        stmt.bindLong(1, entity.getAdvertiseID());
 
        Integer duration = entity.getDuration();
        // A null duration is simply not bound, so the parameter stays NULL after clearBindings; a
        // duration of 30 binds as 30 at index 2.
        if (duration != null) {
            stmt.bindLong(2, duration);
        }
 
        String urlPortrait = entity.getUrlPortrait();
        // The string fields below follow the same skip-on-null pattern; for example
        // UrlPortraitClickThrough, column 12, binds at index 13.
        if (urlPortrait != null) {
            stmt.bindString(3, urlPortrait);
        }
 
        String urlLandscape = entity.getUrlLandscape();
        if (urlLandscape != null) {
            stmt.bindString(4, urlLandscape);
        }
 
        String type = entity.getType();
        if (type != null) {
            stmt.bindString(5, type);
        }
 
        String url = entity.getUrl();
        if (url != null) {
            stmt.bindString(6, url);
        }
 
        String bodyXhtml = entity.getBodyXhtml();
        if (bodyXhtml != null) {
            stmt.bindString(7, bodyXhtml);
        }
 
        String bodyXhtmlPortrait = entity.getBodyXhtmlPortrait();
        if (bodyXhtmlPortrait != null) {
            stmt.bindString(8, bodyXhtmlPortrait);
        }
 
        String trackerUrl = entity.getTrackerUrl();
        if (trackerUrl != null) {
            stmt.bindString(9, trackerUrl);
        }
 
        String trackingUrl = entity.getTrackingUrl();
        if (trackingUrl != null) {
            stmt.bindString(10, trackingUrl);
        }
 
        String campaignName = entity.getCampaignName();
        if (campaignName != null) {
            stmt.bindString(11, campaignName);
        }
 
        String backgroundColor = entity.getBackgroundColor();
        if (backgroundColor != null) {
            stmt.bindString(12, backgroundColor);
        }
 
        String urlPortraitClickThrough = entity.getUrlPortraitClickThrough();
        if (urlPortraitClickThrough != null) {
            stmt.bindString(13, urlPortraitClickThrough);
        }
    }

    /**
     * offset is where this entity's columns start in the cursor row, so with offset 4 the key is
     * read from column 4.
     */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.getLong(offset + 0);
    }    
 
    /**
     * Builds a new entity from the row; each isNull check keeps a NULL column as null rather than
     * whatever getInt or getString would return for it. The id is read without a check since its
     * column is NOT NULL.
     */
    public Advertise readEntity(Cursor cursor, int offset) {
        Advertise entity = new Advertise(
            cursor.getLong(offset + 0), // AdvertiseID
            cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1), // Duration
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // UrlPortrait
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // UrlLandscape
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // Type
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // Url
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // BodyXhtml
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // BodyXhtmlPortrait
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // TrackerUrl
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // TrackingUrl
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // CampaignName
            cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11), // BackgroundColor
            cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12) // UrlPortraitClickThrough
        );
        return entity;
    }
     
    /**
     * Refills an existing entity in place, overwriting every field with the same column mapping as
     * the constructor-based readEntity.
     */
    public void readEntity(Cursor cursor, Advertise entity, int offset) {
        entity.setAdvertiseID(cursor.getLong(offset + 0));
        entity.setDuration(cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1));
        entity.setUrlPortrait(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setUrlLandscape(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setType(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setUrl(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setBodyXhtml(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setBodyXhtmlPortrait(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setTrackerUrl(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setTrackingUrl(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setCampaignName(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setBackgroundColor(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setUrlPortraitClickThrough(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
     }
    
    /**
     * Copies the new row id into the entity and returns it as the key; because ADVERTISE_ID is the
     * row id, inserting row 42 leaves AdvertiseID at 42.
     */
    protected Long updateKeyAfterInsert(Advertise entity, long rowId) {
        entity.setAdvertiseID(rowId);
        return rowId;
    }
    
    /**
     * Returns null for a null entity; otherwise it returns the primitive id boxed as Long, which
     * is 0 if it was never set.
     */
    @Override
    public Long getKey(Advertise entity) {
        if(entity != null) {
            return entity.getAdvertiseID();
        } else {
            return null;
        }
    }

    /**
     * Marks entities as modifiable, matching updateKeyAfterInsert and the refilling readEntity,
     * which both write into an existing object.
     */
    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }

    /**
     * Column descriptors used to build queries; each ordinal and column name must match
     * createTable, and only AdvertiseID carries the primary-key flag.
     */
    public static class Properties{
        public final static Property AdvertiseID = new Property(0, long.class, "AdvertiseID", true, "ADVERTISE_ID");
        public final static Property Duration = new Property(1, Integer.class, "Duration", false, "DURATION");
        public final static Property UrlPortrait = new Property(2, String.class, "UrlPortrait", false, "URL_PORTRAIT");
        public final static Property UrlLandscape = new Property(3, String.class, "UrlLandscape", false, "URL_LANDSCAPE");
        public final static Property Type = new Property(4, String.class, "Type", false, "TYPE");
        public final static Property Url = new Property(5, String.class, "Url", false, "URL");
        public final static Property BodyXhtml = new Property(6, String.class, "BodyXhtml", false, "BODY_XHTML");
        public final static Property BodyXhtmlPortrait = new Property(7, String.class, "BodyXhtmlPortrait", false, "BODY_XHTML_PORTRAIT");
        public final static Property TrackerUrl = new Property(8, String.class, "TrackerUrl", false, "TRACKER_URL");
        public final static Property TrackingUrl = new Property(9, String.class, "TrackingUrl", false, "TRACKING_URL");
        public final static Property CampaignName = new Property(10, String.class, "CampaignName", false, "CAMPAIGN_NAME");
        public final static Property BackgroundColor = new Property(11, String.class, "BackgroundColor", false, "BACKGROUND_COLOR");
        public final static Property UrlPortraitClickThrough = new Property(12, String.class, "UrlPortraitClickThrough", false, "URL_PORTRAIT_CLICK_THROUGH");
    }
}
