/*
 * A plain holder for Gson: the tag is fixed at construction, while debug stays false and
 * debugStreamURL null unless their setters run.
 */
package com.ixtazo.lib.ersdk;

/**
 * The argument of MinolixER.initialize(..): serialised with Gson, so the field names are what the
 * JavaScript SDK reads.
 */
public class ErTag {
    private String erTag;
    private boolean debug;
    private String debugStreamURL;

    public ErTag(String erTag) {
        this.erTag = erTag;
    }

    public void setDebug(boolean debug) {
        this.debug = debug;
    }

    public void setDebugStreamURL(String debugStreamURL) {
        this.debugStreamURL = debugStreamURL;
    }
}
