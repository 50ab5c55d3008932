package com.ixtazo.twpublishing.api.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * This models is used to parse the json data contained in the supplement json file
 */
public class TWJsonSupplements {

    @SerializedName("supplements")
    private List<TWJsonSupplement> supplements = new ArrayList<TWJsonSupplement>();

    public List<TWJsonSupplement> getSupplements() {
        return supplements;
    }

    public void setSupplements(List<TWJsonSupplement> supplements) {
        this.supplements = supplements;
    }
}
