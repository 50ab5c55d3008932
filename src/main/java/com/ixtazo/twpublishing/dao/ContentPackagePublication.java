/*
 * Holds one publication that belongs to a content package and connects it to the greenDAO session.
 * Its fields mirror table columns and are set through the full constructor and the setters. Once a
 * session has been handed in through __setDaoSession, the entity can load its ContentPackage by
 * the ContentPackageID foreign key, load its pages by PublicationID sorted by page number, and
 * delete, update or refresh itself through its DAO. Both relations are cached on the entity: the
 * package until its key changes, and the pages until resetPages is called. Equality and hashing
 * depend only on the publication ID and the package ID.
 */
package com.ixtazo.twpublishing.dao;

import de.greenrobot.dao.DaoException;

import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

/**
 * Entity mapped to table CONTENT_PACKAGE_PUBLICATION.
 */
public class ContentPackagePublication {

    /**
     * isMain compares the type against this exact, case-sensitive value.
     */
    public static final String PUBLICATION_TYPE_MAIN = "Main";

    private long PublicationID;
    private String PublicationName;
    private int PublicationThumbnail;
    private int PublicationPosition;
    private String PublicationType;
    private String PublicationTitleFormat;
    private boolean TextAvailable;
    private boolean ImagesAvailable;
    private boolean Optional;
    private int NumberOfPages;
    private String Timestamp;
    private Boolean Downloaded;
    private boolean Read;
    /**
     * Foreign key to the owning package; getContentPackage reloads the package whenever this value
     * differs from the cached resolved key.
     */
    private long ContentPackageID;
    private String ShelfDate;
    private int LastPage;

    /**
     * Not set by the full constructor, so it stays null until setPublicationDate is called.
     */
    private String publicationDate;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient ContentPackagePublicationDao myDao;

    /**
     * Cached to-one target, valid only while contentPackage__resolvedKey equals ContentPackageID.
     */
    private ContentPackage contentPackage;
    private Long contentPackage__resolvedKey;

    /**
     * Null means the pages have not been loaded yet; getPages fills this field and resetPages
     * clears it.
     */
    private List<PublicationPage> pages;

    public ContentPackagePublication() {
    }

    public ContentPackagePublication(long PublicationID) {
        this.PublicationID = PublicationID;
    }

    public ContentPackagePublication(long PublicationID, String PublicationName, int PublicationThumbnail, int PublicationPosition, String PublicationType, String PublicationTitleFormat, boolean TextAvailable, boolean ImagesAvailable, boolean Optional, int NumberOfPages, String Timestamp, Boolean Downloaded, boolean Read, long ContentPackageID, String ShelfDate, int LastPage) {
        this.PublicationID = PublicationID;
        this.PublicationName = PublicationName;
        this.PublicationThumbnail = PublicationThumbnail;
        this.PublicationPosition = PublicationPosition;
        this.PublicationType = PublicationType;
        this.PublicationTitleFormat = PublicationTitleFormat;
        this.TextAvailable = TextAvailable;
        this.ImagesAvailable = ImagesAvailable;
        this.Optional = Optional;
        this.NumberOfPages = NumberOfPages;
        this.Timestamp = Timestamp;
        this.Downloaded = Downloaded;
        this.Read = Read;
        this.ContentPackageID = ContentPackageID;
        this.ShelfDate = ShelfDate;
        this.LastPage = LastPage;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        // The DAO for this entity type comes from the session, so passing a null session also
        // turns off delete, update and refresh.
        myDao = daoSession != null ? daoSession.getContentPackagePublicationDao() : null;
    }

    protected DaoSession __getDaoSession() {
        return this.daoSession;
    }

    public long getPublicationID() {
        return PublicationID;
    }

    public void setPublicationID(long PublicationID) {
        this.PublicationID = PublicationID;
    }

    public String getPublicationName() {
        return PublicationName;
    }

    public void setPublicationName(String PublicationName) {
        this.PublicationName = PublicationName;
    }

