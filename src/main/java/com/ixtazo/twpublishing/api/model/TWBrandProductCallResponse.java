/*
 * Top-level Gson model of a brand/product response: a list of categories, null when the key is
 * absent.
 */
package com.ixtazo.twpublishing.api.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class TWBrandProductCallResponse {

    @SerializedName("categories")
    public ArrayList<TWBrandProductCategory> categories;
}
