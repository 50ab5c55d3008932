package com.ixtazo.twpublishing.api.parser.publication;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One content item inside a Block, including text, authors, quotes, media and optional
 * advertisement data.
 */
public class Content {

    private Integer ContentId;
    /**
     * Typed as Object, so callers must check the runtime type before casting.
     */
    private Object ArticleType;
    private String Size;
    private String Section;
    private String SubSection;
    private Integer ContentPosition;
    /**
     * Stored as a String and not parsed or checked against any Page here.
     */
    private String PageReference;
    private Object LocationDisplayName;
    private Object Format;
    private String ExternalContentReference;
    private String Title;
    private Object SupTitle;
    private String SubTitle;
    private String Text;
    private String Introduction;
    private String ShortText;
    private String Information;
    private Object Results;
    /**
     * List fields start empty so a fresh Content can be iterated right away; setters can still
     * store null.
     */
    private List<Author> Authors = new ArrayList<Author>();
    private List<Quote> Quotes = new ArrayList<Quote>();
    /**
     * Field shares its name with its type; inside this class, the bare name Media in a value
     * position refers to the field.
     */
    private Media Media;
    private List<Object> Answers = new ArrayList<Object>();
    private List<Object> Questions = new ArrayList<Object>();
    /**
     * Held as Object, not as a URL or String; no format is enforced.
     */
    private Object ExternalDataUrl;
    private Object RelatedContent;
    /**
     * Final map: only entries change, never the map itself.
     */
    private final Map<String, Object> additionalProperties = new HashMap<String, Object>();
    /**
     * Unlike the list fields this starts null, so content without advertisement data returns null
     * from the getter.
     */
    private AdvertisementData AdvertisementData;

    /**
     * @return The ContentId
     */
    public Integer getContentId() {
        return ContentId;
    }

    /**
     * @param ContentId The ContentId
     */
    public void setContentId(Integer ContentId) {
        this.ContentId = ContentId;
    }

    /**
     * @return The ArticleType
     */
    public Object getArticleType() {
        return ArticleType;
    }

    /**
     * @param ArticleType The ArticleType
     */
    public void setArticleType(Object ArticleType) {
        this.ArticleType = ArticleType;
    }

    /**
     * @return The Size
     */
    public String getSize() {
        return Size;
    }

    /**
     * @param Size The Size
     */
    public void setSize(String Size) {
        this.Size = Size;
    }

    /**
     * @return The Section
     */
    public String getSection() {
        return Section;
    }

    /**
     * @param Section The Section
     */
    public void setSection(String Section) {
        this.Section = Section;
    }

    /**
     * @return The SubSection
     */
    public String getSubSection() {
        return SubSection;
    }

    /**
     * @param SubSection The SubSection
     */
    public void setSubSection(String SubSection) {
        this.SubSection = SubSection;
    }

    /**
     * @return The ContentPosition
     */
    public Integer getContentPosition() {
        return ContentPosition;
    }

    /**
     * @param ContentPosition The ContentPosition
     */
    public void setContentPosition(Integer ContentPosition) {
        this.ContentPosition = ContentPosition;
    }

    /**
     * @return The PageReference
     */
    public String getPageReference() {
        return PageReference;
    }

    /**
     * @param PageReference The PageReference
     */
    public void setPageReference(String PageReference) {
        this.PageReference = PageReference;
    }

    /**
     * @return The LocationDisplayName
     */
    public Object getLocationDisplayName() {
        return LocationDisplayName;
    }

    /**
     * @param LocationDisplayName The LocationDisplayName
     */
    public void setLocationDisplayName(Object LocationDisplayName) {
        this.LocationDisplayName = LocationDisplayName;
    }

    /**
     * @return The Format
     */
    public Object getFormat() {
        return Format;
    }

    /**
     * @param Format The Format
     */
    public void setFormat(Object Format) {
        this.Format = Format;
    }

    /**
     * @return The ExternalContentReference
     */
    public String getExternalContentReference() {
        return ExternalContentReference;
    }

    /**
     * @param ExternalContentReference The ExternalContentReference
     */
    public void setExternalContentReference(String ExternalContentReference) {
        this.ExternalContentReference = ExternalContentReference;
    }

