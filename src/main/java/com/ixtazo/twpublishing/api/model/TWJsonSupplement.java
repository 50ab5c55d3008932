/*
 * Holds one supplement's title, opened and downloaded flags and cover path, filled only through
 * setters and written to JSON by Gson under the names in the SerializedName annotations.
 */
package com.ixtazo.twpublishing.api.model;

import com.google.gson.annotations.SerializedName;

/**
 * One supplement as the nextgen reader's supplement list shows it.
 */
public class TWJsonSupplement {

    @SerializedName("title")
    private String title;

    @SerializedName("opened")
    private boolean opened;

    /**
     * A Boolean rather than a boolean, so it stays null until set, unlike opened, which starts as
     * false.
     */
    @SerializedName("downloaded")
    private Boolean downloaded;

    @SerializedName("coverPath")
    private String coverPath;

    public void setTitle(String title) {
        this.title = title;
    }

    public void setOpened(boolean opened) {
        this.opened = opened;
    }

    public void setDownloaded(Boolean downloaded) {
        this.downloaded = downloaded;
    }

    public void setCoverPath(String coverPath) {
        this.coverPath = coverPath;
    }
}