    public int getPublicationThumbnail() {
        return PublicationThumbnail;
    }

    public void setPublicationThumbnail(int PublicationThumbnail) {
        this.PublicationThumbnail = PublicationThumbnail;
    }

    public int getPublicationPosition() {
        return PublicationPosition;
    }

    public void setPublicationPosition(int PublicationPosition) {
        this.PublicationPosition = PublicationPosition;
    }

    public String getPublicationType() {
        return PublicationType;
    }

    public boolean isMain() {
        // Calling equals on the constant means a null type gives false instead of throwing.
        return PUBLICATION_TYPE_MAIN.equals(PublicationType);
    }

    public void setPublicationType(String PublicationType) {
        this.PublicationType = PublicationType;
    }

    public String getPublicationTitleFormat() {
        return PublicationTitleFormat;
    }

    public void setPublicationTitleFormat(String PublicationTitleFormat) {
        this.PublicationTitleFormat = PublicationTitleFormat;
    }

    public boolean getTextAvailable() {
        return TextAvailable;
    }

    public void setTextAvailable(boolean TextAvailable) {
        this.TextAvailable = TextAvailable;
    }

    public boolean getImagesAvailable() {
        return ImagesAvailable;
    }

    public void setImagesAvailable(boolean ImagesAvailable) {
        this.ImagesAvailable = ImagesAvailable;
    }

    public boolean getOptional() {
        return Optional;
    }

    public void setOptional(boolean Optional) {
        this.Optional = Optional;
    }

    public int getNumberOfPages() {
        return NumberOfPages;
    }

    public void setNumberOfPages(int NumberOfPages) {
        this.NumberOfPages = NumberOfPages;
    }

    public String getTimestamp() {
        return Timestamp;
    }

    public void setTimestamp(String Timestamp) {
        this.Timestamp = Timestamp;
    }

    public Boolean getDownloaded() {
        return Downloaded;
    }

    public void setDownloaded(Boolean Downloaded) {
        this.Downloaded = Downloaded;
    }

    public boolean getRead() {
        return Read;
    }

    public void setRead(boolean Read) {
        this.Read = Read;
    }

    public int getLastPage(){
        // Negative stored values read as 0, so -1 gives 0 while 5 stays 5; the setter stores the
        // value without clamping it.
        return (LastPage > 0) ? LastPage : 0;
    }

    public void setLastPage(int LastPage){
        this.LastPage = LastPage;
    }

    public long getContentPackageID() {
        return ContentPackageID;
    }

    public void setContentPackageID(long ContentPackageID) {
        this.ContentPackageID = ContentPackageID;
    }

    public boolean hasValidShelfDate() {
        String shelfStringDate = getShelfDate();
        if (shelfStringDate != null) {
            // The pattern has no time-zone field, so the parsed time is taken in the device's
            // default zone.
            SimpleDateFormat shelfDateFormatted = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
            Date shelfDate;
            try {
                shelfDate = shelfDateFormatted.parse(shelfStringDate);
                // Only a shelf date strictly later than the current time counts as valid; a past
                // date, a null string or a string that fails to parse all give false.
                if (shelfDate.after(new Date())) {
                    return true;
                }
            } catch (Exception e) {
                // Parse errors are printed and then swallowed, so the method falls through to
                // false.
                e.printStackTrace();
            }
        }
        return false;
    }

    public String getShelfDate() {
        return ShelfDate;
    }

    public void setShelfDate(String ShelfDate) {
        this.ShelfDate = ShelfDate;
    }

    public void setPublicationDate(String PublicationDate) {
        this.publicationDate = PublicationDate;
    }

    public String getPublicationDate() {
        return publicationDate;
    }

