package com.ixtazo.twpublishing.api.model;

import com.google.gson.annotations.SerializedName;

/**
 * Use this class to gather the information that the web returned to us so we can use this within our code
 */
public class ExternalAccess {

    /**
     * Indicates whether or not requesting a subscription was successful
     */
    public boolean success;

    /**
     * When this property is found we now can connect to the subscription
     * Do note that this property is case sensitive
     */
    @SerializedName("Token")
    public String token;

    /**
     * Indicates if access is granted to this user with this token. In particular
     * the link between request and response is validated.
     * Make sure the paywall indicates the access to the user
     * Do note that this property is case sensitive
     */
    @SerializedName("Access")
    public boolean access;


}
