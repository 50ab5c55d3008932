package com.ixtazo.twpublishing.utils.consent;

import android.app.Application;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Base for the consent SDK wrappers. Every hook is a no-op here, so a subclass only overrides what
 * its SDK supports.
 */
public abstract class BaseConsentManager {

    /**
     * Initalize the consent manager SDK
     * In most cases, it should initialize the implemented SDK
     * @param application Application instance
     * @param apiKey Api key from the SDK
     */
    protected void setup(Application application, String apiKey) {}

    /**
     * Show Notice of consent UI
     * @param activity
     * @param showNotice
     */
    void showConsentUI(AppCompatActivity activity, boolean showNotice) {}

    /**
     * Function to handle consent collected callback
     */
    void observeShouldConsentBeCollected(ShouldConsentBeCollectedCallback callback) {};

    /**
     * Callback for should collection data callback
     */
    interface ShouldCollectDataCallback {

        /**
         * Receives the full permission set each time the SDK reports consent. The set replaces any
         * previous one; nothing is merged.
         */
        void onShouldCollectData(ConsentPermissions consentPermissions);
    }
}
