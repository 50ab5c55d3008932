/*
 * Gson model for one brand: name, label, default download token, URL and brand prefix, each read
 * from the JSON key of the same spelling.
 */
package com.ixtazo.twpublishing.api.model;

import com.google.gson.annotations.SerializedName;

public class TWBrandProductBrand {

    @SerializedName("name")
    public String name;
    @SerializedName("label")
    public String label;
    @SerializedName("defaultdownloadtoken")
    public String defaultdownloadtoken;
    @SerializedName("url")
    public String url;
    @SerializedName("brandPrefix")
    public String brandPrefix;
}
