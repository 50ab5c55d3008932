package com.ixtazo.twpublishing.api.parser.publication;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One block of a PageTemplate holding an ordered list of Content items.
 */
public class Block {

    private Integer BlockId;
    private Integer BlockPosition;
    /**
     * Boxed Boolean, so null is possible and unboxing it in a condition throws
     * NullPointerException.
     */
    private Boolean Colspan;
    private Object ImageFormat;
    /**
     * Kept as given; the Contents list is never trimmed or checked against this value here.
     */
    private Integer MaxContent;
    private String Name;
    /**
     * Starts as an empty list; setContents may swap in another list, including null.
     */
    private List<Content> Contents = new ArrayList<Content>();
    /**
     * Final map of extra properties; its contents stay mutable through the getter and setter.
     */
    private final Map<String, Object> additionalProperties = new HashMap<String, Object>();

    /**
     * @return The BlockId
     */
    public Integer getBlockId() {
        return BlockId;
    }

    /**
     * @param BlockId The BlockId
     */
    public void setBlockId(Integer BlockId) {
        this.BlockId = BlockId;
    }

    /**
     * @return The BlockPosition
     */
    public Integer getBlockPosition() {
        return BlockPosition;
    }

    /**
     * @param BlockPosition The BlockPosition
     */
    public void setBlockPosition(Integer BlockPosition) {
        this.BlockPosition = BlockPosition;
    }

    /**
     * @return The Colspan
     */
    public Boolean getColspan() {
        return Colspan;
    }

    /**
     * @param Colspan The Colspan
     */
    public void setColspan(Boolean Colspan) {
        this.Colspan = Colspan;
    }

    /**
     * @return The ImageFormat
     */
    public Object getImageFormat() {
        return ImageFormat;
    }

    /**
     * @param ImageFormat The ImageFormat
     */
    public void setImageFormat(Object ImageFormat) {
        this.ImageFormat = ImageFormat;
    }

    /**
     * @return The MaxContent
     */
    public Integer getMaxContent() {
        return MaxContent;
    }

    /**
     * @param MaxContent The MaxContent
     */
    public void setMaxContent(Integer MaxContent) {
        this.MaxContent = MaxContent;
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
     * @return The Contents
     */
    public List<Content> getContents() {
        return Contents;
    }

    /**
     * @param Contents The Contents
     */
    public void setContents(List<Content> Contents) {
        this.Contents = Contents;
    }

    /**
     * @return The additionalProperties
     */
    public Map<String, Object> getAdditionalProperties() {
        // Live map is returned, so callers share and can alter its entries.
        return this.additionalProperties;
    }

    /**
     * Puts a single entry; a duplicate name replaces the previous value.
     */
    public void setAdditionalProperties(String name, Object value) {
        this.additionalProperties.put(name, value);
    }

}
