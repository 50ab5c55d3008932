package com.ixtazo.twpublishing.utils.consent;

/**
 * Callback to access the shouldConsentBeCollected value from the SDK
 */
public interface ShouldConsentBeCollectedCallback {
    /**
     * true when the SDK says consent should be collected.
     */
    void onReceivedShouldConsentBeCollected(boolean value);
}