    /**
     * To-one relationship, resolved on first access.
     */
    public ContentPackage getContentPackage() {
        long __key = this.ContentPackageID;
        // The null check forces the first load, and the equals check reloads after
        // setContentPackageID changes the key; for example, with key 7 cached and the ID set to 9,
        // the next call loads 9.
        if (contentPackage__resolvedKey == null || !contentPackage__resolvedKey.equals(__key)) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            ContentPackageDao targetDao = daoSession.getContentPackageDao();
            // Whatever load returns for this key is cached together with the key and returned
            // until the key changes.
            contentPackage = targetDao.load(__key);
            contentPackage__resolvedKey = __key;
        }
        return contentPackage;
    }

    public void setContentPackage(ContentPackage contentPackage) {
        if (contentPackage == null) {
            // ContentPackageID is a primitive long, so the relation cannot be cleared by setting
            // it to null.
            throw new DaoException("To-one property 'ContentPackageID' has not-null constraint; cannot set to-one to null");
        } else {
            this.contentPackage = contentPackage;
            ContentPackageID = contentPackage.getContentPackageID();
            // Recording the key marks the relation as resolved, so the next getContentPackage
            // returns this object without a query.
            contentPackage__resolvedKey = ContentPackageID;
        }
    }

    /**
     * To-many relationship, resolved on first access (and after reset).
     * Changes to to-many relations are not persisted, make changes to the target entity.
     */
    public synchronized List<PublicationPage> getPages() {
        // The method is synchronized with resetPages, so a reset cannot slip in between this check
        // and the assignment below. The first call queries the page DAO by this PublicationID.
        if (pages == null) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            PublicationPageDao targetDao = daoSession.getPublicationPageDao();
            List<PublicationPage> publicationPages = targetDao._queryContentPackagePublication_Pages(PublicationID);
            // Sorts ascending by page number, so pages 3, 1, 2 become 1, 2, 3. The comparator
            // compares values instead of subtracting them, and Collections.sort is stable, so
            // pages with equal numbers keep their query order.
            Collections.sort(publicationPages, new Comparator<PublicationPage>() {
                @Override
                public int compare(PublicationPage lhs, PublicationPage rhs) {

                    if (lhs.getPageNumber() < rhs.getPageNumber()) {
                        return -1;
                    }
                    if (lhs.getPageNumber() > rhs.getPageNumber()) {
                        return 1;
                    }
                    return 0;
                }
            });
            // The sorted list is kept and returned on later calls, so changes to the pages table
            // are not seen until resetPages is called.
            this.pages = publicationPages;
        }
        return pages;
    }

    /**
     * Resets a to-many relationship, making the next get call to query for a fresh result.
     */
    public synchronized void resetPages() {
        // Only drops the cached list; the next getPages runs the query again.
        pages = null;
    }

    /**
     * Convenient call for {@link AbstractDao#delete(Object)}.
     * Entity must attached to an entity context.
     */
    public void delete() {
        // This method, like update and refresh, needs a prior __setDaoSession call with a non-null
        // session.
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.delete(this);
    }

    /**
     * Convenient call for {@link AbstractDao#update(Object)}.
     * Entity must attached to an entity context.
     */
    public void update() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.update(this);
    }

    /**
     * Convenient call for {@link AbstractDao#refresh(Object)}.
     * Entity must attached to an entity context.
     */
    public void refresh() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.refresh(this);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof ContentPackagePublication)) return false;

        ContentPackagePublication that = (ContentPackagePublication) o;

        // Two instances with the same publication ID and package ID are equal whatever their other
        // fields hold, so the same row loaded twice compares equal.
        if (PublicationID != that.PublicationID) return false;
        if (ContentPackageID != that.ContentPackageID) return false;
        return true;
    }

    @Override
    public int hashCode() {
        // Folds each long into an int by XORing its upper 32 bits onto its lower 32. It uses the
        // same two fields as equals, so equal objects get the same hash.
        int result = (int) (PublicationID ^ (PublicationID >>> 32));
        result = 31 * result + (int) (ContentPackageID ^ (ContentPackageID >>> 32));
        return result;
    }
}
