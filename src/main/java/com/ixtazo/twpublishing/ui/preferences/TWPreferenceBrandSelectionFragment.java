/*
 * Empty settings fragment: onCreate only calls the superclass and loads no preferences.
 */
package com.ixtazo.twpublishing.ui.preferences;

import android.os.Bundle;
import android.preference.PreferenceFragment;

public class TWPreferenceBrandSelectionFragment extends PreferenceFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }
}
