package com.ixtazo.twpublishing.api.model;

import java.io.Serializable;

/**
 * Serializable content item. The fixed serialVersionUID keeps stored instances readable across
 * builds that leave the fields compatible.
 */
public class TWContentItem implements Serializable {

    /**
	 * serialVersionUID for default serialisation
	 */
	private static final long serialVersionUID = -6166647587948995360L;
	private long ContentItemId;
	private String ContentType;
	private String Title;
	private String ShortText;
	private String HtmlText;
	private String Author;
	/**
	 * This is a boxed Long and may be null, unlike ContentItemId.
	 */
	private Long ContentID;
    private boolean isOnlineImage;

    //variable to hold information about the content item
    private String contentItemPath;
    private String fileName;
    private String contentItemUrl;

	public TWContentItem() {
		super();
	}

    /**
     * Only the id is set here. Every other field stays null or false.
     */
    public TWContentItem(long ContentItemId) {
        super();
        this.ContentItemId = ContentItemId;
    }

    /**
	 * @param contentItemId
	 * @param contentType
	 * @param title
	 * @param shortText
	 * @param htmlText
	 * @param author
	 * @param contentID
	 */
	public TWContentItem(long contentItemId, String contentType, String title,
			String shortText, String htmlText, String author, Long contentID) {
		super();
		ContentItemId = contentItemId;
		ContentType = contentType;
		Title = title;
		ShortText = shortText;
		HtmlText = htmlText;
		Author = author;
		ContentID = contentID;
	}

	/**
	 * @return the contentItemId
	 */
	public long getContentItemId() {
		return ContentItemId;
	}

	/**
	 * @param contentItemId the contentItemId to set
	 */
	public void setContentItemId(long contentItemId) {
		ContentItemId = contentItemId;
	}

	/**
	 * @return the contentType
	 */
	public String getContentType() {
		return ContentType;
	}

	/**
	 * @param contentType the contentType to set
	 */
	public void setContentType(String contentType) {
		ContentType = contentType;
	}

	/**
	 * @return the title
	 */
	public String getTitle() {
		return Title;
	}

	/**
	 * @param title the title to set
	 */
	public void setTitle(String title) {
		Title = title;
	}

	/**
	 * @return the shortText
	 */
	public String getShortText() {
		return ShortText;
	}

	/**
	 * @param shortText the shortText to set
	 */
	public void setShortText(String shortText) {
		ShortText = shortText;
	}

	/**
	 * @return the htmlText
	 */
	public String getHtmlText() {
		return HtmlText;
	}

	/**
	 * @param htmlText the htmlText to set
	 */
	public void setHtmlText(String htmlText) {
		HtmlText = htmlText;
	}

	/**
	 * @return the author
	 */
	public String getAuthor() {
		return Author;
	}

	/**
	 * @param author the author to set
	 */
	public void setAuthor(String author) {
		Author = author;
	}

	/**
	 * @return the contentID
	 */
	public Long getContentID() {
		return ContentID;
	}

	/**
	 * @param contentID the contentID to set
	 */
	public void setContentID(Long contentID) {
		ContentID = contentID;
	}

    public String getContentItemPath() {
        return contentItemPath;
    }

    public void setContentItemPath(String contentItemPath) {
        this.contentItemPath = contentItemPath;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getContentItemUrl() {
        return contentItemUrl;
    }

    public void setContentItemUrl(String contentItemUrl) {
        this.contentItemUrl = contentItemUrl;
    }

    public boolean isOnlineImage() {
        return isOnlineImage;
    }

    public void setOnlineImage(boolean isOnlineImage) {
        this.isOnlineImage = isOnlineImage;
    }
}
