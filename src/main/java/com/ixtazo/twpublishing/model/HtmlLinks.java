/*
 * Gson model for a JSON object whose "sendLinksToClient" array becomes htmlLinks, each entry
 * carrying a display name, page id, template name and two integer lists.
 */
package com.ixtazo.twpublishing.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class HtmlLinks {

    @SerializedName("sendLinksToClient")
    public ArrayList<HtmlLink> htmlLinks;

    public class HtmlLink {
        public String displayName;
        public int publicationPageId;
        public ArrayList<Integer> bgColor;
        public ArrayList<Integer> textColor;
        public String tplName;
    }
}
