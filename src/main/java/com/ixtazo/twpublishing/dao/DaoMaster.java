/*
 * Defines the SQLite schema behind nine entity DAOs, keeps it current and hands out sessions over
 * one open database. OpenHelper ties Android's open lifecycle to SCHEMA_VERSION. A fresh database
 * gets every table through createAllTables. DevOpenHelper's upgrade path adds columns one guarded
 * ALTER at a time, then indexes, then tables that may still be absent, logging each failure and
 * moving on. A DaoMaster instance registers each DAO class into its shared config map, and every
 * DaoSession is seeded from that map; sessions differ only in their identity-scope type.
 */
package com.ixtazo.twpublishing.dao;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import de.greenrobot.dao.AbstractDaoMaster;
import de.greenrobot.dao.identityscope.IdentityScopeType;

/**
 * Master of DAO (schema version 34): knows all DAOs.
*/
public class DaoMaster extends AbstractDaoMaster {
    /**
     * Passed to SQLiteOpenHelper by OpenHelper, so raising it makes Android call onUpgrade on any
     * existing database whose stored version is lower; it is also handed to the base master.
     */
    public static final int SCHEMA_VERSION = 34;

    /** Creates underlying database table using DAOs. */
    public static void createAllTables(SQLiteDatabase db, boolean ifNotExists) {
        // The same ifNotExists flag is forwarded unchanged to every DAO, in the same order the
        // constructor registers them.
        ContentPackageDao.createTable(db, ifNotExists);
        ContentPackagePublicationDao.createTable(db, ifNotExists);
        PublicationPageDao.createTable(db, ifNotExists);
        PublicationPageContentDao.createTable(db, ifNotExists);
        PublicationPageContentItemDao.createTable(db, ifNotExists);
        ContentDao.createTable(db, ifNotExists);
        ContentItemDao.createTable(db, ifNotExists);
        ContentItemMappingDao.createTable(db, ifNotExists);
        AdvertiseDao.createTable(db, ifNotExists);
    }
    
    /** Drops underlying database table using DAOs. */
    public static void dropAllTables(SQLiteDatabase db, boolean ifExists) {
        // Counterpart of createAllTables: each DAO gets the same ifExists flag, and nothing is
        // recreated afterwards.
        ContentPackageDao.dropTable(db, ifExists);
        ContentPackagePublicationDao.dropTable(db, ifExists);
        PublicationPageDao.dropTable(db, ifExists);
        PublicationPageContentDao.dropTable(db, ifExists);
        PublicationPageContentItemDao.dropTable(db, ifExists);
        ContentDao.dropTable(db, ifExists);
        ContentItemDao.dropTable(db, ifExists);
        ContentItemMappingDao.dropTable(db, ifExists);
        AdvertiseDao.dropTable(db, ifExists);
    }
    
