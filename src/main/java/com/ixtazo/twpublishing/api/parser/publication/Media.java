/*
 * Groups media into four lists (images typed as Image, with sounds, videos and externals left as
 * untyped objects) plus a map of extra named values. A Content holds one of these in its Media
 * field.
 */
package com.ixtazo.twpublishing.api.parser.publication;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Media {

    /**
     * Each list starts empty, so a new Media returns an empty list rather than null until a setter
     * stores null.
     */
    private List<Image> Images = new ArrayList<Image>();
    private List<Object> Sounds = new ArrayList<Object>();
    private List<Object> Videos = new ArrayList<Object>();
    private List<Object> Externals = new ArrayList<Object>();
    /**
     * The map is final, so it is never replaced; it is only filled through
     * setAdditionalProperties.
     */
    private final Map<String, Object> additionalProperties = new HashMap<String, Object>();

    /**
     * 
     * @return
     *     The Images
     */
    public List<Image> getImages() {
        // Returns the live list, so adding to it changes this Media.
        return Images;
    }

    /**
     * 
     * @param Images
     *     The Images
     */
    public void setImages(List<Image> Images) {
        // Keeps the caller's list itself, not a copy, so later changes to that list show through
        // getImages.
        this.Images = Images;
    }

    /**
     * 
     * @return
     *     The Sounds
     */
    public List<Object> getSounds() {
        return Sounds;
    }

    /**
     * 
     * @param Sounds
     *     The Sounds
     */
    public void setSounds(List<Object> Sounds) {
        this.Sounds = Sounds;
    }

    /**
     * 
     * @return
     *     The Videos
     */
    public List<Object> getVideos() {
        return Videos;
    }

    /**
     * 
     * @param Videos
     *     The Videos
     */
    public void setVideos(List<Object> Videos) {
        this.Videos = Videos;
    }

    /**
     * 
     * @return
     *     The Externals
     */
    public List<Object> getExternals() {
        return Externals;
    }

    /**
     * 
     * @param Externals
     *     The Externals
     */
    public void setExternals(List<Object> Externals) {
        this.Externals = Externals;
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
     * Adds a single entry per call; a repeated name overwrites the earlier value, as HashMap.put
     * does.
     */
    public void setAdditionalProperties(String name, Object value) {
        this.additionalProperties.put(name, value);
    }

}
