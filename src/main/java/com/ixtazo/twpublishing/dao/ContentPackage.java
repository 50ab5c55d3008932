/*
 * Holds one content package's data: names, format, dates, price, thumbnail page ids, and download
 * and status fields. Once __setDaoSession attaches it to a DaoSession, it acts as an active
 * entity: delete, update and refresh forward to the session's ContentPackageDao. getPublications
 * loads the related ContentPackagePublication list on first access and caches it until
 * resetPublications is called. isExpired derives its answer from the expiration date and
 * isDailyContentPackage from the format string. Methods that need the session throw DaoException
 * while none is attached.
 */
package com.ixtazo.twpublishing.dao;

import de.greenrobot.dao.DaoException;

import java.util.Date;
import java.util.List;

public class ContentPackage {


    public ContentPackage() {

    }

    /**
     * Sets only the id; every other field keeps its default, which is null, 0 for the primitives,
     * and the initial values of OrderID and PaymentMethod.
     */
    public ContentPackage(long ContentPackageID) {
        this.ContentPackageID = ContentPackageID;
    }


    /**
     * Fills seventeen fields in declaration order. OrderID and PaymentMethod are not parameters
     * and keep their defaults of 0 and null.
     */
    public ContentPackage(long ContentPackageID, String ContentPackageName, String ContentPackageFormat, Integer PublicationTitleID, Date ContentPackagePublicationDate,
                          Date ContentPackageExpirationDate, String ContentPackageiTunesID, String ContentPackagePrice, int ThumbnailPublicationPageID,
                          int ThumbnailSupplementPublicationPageID, Boolean ContentPackageDownloaded, String DownloadToken,
                          String ContentPackageStatus, String Quality, Date ContentPackageDownloadDate, String UpdateTime, String State) {
        this.ContentPackageID = ContentPackageID;
        this.ContentPackageName = ContentPackageName;
        this.ContentPackageFormat = ContentPackageFormat;
        this.PublicationTitleID = PublicationTitleID;
        this.ContentPackagePublicationDate = ContentPackagePublicationDate;
        this.ContentPackageExpirationDate = ContentPackageExpirationDate;
        this.ContentPackageiTunesID = ContentPackageiTunesID;
        this.ContentPackagePrice = ContentPackagePrice;
        this.ThumbnailPublicationPageID = ThumbnailPublicationPageID;
        this.ThumbnailSupplementPublicationPageID = ThumbnailSupplementPublicationPageID;
        this.ContentPackageDownloaded = ContentPackageDownloaded;
        this.DownloadToken = DownloadToken;
        this.ContentPackageStatus = ContentPackageStatus;
        this.Quality = Quality;
        this.ContentPackageDownloadDate = ContentPackageDownloadDate;
        this.UpdateTime = UpdateTime;
        this.State = State;
    }



    /**
     * Primitive long, so an unset id reads as 0; getPublications passes it as the key of its
     * relationship query.
     */
    private long ContentPackageID;
    private String ContentPackageName;
    private String ContentPackageFormat;
    private Integer PublicationTitleID;
    private java.util.Date ContentPackagePublicationDate;
    private java.util.Date ContentPackageExpirationDate;
    private String ContentPackageiTunesID;
    private String ContentPackagePrice;
    /**
     * These two primitive ints default to 0 when never set.
     */
    private int ThumbnailPublicationPageID;
    private int ThumbnailSupplementPublicationPageID;
    /**
     * Boxed, so it can be null as well as true or false; code that unboxes it has to handle null.
     */
    private Boolean ContentPackageDownloaded;
    private String DownloadToken;
    private String ContentPackageStatus;
    private String Quality;
    private java.util.Date ContentPackageDownloadDate;
    private String UpdateTime;
    private String State;

    /**
     * No constructor assigns these two fields, so they start at 0 and null. Only setOrderId and
     * setPaymentMethod change them.
     */
    private int OrderID = 0;
    private String PaymentMethod = null;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient ContentPackageDao myDao;

    /**
     * Cached result of getPublications. Null means the list is not loaded, so the next
     * getPublications call queries again.
     */
    private List<ContentPackagePublication> publications;

