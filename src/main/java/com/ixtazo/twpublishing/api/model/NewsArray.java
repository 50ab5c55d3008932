/*
 * Gson model for a news feed whose "contents" array wraps each news record under "data". Content
 * gives null-safe access to tag, url and title, parses firstPublicationDate, and picks a small
 * thumbnail URL. Its natural order puts the newest items first.
 */
package com.ixtazo.twpublishing.api.model;

import com.google.gson.annotations.SerializedName;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class NewsArray {

    @SerializedName("contents")
    public ArrayList<Content> contentArray;

    public NewsArray() {
    }

    public static class News {

        @SerializedName("firstPublicationDate")
        public String date;
        public String title;
        public String url;
        @SerializedName("mainTag")
        public Tag tag;
        public ArrayList<Photo> photos;

        public News() {
        }

        public static class Tag {

            public String name;

            public Tag() {
            }
        }

        public static class Format {

            public String name;
            public String suffix;

            public Format() {
            }
        }

        public static class Photo{

            public String url;

            public ArrayList<Format> formats;

            public Photo() {
            }

            /**
             * Appends the suffix of the format whose name equals id to the photo's base url. For
             * example, base "img" with suffix "-small" gives "img-small". It returns an empty
             * string when formats is null or no name matches.
             */
            public String getFormatUrl(String id){
                if (formats == null){
                    return "";
                }

                for (Format format : formats){
                    if (id.equals(format.name)){
                        return this.url + format.suffix;
                    }
                }

                return "";
            }
        }

    }

    public static class Content implements Comparable<Content>{

        @SerializedName("data")
        public News news;

        public Content() {
        }

        public String getTag() {
            if (news != null && news.tag != null){
                return news.tag.name;
            }

            return null;
        }

        public String getUrl() {
            if (news != null && news.url != null){
                return news.url;
            }

            return null;
        }

        public String getTitle() {
            if (news != null && news.title != null){
                return news.title;
            }

            return null;
        }

        @Override
        public int compareTo(Content another) {
            // Compares the other item's date against this one, so sorting puts the newest first;
            // wrapping the time in a new Date does not change the result.
            return new Date(another.getDate().getTime()).compareTo(getDate());
        }

        public Date getDate(){
            try {
                // Expects a timestamp ending in a literal Z. A null news, null date or parse
                // failure falls back to the current time.
                SimpleDateFormat inFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
                return inFormat.parse(news.date);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return new Date();
        }

        public String getImage(){
            if (news != null && news.photos != null && news.photos.size() > 0){
                // Only the first photo is used. The result is an empty string when that photo
                // lacks a "thumbnail-small" format, and null when there are no photos.
                return news.photos.get(0).getFormatUrl("thumbnail-small");
            }

            return null;
        }

    }

}
