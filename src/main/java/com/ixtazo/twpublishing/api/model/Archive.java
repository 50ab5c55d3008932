/*
 * Plain Gson model of an archive entry, where the JSON key "texte" fills text.
 */
package com.ixtazo.twpublishing.api.model;

import com.google.gson.annotations.SerializedName;

public class Archive {

    public String image;
    public String destination;
    public String url;
    @SerializedName("texte")
    public String text;

    public Archive() {
    }
}
