/*
 * Holds a region's display name together with its download token; formatName can trim a short
 * prefix off the name in place.
 */
package com.ixtazo.twpublishing.api.model;

/**
 * Model representing a regional option with its download token.
 */

public class TWRegio {
    private String name;
    private String downloadToken;

    public TWRegio(String name, String downloadToken) {
        this.name = name;
        this.downloadToken = downloadToken;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Drops everything up to and including the first underscore when that underscore sits at index
     * 0 to 3, so "NL_North" becomes "North" while "Region_X" is unchanged. A name with no
     * underscore gives index -1, and substring(0) leaves it whole.
     */
    public void formatName() {
        if (name != null) {
            if (name.indexOf("_") < 4) {
                name = name.substring(name.indexOf("_") + 1);
            }
        }
    }

    public String getDownloadToken() {
        return downloadToken;
    }

    public void setDownloadToken(String downloadToken) {
        this.downloadToken = downloadToken;
    }
}
