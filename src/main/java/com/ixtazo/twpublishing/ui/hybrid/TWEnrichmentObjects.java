/*
 * Holds the enrichment list for one publication page, together with the page ID and a tablet flag.
 * Values are stored and returned as given, so the list stays null until it is set.
 */
package com.ixtazo.twpublishing.ui.hybrid;

import java.util.ArrayList;

/**
 * Bean containing a list of enrichments for a publication page
 */

public class TWEnrichmentObjects {
    private ArrayList<TWEnrichmentObject> enrichments;
    private int pubPageId;
    private boolean isTablet;

    public ArrayList<TWEnrichmentObject> getEnrichments() {
        return enrichments;
    }

    public void setEnrichments(ArrayList<TWEnrichmentObject> enrichments) {
        this.enrichments = enrichments;
    }

    public int getPubPageId() {
        return pubPageId;
    }

    public void setPubPageId(int pubPageId) {
        this.pubPageId = pubPageId;
    }

    public boolean isTablet() {
        return isTablet;
    }

    public void setTablet(boolean tablet) {
        isTablet = tablet;
    }
}
