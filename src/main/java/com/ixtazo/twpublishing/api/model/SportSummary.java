/*
 * Gson model of a sport summary: "une" fills the image URL, and "sommaire" holds bullets read from
 * "titre" and "categorie".
 */
package com.ixtazo.twpublishing.api.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class SportSummary {

    @SerializedName("une")
    public String imageUrl;

    @SerializedName("sommaire")
    public ArrayList<Bullet> bullets;

    public SportSummary() {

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
