/*
 * Declares three constants for home screen cover types.
 */
package com.ixtazo.twpublishing.api;

public enum TWHomeScreenCoverTypeEnum {
    COVER,
    KIOSQUE,
    LANDSCAPE
};
