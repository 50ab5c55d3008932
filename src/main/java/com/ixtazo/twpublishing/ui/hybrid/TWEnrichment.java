/*
 * Pairs a publication page ID with that page's TWEnrichmentObjects in a plain holder. It has
 * getters and setters and no checks of its own.
 */
package com.ixtazo.twpublishing.ui.hybrid;

/**
 * Bean wrapping the enrichment data
 */

public class TWEnrichment {
    private TWEnrichmentObjects enrichments;
    private int pubPageId;

    public TWEnrichmentObjects getEnrichments() {
        return enrichments;
    }

    public void setEnrichments(TWEnrichmentObjects enrichments) {
        this.enrichments = enrichments;
    }

    public int getPubPageId() {
        return pubPageId;
    }

    public void setPubPageId(int pubPageId) {
        this.pubPageId = pubPageId;
    }
}
