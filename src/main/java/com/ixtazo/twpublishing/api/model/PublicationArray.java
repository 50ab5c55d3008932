/*
 * Gson list of publications, where the JSON key "titre" maps to title and Gson reads date directly
 * into a Date.
 */
package com.ixtazo.twpublishing.api.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Date;

public class PublicationArray extends ArrayList<PublicationArray.Publication>{

    public static class Publication {

        @SerializedName("titre")
        public String title;
        public String image;
        public String url;
        public Date date;

        public Publication() {
        }
    }
}