    /**
     * @return The Title
     */
    public String getTitle() {
        return Title;
    }

    /**
     * @param Title The Title
     */
    public void setTitle(String Title) {
        this.Title = Title;
    }

    /**
     * @return The SupTitle
     */
    public Object getSupTitle() {
        return SupTitle;
    }

    /**
     * @param SupTitle The SupTitle
     */
    public void setSupTitle(Object SupTitle) {
        this.SupTitle = SupTitle;
    }

    /**
     * @return The SubTitle
     */
    public String getSubTitle() {
        return SubTitle;
    }

    /**
     * @param SubTitle The SubTitle
     */
    public void setSubTitle(String SubTitle) {
        this.SubTitle = SubTitle;
    }

    /**
     * @return The Text
     */
    public String getText() {
        return Text;
    }

    /**
     * @param Text The Text
     */
    public void setText(String Text) {
        this.Text = Text;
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
     * @return The ShortText
     */
    public String getShortText() {
        return ShortText;
    }

    /**
     * @param ShortText The ShortText
     */
    public void setShortText(String ShortText) {
        this.ShortText = ShortText;
    }

    /**
     * @return The Information
     */
    public String getInformation() {
        return Information;
    }

    /**
     * @param Information The Information
     */
    public void setInformation(String Information) {
        this.Information = Information;
    }

    /**
     * @return The Results
     */
    public Object getResults() {
        return Results;
    }

    /**
     * @param Results The Results
     */
    public void setResults(Object Results) {
        this.Results = Results;
    }

    /**
     * @return The Authors
     */
    public List<Author> getAuthors() {
        // Returns the stored list itself, so additions by callers change this Content.
        return Authors;
    }

    /**
     * @param Authors The Authors
     */
    public void setAuthors(List<Author> Authors) {
        this.Authors = Authors;
    }

    /**
     * @return The Quotes
     */
    public List<Quote> getQuotes() {
        return Quotes;
    }

    /**
     * @param Quotes The Quotes
     */
    public void setQuotes(List<Quote> Quotes) {
        this.Quotes = Quotes;
    }

    /**
     * @return The Media
     */
    public Media getMedia() {
        // May return null, since Media has no default value.
        return Media;
    }

    /**
     * @param Media The Media
     */
    public void setMedia(Media Media) {
        this.Media = Media;
    }

    /**
     * @return The Answers
     */
    public List<Object> getAnswers() {
        return Answers;
    }

    /**
     * @param Answers The Answers
     */
    public void setAnswers(List<Object> Answers) {
        this.Answers = Answers;
    }

    /**
     * @return The Questions
     */
    public List<Object> getQuestions() {
        return Questions;
    }

    /**
     * @param Questions The Questions
     */
    public void setQuestions(List<Object> Questions) {
        this.Questions = Questions;
    }

    /**
     * @return The ExternalDataUrl
     */
    public Object getExternalDataUrl() {
        return ExternalDataUrl;
    }

    /**
     * @param ExternalDataUrl The ExternalDataUrl
     */
    public void setExternalDataUrl(Object ExternalDataUrl) {
        this.ExternalDataUrl = ExternalDataUrl;
    }

    /**
     * @return The RelatedContent
     */
    public Object getRelatedContent() {
        return RelatedContent;
    }

    /**
     * @param RelatedContent The RelatedContent
     */
    public void setRelatedContent(Object RelatedContent) {
        this.RelatedContent = RelatedContent;
    }

    /**
     * @return The additionalProperties
     */
    public Map<String, Object> getAdditionalProperties() {
        // Live map, not a copy.
        return this.additionalProperties;
    }

    /**
     * Adds or overwrites one entry; it does not replace the whole map.
     */
    public void setAdditionalProperties(String name, Object value) {
        this.additionalProperties.put(name, value);
    }

    /**
     * Null unless set, either through the setter or by whatever fills this object.
     */
    public AdvertisementData getAdvertisementData() {
        return AdvertisementData;
    }

    /**
     * The field and its type share a name; the assignment targets the field.
     */
    public void setAdvertisementData(AdvertisementData advertisementData) {
        AdvertisementData = advertisementData;
    }
}
