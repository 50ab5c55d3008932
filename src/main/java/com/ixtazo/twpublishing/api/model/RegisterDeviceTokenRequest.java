package com.ixtazo.twpublishing.api.model;

import com.google.gson.annotations.SerializedName;

/**
 * Use this class to register a device with its token for push notifications
 */
public class RegisterDeviceTokenRequest {

    /**
     * The id of the user for which you want to register a push notification
     * Do note this is the user id which was returned earlier by the web api service.
     * Do NOT user the device reference, every device ref can and will be reused for multiple users
     * Do note that this property is case sensitive
     */
    @SerializedName("UserId")
    public int userId;

    /**
     * The device token in combination with the push type is the specific identifier for one device
     * over one device. Add by update there is compatible.
     * Do note that this property is case sensitive
     */
    @SerializedName("DeviceToken")
    public String deviceToken;

    /**
     * THe push type is the specific identifier for one device
     * over one device. Add by update there is compatible.
     * Do note that this property is case sensitive
     */
    @SerializedName("PushType")
    public String pushType;

    /**
     * The reference is the reference type relative to the type of platform people use.
     * Make sure this type is not the usual used field now. The important thing is to not use the assetId.
     * Do note that this property is case sensitive
     */
    @SerializedName("DeviceReference")
    public String deviceReference;

    /**
     * Indicates and accepts news push notifications
     * Do note that this property is case sensitive
     */
    @SerializedName("AllowNewsStandNotifications")
    public boolean allowNewsStandNotifications;

    /**
     * Indicates and accepts text / button push notifications
     * Do note that this property is case sensitive
     */
    @SerializedName("AllowTextNotifications")
    public boolean allowTextNotifications;
}
