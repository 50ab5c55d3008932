/*
 * Plain holder for one shared article, with every field kept as a string, including the page
 * number and dates. SharingTemplate reads these fields to fill its placeholders.
 */
package com.ixtazo.twpublishing.model;

public class ShareAlert {

    public static class ShareArticle {
        public String url;
        public String title;
        public String introduction;
        public String contentId;
        public String externalContentReference;
        public String imageId;
        public String imageFilename;
        public String publicationDate;
        public String publicationDateRaw;
        public String pageNumber;
        public String pageThumb;
    }

    public ShareArticle shareArticle;

}