        /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        // myDao is derived from the session on every call. Passing null detaches the entity, and
        // delete, update and refresh then throw DaoException.
        this.daoSession = daoSession;
        if (daoSession == null) {
            this.daoSession = daoSession;
        }
        myDao = daoSession != null ? daoSession.getContentPackageDao() : null;
    }

    public long getContentPackageID() {
        return this.ContentPackageID;
    }

    public void setContentPackageID(long ContentPackageID) {
        this.ContentPackageID = ContentPackageID;
    }

    public String getContentPackageName() {
        return this.ContentPackageName;
    }

    public void setContentPackageName(String ContentPackageName) {
        this.ContentPackageName = ContentPackageName;
    }

    public String getContentPackageFormat() {
        return this.ContentPackageFormat;
    }

    public void setContentPackageFormat(String ContentPackageFormat) {
        this.ContentPackageFormat = ContentPackageFormat;
    }

    public Integer getPublicationTitleID() {
        return this.PublicationTitleID;
    }

    public void setPublicationTitleID(Integer PublicationTitleID) {
        this.PublicationTitleID = PublicationTitleID;
    }

    public Date getContentPackagePublicationDate() {
        return this.ContentPackagePublicationDate;
    }

    public void setContentPackagePublicationDate(Date ContentPackagePublicationDate) {
        this.ContentPackagePublicationDate = ContentPackagePublicationDate;
    }

    public Date getContentPackageExpirationDate() {
        return this.ContentPackageExpirationDate;
    }

    public void setContentPackageExpirationDate(Date ContentPackageExpirationDate) {
        this.ContentPackageExpirationDate = ContentPackageExpirationDate;
    }


    /**
     * A missing expiration date means the package never expires. Otherwise a date at or before the
     * current moment counts as expired, because after() is false when the two instants are equal.
     * For example, an expiration one second ahead returns false and one millisecond past returns
     * true.
     */
    public boolean isExpired() {
        Date expDate = getContentPackageExpirationDate();
        if (expDate != null) {
            return !expDate.after(new Date());
        } else {
            return false;
        }
    }

    public String getContentPackageiTunesID() {
        return this.ContentPackageiTunesID;
    }

    public void setContentPackageiTunesID(String ContentPackageiTunesID) {
        this.ContentPackageiTunesID = ContentPackageiTunesID;
    }

    public String getContentPackagePrice() {
        return this.ContentPackagePrice;
    }

    public void setContentPackagePrice(String ContentPackagePrice) {
        this.ContentPackagePrice = ContentPackagePrice;
    }

    public int getThumbnailPublicationPageID() {
        return this.ThumbnailPublicationPageID;
    }

    public void setThumbnailPublicationPageID(int ThumbnailPublicationPageID) {
        this.ThumbnailPublicationPageID = ThumbnailPublicationPageID;
    }

    public int getThumbnailSupplementPublicationPageID() {
        return this.ThumbnailSupplementPublicationPageID;
    }

    public void setThumbnailSupplementPublicationPageID(int ThumbnailSupplementPublicationPageID) {
        this.ThumbnailSupplementPublicationPageID = ThumbnailSupplementPublicationPageID;
    }

    public Boolean getContentPackageDownloaded() {
        return this.ContentPackageDownloaded;
    }

    public void setContentPackageDownloaded(Boolean ContentPackageDownloaded) {
        this.ContentPackageDownloaded = ContentPackageDownloaded;
    }

    public String getDownloadToken() {
        return this.DownloadToken;
    }

    public void setDownloadToken(String DownloadToken) {
        this.DownloadToken = DownloadToken;
    }

    public String getContentPackageStatus() {
        return this.ContentPackageStatus;
    }

    public void setContentPackageStatus(String ContentPackageStatus) {
        this.ContentPackageStatus = ContentPackageStatus;
    }

    public String getQuality() {
        return this.Quality;
    }

    public void setQuality(String Quality) {
        this.Quality = Quality;
    }

    public Date getContentPackageDownloadDate() {
        return this.ContentPackageDownloadDate;
    }

    public void setContentPackageDownloadDate(Date ContentPackageDownloadDate) {
        this.ContentPackageDownloadDate = ContentPackageDownloadDate;
    }

    public String getUpdateTime() {
        return this.UpdateTime;
    }

    public void setUpdateTime(String UpdateTime) {
        this.UpdateTime = UpdateTime;
    }

    public String getState() {
        return this.State;
    }

    public void setState(String State) {
        this.State = State;
    }


    public int getOrderId() {
        return this.OrderID;
    }

    public void setOrderId(int OrderId) {
        this.OrderID = OrderId;
    }

    public String getPaymentMethod() {
        return this.PaymentMethod;
    }

    public void setPaymentMethod(String PaymentMethod) {
        this.PaymentMethod = PaymentMethod;
    }

    public boolean isDailyContentPackage() {
        // Exact, case-sensitive comparison against four format names. Calling equals on the
        // literals means a null format returns false instead of throwing.
        return "Daily".equals(this.ContentPackageFormat) || "Weekend".equals(this.ContentPackageFormat) || "Sunday".equals(this.ContentPackageFormat) || "DailyFree".equals(this.ContentPackageFormat);
    }

    /** To-many relationship, resolved on first access (and after reset). Changes to to-many relations are not persisted, make changes to the target entity. */
    public synchronized List<ContentPackagePublication> getPublications() {
        // The query runs only while the cached list is null, and it needs the session; a detached
        // entity gets a DaoException. The result is stored only if the field is still null, so
        // later calls return the same list object until resetPublications clears it.
        if (publications == null) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            ContentPackagePublicationDao targetDao = daoSession.getContentPackagePublicationDao();
            // Uses the current ContentPackageID, so the cached list reflects the id as it was at
            // the first call, even if the id changes later.
            List<ContentPackagePublication> publicationsNew = targetDao._queryContentPackage_Publications(ContentPackageID);
            synchronized (this) {
                if(publications == null) {
                    publications = publicationsNew;
                }
            }
        }
        return publications;
    }

    /** Resets a to-many relationship, making the next get call to query for a fresh result. */
    public synchronized void resetPublications() {
        // Only drops the cached list; nothing in the database changes.
        publications = null;
    }

    /** Convenient call for {@link AbstractDao#delete(Object)}. Entity must attached to an entity context. */
    public void delete() {
        // myDao is set only when __setDaoSession receives a non-null session, so an entity built
        // with a constructor must be attached before delete, update or refresh.
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.delete(this);
    }

    /** Convenient call for {@link AbstractDao#update(Object)}. Entity must attached to an entity context. */
    public void update() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.update(this);
    }

    /** Convenient call for {@link AbstractDao#refresh(Object)}. Entity must attached to an entity context. */
    public void refresh() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.refresh(this);
    }

    @Override
    public String toString() {
        // Reads the publications field directly, so printing never triggers a query and shows null
        // until getPublications has loaded the list. The session and DAO are printed through their
        // own toString.
        return "ContentPackage{" +
                "ContentPackageID=" + ContentPackageID +
                ", ContentPackageName='" + ContentPackageName + '\'' +
                ", ContentPackageFormat='" + ContentPackageFormat + '\'' +
                ", PublicationTitleID=" + PublicationTitleID +
                ", ContentPackagePublicationDate=" + ContentPackagePublicationDate +
                ", ContentPackageExpirationDate=" + ContentPackageExpirationDate +
                ", ContentPackageiTunesID='" + ContentPackageiTunesID + '\'' +
                ", ContentPackagePrice='" + ContentPackagePrice + '\'' +
                ", ThumbnailPublicationPageID=" + ThumbnailPublicationPageID +
                ", ThumbnailSupplementPublicationPageID=" + ThumbnailSupplementPublicationPageID +
                ", ContentPackageDownloaded=" + ContentPackageDownloaded +
                ", DownloadToken='" + DownloadToken + '\'' +
                ", ContentPackageStatus='" + ContentPackageStatus + '\'' +
                ", Quality='" + Quality + '\'' +
                ", ContentPackageDownloadDate=" + ContentPackageDownloadDate +
                ", UpdateTime='" + UpdateTime + '\'' +
                ", State='" + State + '\'' +
                ", OrderID='" + OrderID + '\'' +
                ", PaymentMethod='" + PaymentMethod + '\'' +
                ", daoSession=" + daoSession +
                ", myDao=" + myDao +
                ", publications=" + publications +
                '}';
    }

}
