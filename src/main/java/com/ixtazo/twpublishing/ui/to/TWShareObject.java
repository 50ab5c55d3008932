/*
 * Holds the title and url of one shared article as plain strings, with no checks; both stay null
 * until set.
 */
package com.ixtazo.twpublishing.ui.to;

/**
 * An article to share, as the HTML reader sends it: its title and its url.
 */
public class TWShareObject {

    private String mTitle;
    private String mUrl;

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public String getUrl() {
        return mUrl;
    }

    public void setUrl(String url) {
        mUrl = url;
    }
}