    /**
     * Creates secondary indexes on lookup and foreign-key columns, grouped per table. Each group
     * has its own try, so a logged failure in one table's group does not stop the next group.
     * Within this file only onUpgrade calls it, passing false.
     */
    private static void addMissingIndexes(SQLiteDatabase db, boolean ifNotExists) {

        // Example: true yields "CREATE INDEX IF NOT EXISTS IDX_CONTENT_PUBLICATION_ID ON CONTENT
        // (PUBLICATION_ID);". False leaves a bare CREATE INDEX, which throws SQLException when the
        // index name is already taken.
        String constraint = ifNotExists?"IF NOT EXISTS ":"";

        try {
            Log.d(TAG, "CREATE INDEX IDX_CONTENT_PUBLICATION_ID");
            db.execSQL("CREATE INDEX " + constraint + "IDX_CONTENT_PUBLICATION_ID ON CONTENT (PUBLICATION_ID);");
        } catch (SQLException e) {
            Log.e(TAG, "CREATE INDEX IDX_CONTENT_PUBLICATION_ID failed: " + e.getMessage());
        }

        // Both CONTENT_ITEM statements share one try: if the first throws, the second is not
        // attempted in this call.
        try {
            Log.d(TAG, "CREATE INDEX IDX_CONTENT_ITEM_CONTENT_TYPE");
            db.execSQL("CREATE INDEX " + constraint + "IDX_CONTENT_ITEM_CONTENT_TYPE ON CONTENT_ITEM (CONTENT_TYPE);");
            db.execSQL("CREATE INDEX " + constraint + "IDX_CONTENT_ITEM_CONTENT_ID ON CONTENT_ITEM (CONTENT_ID);");
        } catch (SQLException e) {
            Log.e(TAG, "CREATE INDEX IDX_CONTENT_ITEM_ failed: " + e.getMessage());
        }

        // Same grouping rule: a failure in any of these three statements skips the ones after it
        // in this block.
        try {
            Log.d(TAG, "CREATE INDEX IDX_CONTENT_ITEM_MAPPING_");
            db.execSQL("CREATE INDEX " + constraint + "IDX_CONTENT_ITEM_MAPPING_PUBLICATION_PAGE_CONTENT_ITEM_ID ON CONTENT_ITEM_MAPPING (PUBLICATION_PAGE_CONTENT_ITEM_ID);");
            db.execSQL("CREATE INDEX " + constraint + "IDX_CONTENT_ITEM_MAPPING_PUBLICATION_ID ON CONTENT_ITEM_MAPPING (PUBLICATION_ID);");
            db.execSQL("CREATE INDEX " + constraint + "IDX_CONTENT_ITEM_MAPPING_CONTENT_ITEM_ID ON CONTENT_ITEM_MAPPING (CONTENT_ITEM_ID);");
        } catch (SQLException e) {
            Log.e(TAG, "CREATE INDEX IDX_CONTENT_ITEM_MAPPING_ failed: " + e.getMessage());
        }

        try {
            Log.d(TAG, "CREATE INDEX IDX_CONTENT_PACKAGE_PUBLICATION_CONTENT_PACKAGE_ID");
            db.execSQL("CREATE INDEX " + constraint + "IDX_CONTENT_PACKAGE_PUBLICATION_CONTENT_PACKAGE_ID ON CONTENT_PACKAGE_PUBLICATION (CONTENT_PACKAGE_ID);");
        } catch (SQLException e) {
            Log.e(TAG, "CREATE INDEX IDX_CONTENT_PACKAGE_PUBLICATION_CONTENT_PACKAGE_ID failed: " + e.getMessage());
        }

        // The four CONTENT_PACKAGE indexes run in order inside one try, so the first failure ends
        // the group.
        try {
            Log.d(TAG, "CREATE INDEX IDX_CONTENT_PACKAGE_");
            db.execSQL("CREATE INDEX " + constraint + "IDX_CONTENT_PACKAGE_CONTENT_PACKAGE_PUBLICATION_DATE ON CONTENT_PACKAGE (CONTENT_PACKAGE_PUBLICATION_DATE);");
            db.execSQL("CREATE INDEX " + constraint + "IDX_CONTENT_PACKAGE_CONTENT_PACKAGE_EXPIRATION_DATE ON CONTENT_PACKAGE (CONTENT_PACKAGE_EXPIRATION_DATE);");
            db.execSQL("CREATE INDEX " + constraint + "IDX_CONTENT_PACKAGE_DOWNLOAD_TOKEN ON CONTENT_PACKAGE (DOWNLOAD_TOKEN);");
            db.execSQL("CREATE INDEX " + constraint + "IDX_CONTENT_PACKAGE_QUALITY ON CONTENT_PACKAGE (QUALITY);");
        } catch (SQLException e) {
            Log.e(TAG, "CREATE INDEX IDX_CONTENT_PACKAGE_ failed: " + e.getMessage());
        }

        try {
            Log.d(TAG, "CREATE INDEX IDX_PUBLICATION_PAGE_CONTENT_");
            db.execSQL("CREATE INDEX " + constraint + "IDX_PUBLICATION_PAGE_CONTENT_CONTENT_ID ON PUBLICATION_PAGE_CONTENT (CONTENT_ID);");
            db.execSQL("CREATE INDEX " + constraint + "IDX_PUBLICATION_PAGE_CONTENT_PUBLICATION_ID ON PUBLICATION_PAGE_CONTENT (PUBLICATION_ID);");
            db.execSQL("CREATE INDEX " + constraint + "IDX_PUBLICATION_PAGE_CONTENT_PUBLICATION_PAGE_ID ON PUBLICATION_PAGE_CONTENT (PUBLICATION_PAGE_ID);");
        } catch (SQLException e) {
            Log.e(TAG, "CREATE INDEX IDX_PUBLICATION_PAGE_CONTENT_ failed: " + e.getMessage());
        }

        try {
            Log.d(TAG, "CREATE INDEX IDX_PUBLICATION_PAGE_CONTENT_ITEM_");
            db.execSQL("CREATE INDEX " + constraint + "IDX_PUBLICATION_PAGE_CONTENT_ITEM_CONTENT_ID ON PUBLICATION_PAGE_CONTENT_ITEM (CONTENT_ID);");
            db.execSQL("CREATE INDEX " + constraint + "IDX_PUBLICATION_PAGE_CONTENT_ITEM_CONTENT_ITEM_ID ON PUBLICATION_PAGE_CONTENT_ITEM (CONTENT_ITEM_ID);");
            db.execSQL("CREATE INDEX " + constraint + "IDX_PUBLICATION_PAGE_CONTENT_ITEM_PUBLICATION_ID ON PUBLICATION_PAGE_CONTENT_ITEM (PUBLICATION_ID);");
            db.execSQL("CREATE INDEX " + constraint + "IDX_PUBLICATION_PAGE_CONTENT_ITEM_PUBLICATION_PAGE_ID ON PUBLICATION_PAGE_CONTENT_ITEM (PUBLICATION_PAGE_ID);");
        } catch (SQLException e) {
            Log.e(TAG, "CREATE INDEX IDX_PUBLICATION_PAGE_CONTENT_ITEM_ failed: " + e.getMessage());
        }

        try {
            Log.d(TAG, "CREATE INDEX IDX_PUBLICATION_PAGE_PUBLICATION_ID");
            db.execSQL("CREATE INDEX " + constraint + "IDX_PUBLICATION_PAGE_PUBLICATION_ID ON PUBLICATION_PAGE (PUBLICATION_ID);");
        } catch (SQLException e) {
            Log.e(TAG, "CREATE INDEX IDX_PUBLICATION_PAGE_PUBLICATION_ID failed: " + e.getMessage());
        }

    }

