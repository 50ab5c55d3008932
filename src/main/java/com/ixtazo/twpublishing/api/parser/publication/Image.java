package com.ixtazo.twpublishing.api.parser.publication;

import java.util.HashMap;
import java.util.Map;

/**
 * One image entry in Media; every field is boxed and stays null until set.
 */
public class Image {

    private Integer Id;
    /**
     * Typed as Object, so the caption's shape is not fixed by this class.
     */
    private Object Caption;
    private String FileName;
    /**
     * Width and Height are stored as given, with no check for zero, negative or null values.
     */
    private Integer Width;
    private Integer Height;
    /**
     * Ordering value is kept as is; nothing here enforces uniqueness or a range.
     */
    private Integer ImagePosition;
    private final Map<String, Object> additionalProperties = new HashMap<String, Object>();

    /**
     * 
     * @return
     *     The Id
     */
    public Integer getId() {
        return Id;
    }

    /**
     * 
     * @param Id
     *     The Id
     */
    public void setId(Integer Id) {
        this.Id = Id;
    }

    /**
     * 
     * @return
     *     The Caption
     */
    public Object getCaption() {
        return Caption;
    }

    /**
     * 
     * @param Caption
     *     The Caption
     */
    public void setCaption(Object Caption) {
        this.Caption = Caption;
    }

    /**
     * 
     * @return
     *     The FileName
     */
    public String getFileName() {
        return FileName;
    }

    /**
     * 
     * @param FileName
     *     The FileName
     */
    public void setFileName(String FileName) {
        this.FileName = FileName;
    }

    /**
     * 
     * @return
     *     The Width
     */
    public Integer getWidth() {
        return Width;
    }

    /**
     * 
     * @param Width
     *     The Width
     */
    public void setWidth(Integer Width) {
        this.Width = Width;
    }

    /**
     * 
     * @return
     *     The Height
     */
    public Integer getHeight() {
        return Height;
    }

    /**
     * 
     * @param Height
     *     The Height
     */
    public void setHeight(Integer Height) {
        this.Height = Height;
    }

    /**
     * 
     * @return
     *     The ImagePosition
     */
    public Integer getImagePosition() {
        return ImagePosition;
    }

    /**
     * 
     * @param ImagePosition
     *     The ImagePosition
     */
    public void setImagePosition(Integer ImagePosition) {
        this.ImagePosition = ImagePosition;
    }

    /**
     * 
     * @return
     *     The additionalProperties
     */
    public Map<String, Object> getAdditionalProperties() {
        // Returns the live map, so edits made through it reach this Image.
        return this.additionalProperties;
    }

    /**
     * One entry per call; a repeated name overwrites the old value.
     */
    public void setAdditionalProperties(String name, Object value) {
        this.additionalProperties.put(name, value);
    }

}
