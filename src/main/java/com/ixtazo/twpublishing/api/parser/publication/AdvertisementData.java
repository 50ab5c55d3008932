/*
 * Holds an advertisement's click-through and tracker URL strings as a plain mutable value object.
 */
package com.ixtazo.twpublishing.api.parser.publication;

public class AdvertisementData {

    private String ClickThroughUrl;
    private String TrackerUrl;

    /**
     * Stores both arguments exactly as given, with no checks, so null or malformed URLs pass
     * straight through.
     */
    public AdvertisementData(String clickThroughUrl, String trackerUrl) {
        ClickThroughUrl = clickThroughUrl;
        TrackerUrl = trackerUrl;
    }

    public String getClickThroughUrl() {
        return ClickThroughUrl;
    }


    public void setClickThroughUrl(String clickThroughUrl) {
        ClickThroughUrl = clickThroughUrl;
    }


    public String getTrackerUrl() {
        return TrackerUrl;
    }


    public void setTrackerUrl(String trackerUrl) {
        TrackerUrl = trackerUrl;
    }
}
