/*
 * Names a page theme by an Integer id and a String name, with a map that collects any extra named
 * values.
 */
package com.ixtazo.twpublishing.api.parser.publication;

import java.util.HashMap;
import java.util.Map;

public class Theme {

    /**
     * Boxed, so an unset id reads as null, not zero.
     */
    private Integer Id;
    private String Name;
    private final Map<String, Object> additionalProperties = new HashMap<String, Object>();

    /**
     * @return The Id
     */
    public Integer getId() {
        return Id;
    }

    /**
     * @param Id The Id
     */
    public void setId(Integer Id) {
        this.Id = Id;
    }

    /**
     * @return The Name
     */
    public String getName() {
        return Name;
    }

    /**
     * @param Name The Name
     */
    public void setName(String Name) {
        this.Name = Name;
    }

    /**
     * 
     * @return
     *     The additionalProperties
     */
    public Map<String, Object> getAdditionalProperties() {
        return this.additionalProperties;
    }

    /**
     * Adds or overwrites one map entry; the map itself is final and never replaced.
     */
    public void setAdditionalProperties(String name, Object value) {
        this.additionalProperties.put(name, value);
    }

}
