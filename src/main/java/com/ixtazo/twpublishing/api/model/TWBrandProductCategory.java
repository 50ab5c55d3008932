/*
 * Gson model of one category: its name, its label and the brands it groups.
 */
package com.ixtazo.twpublishing.api.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class TWBrandProductCategory {

    @SerializedName("name")
    public String name;
    @SerializedName("label")
    public String label;
    @SerializedName("brands")
    public ArrayList<TWBrandProductBrand> brands;
}
