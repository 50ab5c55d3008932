/*
 * Gson list of latest news items whose natural order is newest first by their lastUpdate time.
 */
package com.ixtazo.twpublishing.api.model;

import com.google.gson.annotations.SerializedName;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class LatestNewsArray extends ArrayList<LatestNewsArray.LatestNews>{

    public static class LatestNews implements Comparable<LatestNews>{

        public String url;
        public String title;
        public String tag;
        public String photo;
        @SerializedName("lastUpdate")
        public String date;

        public LatestNews() {

        }

        public Date getDate(){
            try{
                // The XXX pattern accepts ISO offsets such as +02:00 or Z. A null or unparseable
                // date is logged and replaced by the current time, so such items sort as if just
                // updated.
                SimpleDateFormat in = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssXXX");
                return in.parse(date);
            }
            catch (Exception e){
                e.printStackTrace();
            }
            return new Date();
        }

        @Override
        public int compareTo(LatestNews another) {
            // The comparison is reversed (another against this), so later dates sort first.
            return another.getDate().compareTo(getDate());
        }
    }

}
