/*
 * Three constants naming the kinds of user reference, with no behaviour attached.
 */
package com.ixtazo.twpublishing.analytics;

public enum TWErUserReferenceType {
    SUBSCRIPTION_USER_REFERENCE,
    SUBSCRIPTION_REFERENCE,
    EMAIL
}
