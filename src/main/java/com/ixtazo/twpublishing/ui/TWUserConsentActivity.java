/*
 * Shows the consent UI once, when the first consent report arrives, and closes on any later
 * report. The observer is cleared on destroy so it does not outlive this activity.
 */
package com.ixtazo.twpublishing.ui;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.ixtazo.twpublishing.utils.consent.ConsentManager;

public class TWUserConsentActivity extends AppCompatActivity {

    /**
     * Tells the first observer call, which shows the UI, apart from the later ones, which finish.
     */
    private boolean wasConsentShown = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ConsentManager.getInstance().observeShouldConsentBeCollected(showConsentDialog -> {
            if (!wasConsentShown) {
                wasConsentShown = true;
                ConsentManager.getInstance().showConsentUI(this, false);
            } else {
                finish();
            }
        });
    }

    @Override
    protected void onDestroy() {
        ConsentManager.getInstance().observeShouldConsentBeCollected(null);
        super.onDestroy();
    }
}
