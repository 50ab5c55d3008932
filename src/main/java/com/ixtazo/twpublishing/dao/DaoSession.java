/*
 * Holds one instance of each of the nine entity DAOs for a single session, built from the master's
 * shared config map. The constructor clones each shared DaoConfig before setting its identity
 * scope, so caches belong to this session alone. It then creates each DAO and registers it under
 * its entity class for the base session's generic entity methods. clear empties every session
 * cache without touching the database.
 */
package com.ixtazo.twpublishing.dao;

import android.database.sqlite.SQLiteDatabase;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.internal.DaoConfig;
import de.greenrobot.dao.identityscope.IdentityScopeType;

import java.util.Map;

/**
 * @see de.greenrobot.dao.AbstractDaoSession
 */
public class DaoSession extends AbstractDaoSession {

    /**
     * Per-session clones of the master's configs; each carries this session's identity scope,
     * which clear() empties.
     */
    private final DaoConfig contentPackageDaoConfig;
    private final DaoConfig contentPackagePublicationDaoConfig;
    private final DaoConfig publicationPageDaoConfig;
    private final DaoConfig publicationPageContentDaoConfig;
    private final DaoConfig publicationPageContentItemDaoConfig;
    private final DaoConfig contentDaoConfig;
    private final DaoConfig contentItemDaoConfig;
    private final DaoConfig contentItemMappingDaoConfig;
    private final DaoConfig advertiseDaoConfig;

    /**
     * Created once in the constructor and returned by the getters, so every caller in this session
     * shares the same DAO and cache.
     */
    private final ContentPackageDao contentPackageDao;
    private final ContentPackagePublicationDao contentPackagePublicationDao;
    private final PublicationPageDao publicationPageDao;
    private final PublicationPageContentDao publicationPageContentDao;
    private final PublicationPageContentItemDao publicationPageContentItemDao;
    private final ContentDao contentDao;
    private final ContentItemDao contentItemDao;
    private final ContentItemMappingDao contentItemMappingDao;
    private final AdvertiseDao advertiseDao;

    /**
     * daoConfigMap must hold an entry for each of the nine DAO classes. A missing key makes get
     * return null and the clone call throw NullPointerException.
     */
    public DaoSession(SQLiteDatabase db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // Cloning keeps the master's shared config free of a session-specific identity scope, so
        // two sessions never share cached entities.
        contentPackageDaoConfig = daoConfigMap.get(ContentPackageDao.class).clone();
        contentPackageDaoConfig.initIdentityScope(type);

        contentPackagePublicationDaoConfig = daoConfigMap.get(ContentPackagePublicationDao.class).clone();
        contentPackagePublicationDaoConfig.initIdentityScope(type);

        publicationPageDaoConfig = daoConfigMap.get(PublicationPageDao.class).clone();
        publicationPageDaoConfig.initIdentityScope(type);

        publicationPageContentDaoConfig = daoConfigMap.get(PublicationPageContentDao.class).clone();
        publicationPageContentDaoConfig.initIdentityScope(type);

        publicationPageContentItemDaoConfig = daoConfigMap.get(PublicationPageContentItemDao.class).clone();
        publicationPageContentItemDaoConfig.initIdentityScope(type);

        contentDaoConfig = daoConfigMap.get(ContentDao.class).clone();
        contentDaoConfig.initIdentityScope(type);

        contentItemDaoConfig = daoConfigMap.get(ContentItemDao.class).clone();
        contentItemDaoConfig.initIdentityScope(type);

        contentItemMappingDaoConfig = daoConfigMap.get(ContentItemMappingDao.class).clone();
        contentItemMappingDaoConfig.initIdentityScope(type);

        advertiseDaoConfig = daoConfigMap.get(AdvertiseDao.class).clone();
        advertiseDaoConfig.initIdentityScope(type);

        // DAOs are built only after every config has its scope; each receives its own cloned
        // config and this session.
        contentPackageDao = new ContentPackageDao(contentPackageDaoConfig, this);
        contentPackagePublicationDao = new ContentPackagePublicationDao(contentPackagePublicationDaoConfig, this);
        publicationPageDao = new PublicationPageDao(publicationPageDaoConfig, this);
        publicationPageContentDao = new PublicationPageContentDao(publicationPageContentDaoConfig, this);
        publicationPageContentItemDao = new PublicationPageContentItemDao(publicationPageContentItemDaoConfig, this);
        contentDao = new ContentDao(contentDaoConfig, this);
        contentItemDao = new ContentItemDao(contentItemDaoConfig, this);
        contentItemMappingDao = new ContentItemMappingDao(contentItemMappingDaoConfig, this);
        advertiseDao = new AdvertiseDao(advertiseDaoConfig, this);

        // Keys are entity classes, not DAO classes, so AbstractDaoSession methods such as insert
        // or load can find the DAO from the entity's class.
        registerDao(ContentPackage.class, contentPackageDao);
        registerDao(ContentPackagePublication.class, contentPackagePublicationDao);
        registerDao(PublicationPage.class, publicationPageDao);
        registerDao(PublicationPageContent.class, publicationPageContentDao);
        registerDao(PublicationPageContentItem.class, publicationPageContentItemDao);
        registerDao(Content.class, contentDao);
        registerDao(ContentItem.class, contentItemDao);
        registerDao(ContentItemMapping.class, contentItemMappingDao);
        registerDao(Advertise.class, advertiseDao);
    }
    
    /**
     * Drops cached entities from all nine scopes, so later loads read rows from the database
     * again. Entity objects already handed out keep their field values, and no rows are changed.
     */
    public void clear() {
        contentPackageDaoConfig.getIdentityScope().clear();
        contentPackagePublicationDaoConfig.getIdentityScope().clear();
        publicationPageDaoConfig.getIdentityScope().clear();
        publicationPageContentDaoConfig.getIdentityScope().clear();
        publicationPageContentItemDaoConfig.getIdentityScope().clear();
        contentDaoConfig.getIdentityScope().clear();
        contentItemDaoConfig.getIdentityScope().clear();
        contentItemMappingDaoConfig.getIdentityScope().clear();
        advertiseDaoConfig.getIdentityScope().clear();
    }

    /**
     * Getters return the instances built in the constructor and never create new ones.
     */
    public ContentPackageDao getContentPackageDao() {
        return contentPackageDao;
    }

    public ContentPackagePublicationDao getContentPackagePublicationDao() {
        return contentPackagePublicationDao;
    }

    public PublicationPageDao getPublicationPageDao() {
        return publicationPageDao;
    }

    public PublicationPageContentDao getPublicationPageContentDao() {
        return publicationPageContentDao;
    }

    public PublicationPageContentItemDao getPublicationPageContentItemDao() {
        return publicationPageContentItemDao;
    }

    public ContentDao getContentDao() {
        return contentDao;
    }

    public ContentItemDao getContentItemDao() {
        return contentItemDao;
    }

    public ContentItemMappingDao getContentItemMappingDao() {
        return contentItemMappingDao;
    }

    public AdvertiseDao getAdvertiseDao() {
        return advertiseDao;
    }

}
