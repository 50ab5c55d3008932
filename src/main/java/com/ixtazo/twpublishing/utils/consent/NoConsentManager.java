package com.ixtazo.twpublishing.utils.consent;

import android.app.Application;

import androidx.appcompat.app.AppCompatActivity;

public class NoConsentManager extends BaseConsentManager {

    /**
     * The callback fires during construction, before setup, so every tracker is enabled right
     * away.
     */
    public NoConsentManager(BaseConsentManager.ShouldCollectDataCallback shouldCollectDataCallback) {
        shouldCollectDataCallback.onShouldCollectData(ConsentPermissions.withAllPermissions());
    }

    @Override
    protected void setup(Application application, String apiKey) {
        // Do nothing
    }

    @Override
    public void observeShouldConsentBeCollected(ShouldConsentBeCollectedCallback callback) {
        // A null observer is ignored; otherwise it receives false once.
        if (callback != null) {
            callback.onReceivedShouldConsentBeCollected(false);
        }
    }

    @Override
    public void showConsentUI(AppCompatActivity activity, boolean showNotice) {
        // Do nothing
    }
}
