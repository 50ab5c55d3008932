package com.ixtazo.twpublishing.api;

public enum TWHorsSerieValidationEnum {

    /**
     * show hors serie button if it has been bought in App
     */
    INAPP,

    /**
     * show hors serie button depending on the subscription
     */
    SUBSCRIPTION,

    /**
     * inapp AND subscription
     */
    BOTH
}
