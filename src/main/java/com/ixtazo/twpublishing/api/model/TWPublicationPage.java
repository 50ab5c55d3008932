/*
 * Mutable holder pairing a publication page id with the name of its page template, with getters,
 * setters and a readable toString.
 */
package com.ixtazo.twpublishing.api.model;

public class TWPublicationPage {

    private int publicationPageId;
    private String pageTemplateName;

    /**
     * Leaves the id at 0 and the template name null until the setters are called.
     */
    public TWPublicationPage() {

    }

    public TWPublicationPage(int pageId, String pageTemplateName) {
        this.publicationPageId = pageId;
        this.pageTemplateName = pageTemplateName;
    }

    public int getPublicationPageId() {
        return publicationPageId;
    }

    public void setPublicationPageId(int publicationPageId) {
        this.publicationPageId = publicationPageId;
    }

    public String getPageTemplateName() {
        return pageTemplateName;
    }

    public void setPageTemplateName(String pageTemplateName) {
        this.pageTemplateName = pageTemplateName;
    }

    @Override
    public String toString() {
        // The %s placeholder prints the int id in decimal, and a null template name prints as
        // "null".
        return String.format("PublicationPage[publicationPageId: %s, pageTemplateName: %s]", publicationPageId, pageTemplateName);
    }
}
