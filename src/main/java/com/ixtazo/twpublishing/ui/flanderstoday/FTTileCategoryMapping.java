/*
 * Immutable pair of a tile's display name and its category identifier, both fixed at construction.
 */
package com.ixtazo.twpublishing.ui.flanderstoday;

/**
 * One live-news category: the name a tile shows and the identifier the reader and the tile images
 * use for it.
 */
public class FTTileCategoryMapping {

    private final String mDisplayName;
    private final String mIdentifier;

    public FTTileCategoryMapping(String displayName, String identifier) {
        mDisplayName = displayName;
        mIdentifier = identifier;
    }

    public String getDisplayName() {
        return mDisplayName;
    }

    public String getIdentifier() {
        return mIdentifier;
    }
}
