/*
 * Advertisement model built from an org.json object. The constructor copies six fields and derives
 * two image file names from the id; the remaining members are plain accessors.
 */
package com.ixtazo.twpublishing.api.model;

import org.json.JSONException;
import org.json.JSONObject;

public class TWAdvertise {
	private String tracker;
	private String trackingUrl;
	private int advertiseId;
	private String url;
	private int page;
	private String bodyXhtml;
	private String imageFileName;

    private String imagePortraitFilename;

	public TWAdvertise(JSONObject advertiseObject) {
		// getString and getInt throw on a missing key or a wrong type. The catch ends the copying
		// at the first failure, so later fields keep their defaults (null or 0). The image names
		// are set only when all six keys are present.
		try {
			this.tracker = advertiseObject.getString("tracker");
			this.trackingUrl = advertiseObject.getString("trackingUrl");
			this.advertiseId = advertiseObject.getInt("id");
			this.url = advertiseObject.getString("url");
			this.page = advertiseObject.getInt("page");
			this.bodyXhtml = advertiseObject.getString("bodyXhtml");
			// For id 42 these become "interstitial_42.png" and "interstitial_p_42.png".
			this.imageFileName = "interstitial_" + advertiseId + ".png";
            this.imagePortraitFilename = "interstitial_p_"+advertiseId+".png";
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	public String getTracker() {
		return tracker;
	}
	public void setTracker(String tracker) {
		this.tracker = tracker;
	}
	public String getTrackingUrl() {
		return trackingUrl;
	}
	public void setTrackingUrl(String trackingUrl) {
		this.trackingUrl = trackingUrl;
	}
	public String getUrl() {
		return url;
	}
	public void setUrl(String url) {
		this.url = url;
	}
	public String getImageFileName() {
		return imageFileName;
	}
	public void setImageFileName(String imageFileName) {
		this.imageFileName = imageFileName;
	}

    public String getImagePortraitFilename() {
        return imagePortraitFilename;
    }

    public void setImagePortraitFilename(String imagePortraitFilename) {
        this.imagePortraitFilename = imagePortraitFilename;
    }

    public String getBodyXhtml() {
		return bodyXhtml;
	}
	public void setBodyXhtml(String bodyXhtml) {
		this.bodyXhtml = bodyXhtml;
	}
	public int getPage() {
		return page;
	}
	public void setPage(int page) {
		this.page = page;
	}
	public int getAdvertiseId() {
		return advertiseId;
	}
	/**
	 * Changing the id afterwards does not recompute the two image file names.
	 */
	public void setAdvertiseId(int advertiseId) {
		this.advertiseId = advertiseId;
	}
}
