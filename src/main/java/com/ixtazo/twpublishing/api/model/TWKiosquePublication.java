/*
 * Immutable flat view of one publication within a kiosque, pairing a content package id with the
 * fields of a parsed Publication. It can be built from individual values or copied from a
 * Publication. asContentPackage converts it into a ContentPackage for code that works with
 * packages.
 */
package com.ixtazo.twpublishing.api.model;

import com.ixtazo.twpublishing.dao.ContentPackage;

import java.util.Date;

/**
 * Used to generalize the later exploitation.
 */
public class TWKiosquePublication {
    public final long contentPackageId;
    public final String publicationName;
    public final String publicationType;
    public final String publicationTitleFormat;
    public final long publicationId;
    public final long thumbnailPublicationPageId;
    public final int priority;

    /**
     * The argument order differs from the field order: the three ids come first, then name, type,
     * title format and priority.
     */
    public TWKiosquePublication(long contentPackageId, long publicationId, long thumbnailPublicationPageId, String publicationName, String publicationType, String publicationTitleFormat, int priority) {
        this.contentPackageId = contentPackageId;
        this.publicationId = publicationId;
        this.thumbnailPublicationPageId = thumbnailPublicationPageId;
        this.publicationName = publicationName;
        this.publicationType = publicationType;
        this.publicationTitleFormat = publicationTitleFormat;
        this.priority = priority;
    }

    /**
     * The publication must be non-null. The content package id is passed separately because
     * Publication itself carries none.
     */
    public TWKiosquePublication(long contentPackageId, TWKiosquePublicationsRemoteObject.Publication publication) {
        this.contentPackageId = contentPackageId;
        publicationId = publication.publicationId;
        thumbnailPublicationPageId = publication.thumbnailPublicationPageId;
        publicationName = publication.publicationName;
        publicationType = publication.publicationType;
        publicationTitleFormat = publication.publicationTitleFormat;
        priority = publication.priority;
    }

    @Override
    public String toString() {
        return "Publication{" +
                "contentPackageId=" + contentPackageId +
                ", publicationId=" + publicationId +
                ", thumbnailPublicationPageId=" + thumbnailPublicationPageId +
                ", publicationName='" + publicationName + '\'' +
                ", publicationType='" + publicationType + '\'' +
                ", publicationTitleFormat='" + publicationTitleFormat + '\'' +
                ", priority=" + priority +
                '}';
    }

    /**
     * Publication id, type and priority are not carried over to the package.
     */
    public ContentPackage asContentPackage() {
        ContentPackage contentPackage = new ContentPackage();
        contentPackage.setContentPackageID(contentPackageId);
        // The publication date is set to the current time, not taken from the publication.
        contentPackage.setContentPackagePublicationDate(new Date());
        contentPackage.setContentPackageFormat(publicationTitleFormat);
        contentPackage.setContentPackageName(publicationName);
        // The cast keeps only the low 32 bits, so for example 2147483648 becomes -2147483648.
        contentPackage.setThumbnailPublicationPageID((int) thumbnailPublicationPageId);
        return contentPackage;
    }
}
