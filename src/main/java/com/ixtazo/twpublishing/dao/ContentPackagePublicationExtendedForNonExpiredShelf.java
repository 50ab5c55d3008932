package com.ixtazo.twpublishing.dao;

/**
 * The sole purpose of this class is to add the <strong>isGeneratedFromNonExpiredShelfPublicationObject</strong> parameter in the existing ContentPackagePublication ORM class.
 */
public class ContentPackagePublicationExtendedForNonExpiredShelf extends ContentPackagePublication {
    private static final String TAG = ContentPackagePublicationExtendedForNonExpiredShelf.class.getSimpleName();

    /**
     * In case the object is fetched and build from a ContentPackage object with non-expired shelf status
     * this parameter will be true, otherwise it will be false
     */
    private boolean isGeneratedFromNonExpiredShelfPublicationObject;

    /**
     *
     * @param publication object we want to extend
     */
    public ContentPackagePublicationExtendedForNonExpiredShelf(ContentPackagePublication publication) {
        // All sixteen persisted fields are copied one by one, including the DAO session. Any field
        // added to ContentPackagePublication also has to be added here, or the copy will lose it.
        super();
        this.setPublicationID(publication.getPublicationID());
        this.setPublicationName(publication.getPublicationName());
        this.setPublicationThumbnail(publication.getPublicationThumbnail());
        this.setPublicationPosition(publication.getPublicationPosition());
        this.setPublicationType(publication.getPublicationType());
        this.setPublicationTitleFormat(publication.getPublicationTitleFormat());
        this.setTextAvailable(publication.getTextAvailable());
        this.setImagesAvailable(publication.getImagesAvailable());
        this.setOptional(publication.getOptional());
        this.setNumberOfPages(publication.getNumberOfPages());
        this.setTimestamp(publication.getTimestamp());
        this.setDownloaded(publication.getDownloaded());
        this.setRead(publication.getRead());
        this.setContentPackageID(publication.getContentPackageID());
        this.setShelfDate(publication.getShelfDate());
        this.setLastPage(publication.getLastPage());
        // Without the session, relation lookups on the copy would have no DAO to query.
        this.__setDaoSession(publication.__getDaoSession());
    }

    /**
     * With the no-argument constructor, the flag starts false and every copied field keeps its
     * default until a setter is called.
     */
    public ContentPackagePublicationExtendedForNonExpiredShelf(){
        super();
    }

    public boolean isGeneratedFromNonExpiredShelfPublicationObject() {
        return isGeneratedFromNonExpiredShelfPublicationObject;
    }

    public void setGeneratedFromNonExpiredShelfPublicationObject(boolean generatedFromNonExpiredShelfPublicationObject) {
        isGeneratedFromNonExpiredShelfPublicationObject = generatedFromNonExpiredShelfPublicationObject;
    }
}
