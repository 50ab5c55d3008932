/*
 * Plain holder for one content item: its type, titles, text bodies, author, byline, URL and an
 * external reference, with a primitive id and a nullable ContentID. Values come in through the
 * constructors or setters and go out through the getters, with no checks on them. The only logic
 * is hasEmptyHtmlBody, which tests whether the HTML text has any characters.
 */
package com.ixtazo.twpublishing.dao;

/** DB Entity class for content items. */
public class ContentItem {

    /**
     * Primitive, so it is 0 after the no-argument constructor until it is set.
     */
    private long ContentItemId;
    private String ContentType;
    private String Title;
    private String SubTitle;
    private String SupTitle;
    private String ShortText;
    private String IntroText;
    private String HtmlText;
    private String Author;
    private String ContentItemUrl;
    private String Byline;
    private String ExternalContentItemReference;
    /**
     * Long rather than long, so an item can exist with no ContentID at all.
     */
    private Long ContentID;

    public ContentItem() {
    }

    public ContentItem(long ContentItemId) {
        this.ContentItemId = ContentItemId;
    }

    /**
     * Parameter order differs from the field order: contentID, externalContentItemReference and
     * supTitle come last, as arguments 11, 12 and 13. With eleven String parameters in total,
     * swapping two still compiles and stores text in the wrong field.
     */
    public ContentItem(long contentItemId, String contentType, String title, String subTitle, String shortText, String introText, String htmlText, String author, String contentItemUrl, String byline, Long contentID, String externalContentItemReference, String supTitle) {
        this.ContentItemId = contentItemId;
        this.ContentType = contentType;
        this.Title = title;
        this.SubTitle = subTitle;
        this.SupTitle = supTitle;
        this.ShortText = shortText;
        this.IntroText = introText;
        this.HtmlText = htmlText;
        this.Author = author;
        this.ContentItemUrl = contentItemUrl;
        this.Byline = byline;
        this.ExternalContentItemReference = externalContentItemReference;
        this.ContentID = contentID;
    }

    public long getContentItemId() {
        return ContentItemId;
    }

    public void setContentItemId(long ContentItemId) {
        this.ContentItemId = ContentItemId;
    }

    public String getContentType() {
        return ContentType;
    }

    public void setContentType(String ContentType) {
        this.ContentType = ContentType;
    }

    public String getTitle() {
        return Title;
    }

    public void setTitle(String Title) {
        this.Title = Title;
    }

    public String getSubTitle() {
        return SubTitle;
    }

    public String getSupTitle() {
        return SupTitle;
    }

    public void setSubTitle(String SubTitle) {
        this.SubTitle = SubTitle;
    }

    public void setSupTitle(String supTitle) {
        this.SupTitle = supTitle;
    }

    public String getShortText() {
        return ShortText;
    }

    public void setShortText(String ShortText) {
        this.ShortText = ShortText;
    }

    public String getIntroText() {
        return IntroText;
    }

    public void setIntroText(String IntroText) {
        this.IntroText = IntroText;
    }

    public String getHtmlText() {
        return HtmlText;
    }

    public void setHtmlText(String HtmlText) {
        this.HtmlText = HtmlText;
    }

    public String getAuthor() {
        return Author;
    }

    public void setAuthor(String Author) {
        this.Author = Author;
    }

    public String getContentItemUrl() {
        return ContentItemUrl;
    }

    public void setContentItemUrl(String ContentItemUrl) {
        this.ContentItemUrl = ContentItemUrl;
    }

    public String getByline() {
        return Byline;
    }

    public void setByline(String Byline) {
        this.Byline = Byline;
    }

    public String getExternalContentItemReference() {
        return ExternalContentItemReference;
    }

    public void setExternalContentItemReference(String externalContentItemReference) {
        ExternalContentItemReference = externalContentItemReference;
    }

    public Long getContentID() {
        return ContentID;
    }

    public void setContentID(Long ContentID) {
        this.ContentID = ContentID;
    }

    /**
     * Only null and the empty string count as empty; a body of a single space has length 1 and so
     * returns false, as does any text made only of whitespace.
     */
    public boolean hasEmptyHtmlBody() {
        if (this.HtmlText == null || this.HtmlText.length() == 0) {
            return true;
        }
        return false;
    }
}
