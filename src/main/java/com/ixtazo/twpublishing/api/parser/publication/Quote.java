/*
 * Holds one quotation: the quoted text as a String, the quotee and description as untyped objects,
 * an Integer position and a map for extra named values. Content keeps these in its Quotes list.
 */
package com.ixtazo.twpublishing.api.parser.publication;

import java.util.HashMap;
import java.util.Map;

public class Quote {

    /**
     * Typed Object, so callers must check the runtime type before casting; it holds whatever was
     * set, including null.
     */
    private Object Quotee;
    /**
     * This field shares the class's name; where the bare name Quote appears as an expression
     * inside this class, it refers to this field.
     */
    private String Quote;
    private Object QuoteDescription;
    /**
     * Boxed Integer, so it is null until set, and unboxing it to int before then throws
     * NullPointerException.
     */
    private Integer QuotePosition;
    private final Map<String, Object> additionalProperties = new HashMap<String, Object>();

    /**
     * 
     * @return
     *     The Quotee
     */
    public Object getQuotee() {
        return Quotee;
    }

    /**
     * 
     * @param Quotee
     *     The Quotee
     */
    public void setQuotee(Object Quotee) {
        this.Quotee = Quotee;
    }

    /**
     * 
     * @return
     *     The Quote
     */
    public String getQuote() {
        return Quote;
    }

    /**
     * 
     * @param Quote
     *     The Quote
     */
    public void setQuote(String Quote) {
        this.Quote = Quote;
    }

    /**
     * 
     * @return
     *     The QuoteDescription
     */
    public Object getQuoteDescription() {
        return QuoteDescription;
    }

    /**
     * 
     * @param QuoteDescription
     *     The QuoteDescription
     */
    public void setQuoteDescription(Object QuoteDescription) {
        this.QuoteDescription = QuoteDescription;
    }

    /**
     * 
     * @return
     *     The QuotePosition
     */
    public Integer getQuotePosition() {
        return QuotePosition;
    }

    /**
     * 
     * @param QuotePosition
     *     The QuotePosition
     */
    public void setQuotePosition(Integer QuotePosition) {
        this.QuotePosition = QuotePosition;
    }

    /**
     * 
     * @return
     *     The additionalProperties
     */
    public Map<String, Object> getAdditionalProperties() {
        // Returns the map itself, so entries that callers put through it are kept in this Quote.
        return this.additionalProperties;
    }

    public void setAdditionalProperties(String name, Object value) {
        this.additionalProperties.put(name, value);
    }

}
