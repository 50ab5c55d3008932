/*
 * Plain holder for one advertisement row, with one field per column of the ADVERTISE table that
 * AdvertiseDao creates. AdvertiseDao builds instances through the full constructor when reading a
 * cursor, refills existing ones through the setters, and reads the getters when binding an insert
 * or update. Every field except the id is an object type, so null stands for a NULL column.
 */
package com.ixtazo.twpublishing.dao;

/**
 * <p>DB Entity class for Advertising table.</p>
 */
public class Advertise {

    /**
     * Primary key; primitive, so it is never null and is 0 after the no-argument constructor until
     * it is set or filled in from the row id after an insert.
     */
    private long AdvertiseID;
    /**
     * Integer rather than int so an absent duration survives a database round trip as null instead
     * of becoming 0.
     */
    private Integer Duration;
    /**
     * Each String field may be null; the DAO then leaves its statement parameter unbound, which
     * stores NULL.
     */
    private String UrlPortrait;
    private String UrlLandscape;
    private String Type;
    private String Url;
    private String BodyXhtml;
    private String BodyXhtmlPortrait;
    private String TrackerUrl;
    private String TrackingUrl;
    private String CampaignName;
    private String BackgroundColor;
    private String UrlPortraitClickThrough;

    public Advertise() {
    }

    public Advertise(long AdvertiseID) {
        this.AdvertiseID = AdvertiseID;
    }

    /**
     * Parameters follow the table's column order, which AdvertiseDao.readEntity relies on when it
     * passes cursor columns 0 to 12 positionally; twelve arguments are Strings, so swapping two
     * would still compile and silently store values in the wrong fields.
     */
    public Advertise(long AdvertiseID, Integer duration, String urlPortrait, String urlLandscape, String type, String url, String bodyXhtml, String bodyXhtmlPortrait, String trackerUrl, String trackingUrl, String campaignName, String backgroundColor, String urlPortraitClickThrough) {
        this.AdvertiseID = AdvertiseID;
        Duration = duration;
        UrlPortrait = urlPortrait;
        UrlLandscape = urlLandscape;
        Type = type;
        Url = url;
        BodyXhtml = bodyXhtml;
        BodyXhtmlPortrait = bodyXhtmlPortrait;
        TrackerUrl = trackerUrl;
        TrackingUrl = trackingUrl;
        CampaignName = campaignName;
        BackgroundColor = backgroundColor;
        UrlPortraitClickThrough = urlPortraitClickThrough;
    }

    public long getAdvertiseID() {
        return AdvertiseID;
    }

    public void setAdvertiseID(long AdvertiseID) {
        this.AdvertiseID = AdvertiseID;
    }

    public Integer getDuration() {
        return Duration;
    }

    public void setDuration(Integer duration) {
        this.Duration = duration;
    }

    public String getUrlPortrait() {
        return UrlPortrait;
    }

    public void setUrlPortrait(String UrlPortrait) {
        this.UrlPortrait = UrlPortrait;
    }

    public String getUrlLandscape() {
        return UrlLandscape;
    }

    public void setUrlLandscape(String UrlLandscape) {
        this.UrlLandscape = UrlLandscape;
    }

    public String getType() {
        return Type;
    }

    public void setType(String type) {
        this.Type = type;
    }

    public String getUrl() {
        return Url;
    }

    public void setUrl(String url) {
        this.Url = url;
    }

    public String getBodyXhtml() {
        return BodyXhtml;
    }

    public void setBodyXhtml(String BodyXhtml) {
        this.BodyXhtml = BodyXhtml;
    }

    public String getBodyXhtmlPortrait() {
        return BodyXhtmlPortrait;
    }

    public void setBodyXhtmlPortrait(String BodyXhtmlPortrait) {
        this.BodyXhtmlPortrait = BodyXhtmlPortrait;
    }

    public String getTrackerUrl() {
        return TrackerUrl;
    }

    public void setTrackerUrl(String TrackerUrl) {
        this.TrackerUrl = TrackerUrl;
    }

    public String getTrackingUrl() {
        return TrackingUrl;
    }

    public void setTrackingUrl(String TrackingUrl) {
        this.TrackingUrl = TrackingUrl;
    }

    public String getCampaignName() {
        return CampaignName;
    }

    public void setCampaignName(String CampaignName) {
        this.CampaignName = CampaignName;
    }

    public String getBackgroundColor() {
        return BackgroundColor;
    }

    public void setBackgroundColor(String BackgroundColor) {
        this.BackgroundColor = BackgroundColor;
    }

    public String getUrlPortraitClickThrough() {
        return UrlPortraitClickThrough;
    }

    public void setUrlPortraitClickThrough(String UrlPortraitClickThrough) {
        this.UrlPortraitClickThrough = UrlPortraitClickThrough;
    }

}
