package com.ixtazo.twpublishing.api.parser.publication;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Author entry of a Content; fields stay null until set, while Images starts as an empty list.
 */
public class Author {

    private String Name;
    private Object Signature;
    private String Introduction;
    private Integer AuthorPosition;
    /**
     * Starts empty so callers can iterate without a null check, but setImages can replace it with
     * null.
     */
    private List<Object> Images = new ArrayList<Object>();
    /**
     * Final map: the reference never changes, though entries can be added through the getter or
     * the put-style setter.
     */
    private final Map<String, Object> additionalProperties = new HashMap<String, Object>();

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
     * @return The Signature
     */
    public Object getSignature() {
        return Signature;
    }

    /**
     * @param Signature The Signature
     */
    public void setSignature(Object Signature) {
        this.Signature = Signature;
    }

    /**
     * @return The Introduction
     */
    public String getIntroduction() {
        return Introduction;
    }

    /**
     * @param Introduction The Introduction
     */
    public void setIntroduction(String Introduction) {
        this.Introduction = Introduction;
    }

    /**
     * @return The AuthorPosition
     */
    public Integer getAuthorPosition() {
        return AuthorPosition;
    }

    /**
     * @param AuthorPosition The AuthorPosition
     */
    public void setAuthorPosition(Integer AuthorPosition) {
        this.AuthorPosition = AuthorPosition;
    }

    /**
     * @return The Images
     */
    public List<Object> getImages() {
        return Images;
    }

    /**
     * @param Images The Images
     */
    public void setImages(List<Object> Images) {
        this.Images = Images;
    }

    /**
     * @return The additionalProperties
     */
    public Map<String, Object> getAdditionalProperties() {
        // Returns the live map, not a copy, so changes by the caller show up in this object.
        return this.additionalProperties;
    }

    /**
     * Adds one entry rather than replacing the map; a repeated name overwrites the earlier value.
     */
    public void setAdditionalProperties(String name, Object value) {
        this.additionalProperties.put(name, value);
    }

}