    /**
     * Log tag for the per-step schema messages; the onUpgrade start message and the onCreate
     * message use the separate "greenDAO" tag instead.
     */
    public static final String TAG = "DaoMaster";

    /** Upgrades the schema in place by adding missing columns, indexes and tables. */
    public static class DevOpenHelper extends OpenHelper {
        /**
         * Only forwards to OpenHelper, which fixes the version at SCHEMA_VERSION.
         */
        public DevOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory);
        }

        /**
         * Uses oldVersion and newVersion only for logging. Every run attempts the whole sequence
         * of column additions, indexes and tables. Each step catches its own SQLException, so the
         * sequence can run against a database from any older version. A new column belongs here as
         * another guarded ALTER TABLE in the same style.
         */
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            Log.i("greenDAO", "Upgrading schema from version " + oldVersion + " to " + newVersion);

            // SQLite's ALTER TABLE ADD COLUMN throws SQLException when the column already exists
            // or the table is missing. The catch logs and continues either way, so the "exists"
            // log text covers both cases.
            try {
                db.execSQL("ALTER TABLE CONTENT_ITEM ADD COLUMN INTRO_TEXT text;");
            } catch (SQLException e) {
                Log.e(TAG, "INTRO_TEXT exists");
            }

            try {
                db.execSQL("ALTER TABLE CONTENT_ITEM ADD COLUMN CONTENT_ITEM_URL text;");
            } catch (SQLException e) {
                Log.e(TAG, "CONTENT_ITEM_URL exists");
            }

            try {
                db.execSQL("ALTER TABLE CONTENT_PACKAGE_PUBLICATION ADD COLUMN READ integer;");
            } catch (SQLException e) {
                Log.e(TAG, "READ exists");
            }

            try {
                db.execSQL("ALTER TABLE ADVERTISE ADD COLUMN TRACKER_URL integer;");
            } catch (SQLException e) {
                Log.e(TAG, "TRACKER_URL exists");
            }

            try {
                db.execSQL("ALTER TABLE ADVERTISE ADD COLUMN TRACKING_URL integer;");
            } catch (SQLException e) {
                Log.e(TAG, "TRACKING_URL exists");
            }

            try {
                db.execSQL("ALTER TABLE ADVERTISE ADD COLUMN CAMPAIGN_NAME integer;");
            } catch (SQLException e) {
                Log.e(TAG, "CAMPAIGN_NAME exists");
            }

            try {
                db.execSQL("ALTER TABLE CONTENT_ITEM ADD COLUMN SUB_TITLE text;");
            } catch (SQLException e) {
                Log.e(TAG, "SUB_TITLE exists");
            }

            try {
                db.execSQL("ALTER TABLE CONTENT_ITEM ADD COLUMN BYLINE text;");
            } catch (SQLException e) {
                Log.e(TAG, "BYLINE exists");
            }

            try {
                db.execSQL("ALTER TABLE ADVERTISE ADD COLUMN BACKGROUND_COLOR text;");
            } catch (SQLException e) {
                Log.e(TAG, "BACKGROUND_COLOR exists");
            }

            try {
                db.execSQL("ALTER TABLE PUBLICATION_PAGE ADD COLUMN EXTERNAL_PAGE_REFERENCE text;");
            } catch (SQLException e) {
                Log.e(TAG, "EXTERNAL_PAGE_REFERENCE exists");
            }

            try {
                db.execSQL("ALTER TABLE CONTENT_PACKAGE_PUBLICATION ADD COLUMN SHELF_DATE text;");
            } catch (SQLException e) {
                Log.e(TAG, "SHELF_DATE exists");
            }

            try {
                db.execSQL("ALTER TABLE CONTENT_PACKAGE_PUBLICATION ADD COLUMN LAST_PAGE integer;");
            } catch (SQLException e) {
                Log.e(TAG, "LAST_PAGE exists");
            }

            try {
                db.execSQL("ALTER TABLE ADVERTISE ADD COLUMN URL_PORTRAIT_CLICK_THROUGH text;");
            } catch (SQLException e) {
                Log.e(TAG, "URL_PORTRAIT_CLICK_THROUGH exists");
            }

            try {
                db.execSQL("ALTER TABLE CONTENT_ITEM ADD COLUMN EXTERNAL_CONTENT_ITEM_REFERENCE text;");
            } catch (SQLException e) {
                Log.e(TAG, "EXTERNAL_CONTENT_ITEM_REFERENCE exists");
            }

            try {
                // DEFAULT 0 gives every existing row 0 instead of NULL. This block and the next
                // two also print the stack trace.
                db.execSQL("ALTER TABLE PUBLICATION_PAGE_CONTENT ADD COLUMN ARTICLE_ORDER integer DEFAULT 0;");
            } catch (SQLException e) {
                e.printStackTrace();
                Log.e(TAG, "ORDER exists");
            }

            try {
                db.execSQL("ALTER TABLE CONTENT_PACKAGE ADD COLUMN OrderID integer DEFAULT 0;");
            } catch (SQLException e) {
                e.printStackTrace();
                Log.e(TAG, "OrderID exists");
            }

            try {
                // DEFAULT NULL behaves like omitting a default: existing rows get NULL.
                db.execSQL("ALTER TABLE CONTENT_PACKAGE ADD COLUMN PaymentMethod text DEFAULT NULL;");
            } catch (SQLException e) {
                e.printStackTrace();
                Log.e(TAG, "PaymentMethod exists");
            }

            try {
                db.execSQL("ALTER TABLE CONTENT_ITEM ADD COLUMN SUP_TITLE text;");
            } catch (SQLException e) {
                Log.e(TAG, "SUP_TITLE exists");
            }
            // Runs after all column additions. With false, each CREATE INDEX on an index that
            // already exists throws, and addMissingIndexes catches and logs it.
            addMissingIndexes(db, false);

            // Create tables missing from older schemas
            ContentItemMappingDao.createTable(db, true);
            // These calls pass true for ifNotExists, the opposite of onCreate's false.
            PublicationPageContentItemDao.createTable(db, true);

            ContentPackageDao.createTable(db, true);

        }

        /**
         * SQLiteOpenHelper's default onDowngrade throws when the stored version is higher than
         * SCHEMA_VERSION; this empty override lets such a database open as it is.
         */
        @Override
        public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Downgrades leave the schema untouched
        }
    }

    /**
     * Calls the specified open helper callback when connecting to a SQLite database.
     */
    public static abstract class OpenHelper extends SQLiteOpenHelper {

        /**
         * Pins the version to SCHEMA_VERSION so subclasses cannot choose another. SQLiteOpenHelper
         * compares it with the version stored in the file on first open. onUpgrade stays abstract
         * and must come from a subclass such as DevOpenHelper.
         */
        public OpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory, SCHEMA_VERSION);
        }

        /**
         * Android calls this only when the file has no schema version yet. It passes false, so it
         * expects no table to exist.
         */
        @Override
        public void onCreate(SQLiteDatabase db) {
            Log.i("greenDAO", "Creating tables for schema version " + SCHEMA_VERSION);
            createAllTables(db, false);
        }
    }

    /**
     * Each registerDaoClass call adds a DaoConfig for that class to the inherited daoConfigMap.
     * DaoSession looks up all nine by class, so a DAO added here must also be wired there and in
     * both table methods.
     */
    public DaoMaster(SQLiteDatabase db) {
        super(db, SCHEMA_VERSION);
        registerDaoClass(ContentPackageDao.class);
        registerDaoClass(ContentPackagePublicationDao.class);
        registerDaoClass(PublicationPageDao.class);
        registerDaoClass(PublicationPageContentDao.class);
        registerDaoClass(PublicationPageContentItemDao.class);
        registerDaoClass(ContentDao.class);
        registerDaoClass(ContentItemDao.class);
        registerDaoClass(ContentItemMappingDao.class);
        registerDaoClass(AdvertiseDao.class);
    }
    
    /**
     * The default is IdentityScopeType.Session, so an entity loaded twice by the same key within
     * one session resolves to the same cached object.
     */
    @Override
    public DaoSession newSession() {
        return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }
    
    /**
     * Lets the caller pick the scope, for example None to skip caching. Each call builds a new
     * DaoSession with its own config clones.
     */
    @Override
    public DaoSession newSession(IdentityScopeType type) {
        return new DaoSession(db, type, daoConfigMap);
    }
    
}
