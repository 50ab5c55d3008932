/*
 * Channel product model holding price, reference, channel id and duration as strings. Gson can
 * fill it through the SerializedName keys, or the constructor can copy the same keys from an
 * org.json object.
 */
package com.ixtazo.twpublishing.api.model;

import com.google.gson.annotations.SerializedName;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * No equals or hashCode is defined, so two instances with identical values count as distinct in
 * hash-based sets.
 */
public class TWChannelProduct{
    @SerializedName("ChannelProductPrice")
    private String ChannelProductPrice;

    @SerializedName("ChannelProductReference")
    private String ChannelProductReference;

    @SerializedName("ChannelId")
    private String ChannelId;

    @SerializedName("ChannelProductDuration")
    private String ChannelProductDuration;

    public TWChannelProduct(JSONObject channelProductObject) {
        // Keys are read in order: price, reference, channel id, duration. The first missing key
        // ends the copying, and the remaining fields stay null.
        try {
            this.ChannelProductPrice = channelProductObject.getString("ChannelProductPrice");
            this.ChannelProductReference = channelProductObject.getString("ChannelProductReference");
            this.ChannelId = channelProductObject.getString("ChannelId");
            this.ChannelProductDuration = channelProductObject.getString("ChannelProductDuration");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public String getChannelProductReference() {
        return ChannelProductReference;
    }

    public void setChannelProductReference(String channelProductReference) {
        ChannelProductReference = channelProductReference;
    }

    public String getChannelProductPrice() {
        return ChannelProductPrice;
    }

    public void setChannelProductPrice(String channelProductPrice) {
        ChannelProductPrice = channelProductPrice;
    }

    public String getChannelId() {
        return ChannelId;
    }

    public void setChannelId(String channelId) {
        ChannelId = channelId;
    }

    public String getChannelProductDuration() {
        return ChannelProductDuration;
    }

    public void setChannelProductDuration(String channelProductDuration) {
        this.ChannelProductDuration = channelProductDuration;
    }
}
