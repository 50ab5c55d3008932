package com.ixtazo.twpublishing.api.parser.publication;

import java.util.HashMap;
import java.util.Map;

/**
 * One page of a publication, tied to a PageTemplate and a Theme.
 */
public class Page {

    private Integer PublicationPageId;
    /**
     * PageNumber and PublicationPageId are separate values; nothing here links or checks them.
     */
    private Integer PageNumber;
    private String PageCategory;
    /**
     * Fields share names with their types; both start null.
     */
    private PageTemplate PageTemplate;
    private Theme Theme;
    /**
     * Final map; callers can change its entries, but not swap it out.
     */
    private final Map<String, Object> additionalProperties = new HashMap<String, Object>();

    /**
     * @return The PublicationPageId
     */
    public Integer getPublicationPageId() {
        return PublicationPageId;
    }

    /**
     * @param PublicationPageId The PublicationPageId
     */
    public void setPublicationPageId(Integer PublicationPageId) {
        this.PublicationPageId = PublicationPageId;
    }

    /**
     * @return The PageNumber
     */
    public Integer getPageNumber() {
        return PageNumber;
    }

    /**
     * @param PageNumber The PageNumber
     */
    public void setPageNumber(Integer PageNumber) {
        this.PageNumber = PageNumber;
    }

    /**
     * @return The PageCategory
     */
    public String getPageCategory() {
        return PageCategory;
    }

    /**
     * @param PageCategory The PageCategory
     */
    public void setPageCategory(String PageCategory) {
        this.PageCategory = PageCategory;
    }

    /**
     * @return The PageTemplate
     */
    public PageTemplate getPageTemplate() {
        return PageTemplate;
    }

    /**
     * @param PageTemplate The PageTemplate
     */
    public void setPageTemplate(PageTemplate PageTemplate) {
        this.PageTemplate = PageTemplate;
    }

    /**
     * @return The Theme
     */
    public Theme getTheme() {
        return Theme;
    }

    /**
     * @param Theme The Theme
     */
    public void setTheme(Theme Theme) {
        this.Theme = Theme;
    }

    /**
     * @return The additionalProperties
     */
    public Map<String, Object> getAdditionalProperties() {
        // Returns the shared map itself.
        return this.additionalProperties;
    }

    /**
     * A duplicate name overwrites the earlier value.
     */
    public void setAdditionalProperties(String name, Object value) {
        this.additionalProperties.put(name, value);
    }

}
