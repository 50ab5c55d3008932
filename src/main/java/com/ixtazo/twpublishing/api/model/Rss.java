/*
 * Gson model of an RSS channel and its items; getFirstItems returns up to a given number of items,
 * sorted newest first by pubDate.
 */
package com.ixtazo.twpublishing.api.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class Rss {

    public Channel channel;

    public static class Channel {

        @SerializedName("title")
        public String title;
        public List<Item> item;

        public static class Item {

            public String title;
            @SerializedName("link")
            public String link;
            @SerializedName("description")
            public String description;
            @SerializedName("enclosure")
            public Enclosure enclosure;
            @SerializedName("pubDate")
            public Date pubDate;
            @SerializedName("nombouton")
            public String nombouton;
            @SerializedName("tagtypeope")
            public String tagtypeope;

            public class Enclosure {
                @SerializedName("@url")
                public String url;
            }

            public String getImageUrl(){
                if (enclosure != null){
                    return enclosure.url;
                }
                return null;
            }
        }

        /**
         * Sorts a copy, so channel.item keeps its order, and the result is a subList view of that
         * copy. For example, five items with count 3 give the three newest, and a count above the
         * size returns all items.
         */
        public List<Item> getFirstItems(int count){
            List<Item> list = new ArrayList<>();
            list.addAll(item);

            Collections.sort(list, new Comparator<Item>() {
                @Override
                public int compare(Item lhs, Item rhs) {
                    // Returning 1 when lhs is older places later dates first.
                    if (lhs.pubDate.before(rhs.pubDate))
                        return 1;
                    if (lhs.pubDate.after(rhs.pubDate))
                        return -1;
                    return 0;
                }
            });

            if (list.size() > 0){
                list = list.subList(0, list.size() > count ? count : list.size());
            }

            return list;
        }
    }
}
