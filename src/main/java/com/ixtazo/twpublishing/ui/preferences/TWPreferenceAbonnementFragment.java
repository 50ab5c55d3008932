package com.ixtazo.twpublishing.ui.preferences;

import android.os.Bundle;
import android.preference.PreferenceFragment;

import com.ixtazo.twpublishing.R;

/**
 * Subscription header: the paper, digital, Google Play and all-in subscription entries of
 * preferences_abo.
 */
public class TWPreferenceAbonnementFragment extends PreferenceFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        addPreferencesFromResource(R.xml.preferences_abo);
    }
}
