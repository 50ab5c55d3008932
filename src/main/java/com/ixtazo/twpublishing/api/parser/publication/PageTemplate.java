package com.ixtazo.twpublishing.api.parser.publication;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Layout of a page, given as an ordered list of Blocks.
 */
public class PageTemplate {

    private Integer Id;
    private String Name;
    /**
     * Starts empty; setBlocks can replace it, including with null.
     */
    private List<Block> Blocks = new ArrayList<Block>();
    /**
     * Boxed Boolean, so it can be null; unboxing it directly would then throw.
     */
    private Boolean Static;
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
     * @return The Blocks
     */
    public List<Block> getBlocks() {
        return Blocks;
    }

    /**
     * @param Blocks The Blocks
     */
    public void setBlocks(List<Block> Blocks) {
        this.Blocks = Blocks;
    }

    /**
     * @return The Static
     */
    public Boolean getStatic() {
        return Static;
    }

    /**
     * @param Static The Static
     */
    public void setStatic(Boolean Static) {
        this.Static = Static;
    }

    /**
     * 
     * @return
     *     The additionalProperties
     */
    public Map<String, Object> getAdditionalProperties() {
        // Live map; changes made by callers persist.
        return this.additionalProperties;
    }

    /**
     * Adds one entry and keeps the existing ones.
     */
    public void setAdditionalProperties(String name, Object value) {
        this.additionalProperties.put(name, value);
    }

}
