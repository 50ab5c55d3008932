/*
 * Holds, as plain strings, the values the nextgen reader's script passes when one of its articles
 * is shared: the content package, page, publication, content id, title, intro and image. There is
 * no validation or conversion, so every value stays null until its setter runs. Values that look
 * numeric, such as the page number and the ids, are kept as text exactly as received, and callers
 * parse them when they need numbers. Each value is set and read on its own, in any order.
 */
package com.ixtazo.twpublishing.ui.to;

/**
 * An article of the nextgen reader to share, with the values the reader's script sends for it.
 */
public class TWNextgenShareObject {

    private String mContentPackageID;
    /**
     * Text, not a number, so a page value is kept even when it isn't numeric.
     */
    private String mPageNumber;
    private String mPublicationDate;
    private String mPublicationID;
    private String mContentId;
    private String mTitle;
    private String mIntro;
    /**
     * The image is held twice, as the url it came from and as a separate file name; neither is
     * derived from the other here.
     */
    private String mImageUrl;
    private String mImageFileName;

    public String getContentPackageID() {
        return mContentPackageID;
    }

    public void setContentPackageID(String contentPackageID) {
        mContentPackageID = contentPackageID;
    }

    public String getPageNumber() {
        return mPageNumber;
    }

    public void setPageNumber(String pageNumber) {
        mPageNumber = pageNumber;
    }

    public void setPublicationDate(String publicationDate) {
        mPublicationDate = publicationDate;
    }

    public String getPublicationID() {
        return mPublicationID;
    }

    public void setPublicationID(String publicationID) {
        mPublicationID = publicationID;
    }

    public String getContentId() {
        return mContentId;
    }

    public void setContentId(String contentId) {
        mContentId = contentId;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public String getIntro() {
        return mIntro;
    }

    public void setIntro(String intro) {
        mIntro = intro;
    }

    public String getImageUrl() {
        return mImageUrl;
    }

    public void setImageUrl(String imageUrl) {
        mImageUrl = imageUrl;
    }

    public void setImageFileName(String imageFileName) {
        mImageFileName = imageFileName;
    }
}
