/*
 * Gson model of the kiosque JSON: a hash, plus a list of entries that each pair a content package
 * id with its Publication records. The toString methods nest, so printing the root prints the
 * whole tree.
 */
package com.ixtazo.twpublishing.api.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * Represent the JSON file which describe multiple-newspapers associations. (one service -> N newspapers).
 */
public class TWKiosquePublicationsRemoteObject {

    /**
     * Stored as delivered under "Hash"; nothing here computes or checks it.
     */
    @SerializedName("Hash")
    public String kiosqueHash;

    @SerializedName("KiosquePublications")
    public ArrayList<KiosquePublication> kiosquePublicationsList;
    @Override
    public String toString() {
        return "TWKiosquePublicationsRemoteObject{" +
                "kiosquePublicationsList=" + kiosquePublicationsList +
                ", kiosqueHash='" + kiosqueHash + '\'' +
                '}';
    }

    /**
     * This is a non-static inner class, so an instance built by hand needs an enclosing root
     * object.
     */
    public class KiosquePublication {
        @SerializedName("ContentPackageId")
        public long contentPackageId;
        @SerializedName("Publications")
        public ArrayList<Publication> publications;

        @Override
        public String toString() {
            return "KiosquePublication{" +
                    "contentPackageId=" + contentPackageId +
                    ", publications=" + publications +
                    '}';
        }
    }

    public class Publication {

        @SerializedName("PublicationId")
        public long publicationId;
        @SerializedName("ThumbnailPublicationPageId")
        public long thumbnailPublicationPageId;
        @SerializedName("PublicationName")
        public String publicationName;
        @SerializedName("PublicationType")
        public String publicationType;
        @SerializedName("PublicationTitleFormat")
        public String publicationTitleFormat;
        /**
         * A primitive, so it is 0 when the key is missing.
         */
        @SerializedName("Priority")
        public int priority;

        @Override
        public String toString() {
            return "Publication{" +
                    "publicationId=" + publicationId +
                    ", thumbnailPublicationPageId=" + thumbnailPublicationPageId +
                    ", publicationName='" + publicationName + '\'' +
                    ", publicationType='" + publicationType + '\'' +
                    ", publicationTitleFormat='" + publicationTitleFormat + '\'' +
                    ", priority=" + priority +
                    '}';
        }
    }
}
