/*
 * Gson model listing sport content packages, each with a date string that is parsed only on
 * request.
 */
package com.ixtazo.twpublishing.api.model;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class SportPublicationArray {

    public ArrayList<SportPublication> contentPackages;

    public SportPublicationArray() {
    }

    public static class SportPublication{

        public String url;
        public String name;
        public String thumbnailUrl;
        public String publicationDate;

        public SportPublication() {
        }

        public Date getPublicationDate(){

            Date parsed = new Date();
            try {
                SimpleDateFormat datef = new SimpleDateFormat("yyyy-MM-dd");
                // Drops the first two and last three characters and parses the rest as yyyy-MM-dd.
                // For example, a 15-character string leaves ten characters to parse. A null value,
                // one of four characters or fewer, or a parse failure falls back to the current
                // time.
                parsed = publicationDate != null && publicationDate.length() > 4 ? datef.parse(publicationDate.substring(2,publicationDate.length()-3)) : new Date();
            } catch (Exception e) {
            }

            return parsed;
        }
    }

}
