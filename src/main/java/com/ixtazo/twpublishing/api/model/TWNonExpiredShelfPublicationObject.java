/*
 * Gson-mapped record of one non-expired shelf publication, whose fields are filled from the JSON
 * keys named in each @SerializedName. It can render itself for logging and can turn itself into a
 * ContentPackage. That conversion copies the content package id, the publication name and the
 * thumbnail page id. The other fields, including the publicationDate string, are not carried over.
 */
package com.ixtazo.twpublishing.api.model;

import com.google.gson.annotations.SerializedName;
import com.ixtazo.twpublishing.dao.ContentPackage;

import java.util.Date;

public class TWNonExpiredShelfPublicationObject {

    @SerializedName("FullPdfAvailable")
    public boolean fullPdfAvailable;

    @SerializedName("PublicationDate")
    public String publicationDate;

    @SerializedName("PublicationId")
    public long publicationId;

    @SerializedName("PublicationName")
    public String publicationName;

    @SerializedName("PublicationTitleId")
    public long publicationTitleId;

    @SerializedName("PublicationType")
    public String publicationType;

    @SerializedName("ShelfDate")
    public String shelfDate;

    @SerializedName("ThumbnailPublicationPageId")
    public long thumbnailPublicationPageId;

    @SerializedName("ContentPackageId")
    public long contentPackageId;

    public TWNonExpiredShelfPublicationObject() {
    }

    @Override
    public String toString() {
        return "TWNonExpiredShelfPublicationObject{" +
                "fullPdfAvailable=" + fullPdfAvailable +
                ", publicationDate='" + publicationDate + '\'' +
                ", publicationId=" + publicationId +
                ", publicationName='" + publicationName + '\'' +
                ", publicationTitleId=" + publicationTitleId +
                ", publicationType='" + publicationType + '\'' +
                ", shelfDate='" + shelfDate + '\'' +
                ", thumbnailPublicationPageId=" + thumbnailPublicationPageId +
                ", contentPackageId=" + contentPackageId +
                '}';
    }

    /**
     * Builds a fresh ContentPackage holding only the fields set below; every other property keeps
     * whatever default ContentPackage gives it.
     */
    public ContentPackage asContentPackage() {
        ContentPackage cp = new ContentPackage();
        cp.setContentPackageID(this.contentPackageId);
        // The date is the moment of conversion, not the parsed publicationDate or shelfDate
        // string, so two conversions of the same object get different dates.
        cp.setContentPackagePublicationDate(new Date());
        cp.setContentPackageName(this.publicationName);
        // The long is narrowed to int, so ids above Integer.MAX_VALUE wrap; for example 2147483648
        // becomes -2147483648.
        cp.setThumbnailPublicationPageID((int) this.thumbnailPublicationPageId);
        return cp;
    }
}
