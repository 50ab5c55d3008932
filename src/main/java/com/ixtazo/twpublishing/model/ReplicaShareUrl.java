/*
 * Uses the same template scheme as NextgenShareUrl but its own preference file and key. getUrl
 * fills placeholders in Description, and getUrlForEmail first replaces Description with its
 * decoded url= parameter. Unlike the Nextgen builders, pageUrl goes in unencoded, and {7} receives
 * the current time.
 */
package com.ixtazo.twpublishing.model;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.regex.Pattern;

public class ReplicaShareUrl {
	public static String KEY_TEMPLATES = "com.ixtazo.twipepublishing.model.REPLICA_SHARE_KEY";
    public static String NAME_TEMLPATES = "com.ixtazo.twipepublishing.model.ReplicaShareUrl";
	
	public String Description;
	
	public String getUrl(String publicationID, String publicationNumberLabel, String contentId, String imageId, String title, String excerpt, String pageUrl) {
		// A null template makes both builders return null.
		if(Description==null) {
			return null;
		}
		
		String template = "" + Description;
		// Only {4} and {5} are form-encoded. replaceAll reads $ and \ in a replacement as special,
		// so a raw value containing them throws or is altered. Such an exception leaves later
		// placeholders unfilled.
		try {
			template = template.replaceAll(Pattern.quote("{0}"), publicationID);
			template = template.replaceAll(Pattern.quote("{1}"), publicationNumberLabel);
			template = template.replaceAll(Pattern.quote("{2}"), contentId);
			template = template.replaceAll(Pattern.quote("{3}"), imageId);
            template = template.replaceAll(Pattern.quote("{4}"), URLEncoder.encode(title, "UTF-8"));
            template = template.replaceAll(Pattern.quote("{5}"), URLEncoder.encode(excerpt, "UTF-8"));
            template = template.replaceAll(Pattern.quote("{6}"), pageUrl);
            // {7} becomes System.currentTimeMillis() as decimal text, so two calls a millisecond
            // or more apart give different URLs.
            template = template.replaceAll(Pattern.quote("{7}"), System.currentTimeMillis()+"");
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

        // Takes the text after url= in the first &-separated part containing it and URL-decodes it
        // as the template. With no such part, Description is used as it is. A part ending in url=
        // is skipped after its exception.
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
            // Removes only this literal run; {4} and {5} found elsewhere stay unfilled.
            template = template.replaceAll(Pattern.quote("&description={4}&title={5}"), "");
            template = template.replaceAll(Pattern.quote("{6}"), pageUrl);
            template = template.replaceAll(Pattern.quote("{7}"), System.currentTimeMillis()+"");
        } catch (Exception e) {
            e.printStackTrace();
        }

        return template;
    }
	
	public static ReplicaShareUrl create(String json) {
		return new Gson().fromJson(json, ReplicaShareUrl.class);		
	}
    public void store(Context context) {
    	SharedPreferences preferences = context.getSharedPreferences(NAME_TEMLPATES, 0);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(KEY_TEMPLATES, this.toString());
        editor.commit();
    }
    
    /**
     * Returns null if store has never run.
     */
    public static ReplicaShareUrl restore(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(NAME_TEMLPATES, 0);
        ReplicaShareUrl url = new Gson().fromJson(
        	preferences.getString(KEY_TEMPLATES, null), ReplicaShareUrl.class);
        
        return url; 
    }
    
    @Override
    public String toString() {
    	return new Gson().toJson(this);
    }

}
