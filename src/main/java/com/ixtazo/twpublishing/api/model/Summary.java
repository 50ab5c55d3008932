/*
 * Gson model of a summary with the same une and sommaire layout as SportSummary, plus a url and a
 * date that Gson reads directly into a Date.
 */
package com.ixtazo.twpublishing.api.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Date;

public class Summary {

    public String url;

    public Date date;

    @SerializedName("une")
    public String imageUrl;

    @SerializedName("sommaire")
    public ArrayList<Bullet> bullets;

    public Summary() {

    }

    public static class Bullet {

        @SerializedName("titre")
        public String title;

        @SerializedName("categorie")
        public String category;

        public Bullet() {

        }
    }
}
