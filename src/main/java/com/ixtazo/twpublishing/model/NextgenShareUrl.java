/*
 * Builds share URLs from one template held in Description, which create reads from JSON and store
 * and restore keep in private SharedPreferences. getUrl fills numbered placeholders in the
 * template itself. getUrlForEmail first swaps the template for the decoded value of its url=
 * parameter and fills that instead.
 */
package com.ixtazo.twpublishing.model;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.regex.Pattern;

public class NextgenShareUrl {
	public static String KEY_TEMPLATES = "com.ixtazo.twipepublishing.model.NEXTGEN_SHARE_KEY";
    public static String NAME_TEMLPATES = "com.ixtazo.twipepublishing.model.NextgenShareUrl";
	
	public String Description;
	
	public String getUrl(String publicationID, String publicationNumberLabel, String contentId, String imageId, String title, String excerpt, String pageUrl) {
		// A missing template makes both builders return null rather than an empty string.
		if(Description==null) {
			return null;
		}
		
		String template = "" + Description;
		// Placeholders {0} to {3} take raw values and {4} to {6} are form-encoded in UTF-8. For
		// example, template "p={0}&t={4}" with id "12" and title "a b" gives "p=12&t=a+b". Any
		// exception, such as from a null argument, stops the filling but still returns the partly
		// filled template.
		try {
			template = template.replaceAll(Pattern.quote("{0}"), publicationID);
			template = template.replaceAll(Pattern.quote("{1}"), publicationNumberLabel);
			template = template.replaceAll(Pattern.quote("{2}"), contentId);
			template = template.replaceAll(Pattern.quote("{3}"), imageId);
            template = template.replaceAll(Pattern.quote("{4}"), URLEncoder.encode(title, "UTF-8"));
            template = template.replaceAll(Pattern.quote("{5}"), URLEncoder.encode(excerpt, "UTF-8"));
            template = template.replaceAll(Pattern.quote("{6}"), URLEncoder.encode(pageUrl, "UTF-8"));
        } catch (Exception e) {
			e.printStackTrace();
		}
		
		return template;
	}

    public String getUrlForEmail(String publicationID, String publicationNumberLabel, String contentId, String imageId, String title, String excerpt, String pageUrl) {
        if(Description==null) {
            return null;
        }

        String template = "" + Description;

        // If no part contains url=, the whole Description stays the template. A part ending in
        // url= has no index 1, so it throws, is caught, and the search goes on. For example,
        // "x=1&url=a%3D{0}" decodes to "a={0}".
        String[] indivParams = template.split("&");
        for (String str:indivParams){
            if(str.contains("url=")){
                try{
                    template = URLDecoder.decode(str.split("url=")[1], "UTF-8");
                    break;
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        }

        try {
            template = template.replaceAll(Pattern.quote("{0}"), publicationID);
            template = template.replaceAll(Pattern.quote("{1}"), publicationNumberLabel);
            template = template.replaceAll(Pattern.quote("{2}"), contentId);
            template = template.replaceAll(Pattern.quote("{3}"), imageId);
            // {4} and {5} are removed only as this exact sequence; this method never fills them.
            template = template.replaceAll(Pattern.quote("&description={4}&title={5}"), "");
            template = template.replaceAll(Pattern.quote("{6}"), URLEncoder.encode(pageUrl, "UTF-8"));
        } catch (Exception e) {
            e.printStackTrace();
        }

        return template;
    }
	
	public static NextgenShareUrl create(String json) {
		return new Gson().fromJson(json, NextgenShareUrl.class);		
	}
    public void store(Context context) {
    	SharedPreferences preferences = context.getSharedPreferences(NAME_TEMLPATES, 0);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(KEY_TEMPLATES, this.toString());
        editor.commit();
    }
    
    /**
     * Returns null when nothing was stored.
     */
    public static NextgenShareUrl restore(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(NAME_TEMLPATES, 0);
        NextgenShareUrl url = new Gson().fromJson(
        	preferences.getString(KEY_TEMPLATES, null), NextgenShareUrl.class);
        
        return url; 
    }
    
    @Override
    public String toString() {
    	return new Gson().toJson(this);
    }

}
