/*
 * Sits at the top of a publication tree, holding an id, a date and a list of Page objects. Each
 * Page leads through its PageTemplate to Blocks and their Contents. The date is held as a plain
 * String with no format check, and extra named values go into a map.
 */
package com.ixtazo.twpublishing.api.parser.publication;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PublicationTDM {

    private Integer PublicationId;
    private String PublicationDate;
    /**
     * Starts empty; setPages swaps in the given list by reference, and passing null makes getPages
     * return null.
     */
    private List<Page> Pages = new ArrayList<Page>();
    private final Map<String, Object> additionalProperties = new HashMap<String, Object>();

    /**
     * @return The PublicationId
     */
    public Integer getPublicationId() {
        return PublicationId;
    }

    /**
     * @param PublicationId The PublicationId
     */
    public void setPublicationId(Integer PublicationId) {
        this.PublicationId = PublicationId;
    }

    /**
     * @return The PublicationDate
     */
    public String getPublicationDate() {
        return PublicationDate;
    }

    /**
     * @param PublicationDate The PublicationDate
     */
    public void setPublicationDate(String PublicationDate) {
        this.PublicationDate = PublicationDate;
    }

    /**
     * @return The Pages
     */
    public List<Page> getPages() {
        return Pages;
    }

    /**
     * @param Pages The Pages
     */
    public void setPages(List<Page> Pages) {
        this.Pages = Pages;
    }

    /**
     * @return The additionalProperties
     */
    public Map<String, Object> getAdditionalProperties() {
        return this.additionalProperties;
    }

    /**
     * Adds one entry per call; the same name given twice keeps only the last value.
     */
    public void setAdditionalProperties(String name, Object value) {
        this.additionalProperties.put(name, value);
    }

}
