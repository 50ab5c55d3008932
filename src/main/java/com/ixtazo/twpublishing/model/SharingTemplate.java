/*
 * Turns a stored JSON text template into a share message for one article. getReturnMessage
 * replaces each [!name!] marker with the matching ShareAlert article field and parses the result
 * into the nested ReturnMessage class, keeping the latest result in mReturnMessage. store and
 * restore keep the whole template, including that latest result, as JSON in private
 * SharedPreferences.
 */
package com.ixtazo.twpublishing.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.Html;

import com.google.gson.Gson;

import org.apache.commons.lang.StringEscapeUtils;

public class SharingTemplate {

    /**
     * Markers are matched literally and none contains another. A value that itself holds a later
     * marker, such as a title containing [!url!], has that marker replaced as well.
     */
    public static String FIELD_ARTICLE_TITLE = "[!title!]";
    public static String FIELD_INTRODUCTION = "[!introduction!]";
    public static String FIELD_CONTENT_ID = "[!contentId!]";
    public static String FIELD_EXTERNAL_CONTENT_REFERENCE = "[!externalContentReference!]";
    public static String FIELD_URL = "[!url!]";
    public static String FIELD_IMAGE_ID = "[!imageId!]";
    public static String FIELD_IMAGE_FILENAME = "[!imageFilename!]";
    public static String FIELD_PAGE_THUMB = "[!pageThumb!]";
    public static String FIELD_PAGE_NUMBER = "[!pageNumber!]";
    public static String FIELD_PUBLICATION_DATE = "[!publicationDate!]";
    public static String FIELD_PUBLICATION_DATE_RAW = "[!publicationDateRaw!]";
    public static String KEY_TEMPLATES = "com.ixtazo.twipepublishing.model.SHARING_TEMPLATES_KEY";
    public static String NAME_TEMLPATES = "com.ixtazo.twipepublishing.model.SHARING_TEMPLATE";

    public static class ReturnMessage{
        public String description;
        public String title;
        public String url;
        public String image;
        public String site_name;
    }

    /**
     * Raw template text that getReturnMessage fills and parses. It has to be a JSON object
     * matching the nested ReturnMessage fields.
     */
    public String ReturnMessage;

    public String ReturnCode;

    public String SessionInfo;

    /**
     * Latest filled message. Because it is a non-transient field, Gson includes it when toString
     * or store serializes this template.
     */
    private ReturnMessage mReturnMessage;

    /**
     * Fills a copy of ReturnMessage, which keeps its placeholders for the next article. A null
     * ReturnMessage, share or shareArticle throws.
     */
    public ReturnMessage getReturnMessage(ShareAlert share){

        // Title and introduction are turned from HTML into plain text and escaped for the JSON
        // string they go into; the other fields go in as they are.
        String ReturnMessage = this.ReturnMessage.replace(FIELD_ARTICLE_TITLE,
                share.shareArticle.title!=null?StringEscapeUtils.escapeJava(Html.fromHtml(share.shareArticle.title)+""):""
        );

        ReturnMessage = ReturnMessage.replace(FIELD_INTRODUCTION,
                share.shareArticle.introduction!=null?StringEscapeUtils.escapeJava(Html.fromHtml(share.shareArticle.introduction)+""):""
        );

        // Null fields become empty strings. A double quote or backslash in these unescaped values
        // changes the JSON text that Gson then parses.
        ReturnMessage = ReturnMessage.replace(FIELD_CONTENT_ID,
                share.shareArticle.contentId!=null?(share.shareArticle.contentId+""):""
        );

        ReturnMessage = ReturnMessage.replace(FIELD_EXTERNAL_CONTENT_REFERENCE,
                share.shareArticle.externalContentReference!=null?(share.shareArticle.externalContentReference+""):""
        );

        ReturnMessage = ReturnMessage.replace(FIELD_URL,
                share.shareArticle.url!=null?(share.shareArticle.url+""):""
        );

        ReturnMessage = ReturnMessage.replace(FIELD_IMAGE_ID,
                share.shareArticle.imageId!=null?(share.shareArticle.imageId+""):""
        );

        ReturnMessage = ReturnMessage.replace(FIELD_IMAGE_FILENAME,
                share.shareArticle.imageFilename!=null?(share.shareArticle.imageFilename+""):""
        );

        ReturnMessage = ReturnMessage.replace(FIELD_PAGE_THUMB,
                share.shareArticle.pageThumb!=null?(share.shareArticle.pageThumb+""):""
        );

        ReturnMessage = ReturnMessage.replace(FIELD_PAGE_NUMBER,
                share.shareArticle.pageNumber!=null?(share.shareArticle.pageNumber+""):""
        );

        ReturnMessage = ReturnMessage.replace(FIELD_PUBLICATION_DATE,
                share.shareArticle.publicationDate!=null?(share.shareArticle.publicationDate+""):""
        );

        ReturnMessage = ReturnMessage.replace(FIELD_PUBLICATION_DATE_RAW,
                share.shareArticle.publicationDateRaw!=null?(share.shareArticle.publicationDateRaw+""):""
        );


        // ReturnMessage.class names the nested class, not the local string. Gson maps the keys
        // description, title, url, image and site_name by field name and skips unknown keys.
        mReturnMessage = new Gson().fromJson(ReturnMessage, ReturnMessage.class);

        return mReturnMessage;
    }

    public void store(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(NAME_TEMLPATES, 0);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(KEY_TEMPLATES, this.toString());
        editor.commit();
    }

    /**
     * Instance method that ignores this object: the parsed template, or null if none was stored,
     * is available only through the return value.
     */
    public SharingTemplate restore(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(NAME_TEMLPATES, 0);
        SharingTemplate url = new Gson().fromJson(
                preferences.getString(KEY_TEMPLATES, null), SharingTemplate.class);

        return url;
    }

    @Override
    public String toString() {
        return new Gson().toJson(this);
    }

}
