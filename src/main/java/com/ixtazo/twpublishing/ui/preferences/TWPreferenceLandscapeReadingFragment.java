/*
 * Shows two landscape page-mode checkboxes, single page and double page, and keeps them mutually
 * exclusive while storing the choice as the int "ReplicaPageMode" (0 for single, 1 for double).
 * onCreate loads the preference XML, picks a default when neither box is checked, and attaches one
 * shared change listener to both boxes. onResume then rebuilds both boxes from the stored int, so
 * the stored value, not the checkbox state, decides what is shown. Each change is written to
 * storage and logged to Firebase.
 */
package com.ixtazo.twpublishing.ui.preferences;

import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.util.Log;

import com.ixtazo.twpublishing.R;
import com.ixtazo.twpublishing.analytics.FirebaseManager;
import com.ixtazo.twpublishing.analytics.TWAnalyticsXiti;
import com.ixtazo.twpublishing.api.TWAppManager;
import com.ixtazo.twpublishing.constants.PreferredTabletReadingState;
import com.ixtazo.twpublishing.utils.AnalyticsUtils;
import com.ixtazo.twpublishing.utils.TWPreferencesHelper;

public class TWPreferenceLandscapeReadingFragment extends PreferenceFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preferences_landscape_reading);

        // Both boxes are read before any listener is attached, so the default chosen below does
        // not go through the change listener.
        boolean toggleSinglePageToggle = ((CheckBoxPreference) getPreferenceManager().findPreference(getString(R.string.pref_toggle_single_page))).isChecked();
        boolean toggleDoublePageToggle = ((CheckBoxPreference) getPreferenceManager().findPreference(getString(R.string.pref_toggle_double_page))).isChecked();

        // With neither box checked, a default is picked from the app manager's tablet landscape
        // reading preference. The mode is saved and the matching box is checked, so the screen
        // never opens with both boxes empty.
        if (!toggleSinglePageToggle && !toggleDoublePageToggle) {
            if (TWAppManager.getTabletLandscapeReadingPref(getActivity()) == PreferredTabletReadingState.SINGLE_PAGE.toString()) {
                TWPreferencesHelper.saveIntValue(getActivity(), 0, "ReplicaPageMode");
                ((CheckBoxPreference) getPreferenceManager().findPreference(getString(R.string.pref_toggle_single_page))).setChecked(true);
            } else {
                TWPreferencesHelper.saveIntValue(getActivity(), 1, "ReplicaPageMode");
                ((CheckBoxPreference) getPreferenceManager().findPreference(getString(R.string.pref_toggle_double_page))).setChecked(true);
            }
        }

        ((CheckBoxPreference) getPreferenceManager().findPreference(getString(R.string.pref_toggle_single_page))).setOnPreferenceChangeListener(checkboxChangeListener);
        ((CheckBoxPreference) getPreferenceManager().findPreference(getString(R.string.pref_toggle_double_page))).setOnPreferenceChangeListener(checkboxChangeListener);

        // The screen is logged to both Firebase and the page-view tracker once per fragment
        // creation, not on each resume.
        FirebaseManager.getInstance().logScreenSettings("Mode paysage", null);

        TWAnalyticsXiti.getInstance().sendScreenView("Mode paysage");
    }

    @Override
    public void onResume() {
        super.onResume();

        // Any stored value other than 1 is shown as single page. For example, 0 checks the single
        // box and clears the double box. Because this runs after onCreate, it overrides whatever
        // state the XML restored.
        int pageMode = TWPreferencesHelper.getReplicaPageMode(getActivity());
        CheckBoxPreference cb1 = (CheckBoxPreference) getPreferenceManager().findPreference(getString(R.string.pref_toggle_single_page));
        CheckBoxPreference cb2 = (CheckBoxPreference) getPreferenceManager().findPreference(getString(R.string.pref_toggle_double_page));
        if (pageMode == 1) {
            cb2.setChecked(true);
            cb1.setChecked(false);
        } else {
            cb2.setChecked(false);
            cb1.setChecked(true);
        }

    }

    /**
     * Sends a "settings"/"Click" event with the given label and a value of 0 through the shared
     * AnalyticsUtils instance.
     */
    public void fireTrackerEvent(String event) {
        AnalyticsUtils tracker = AnalyticsUtils.getInstance(getActivity().getApplicationContext());
        tracker.trackEvent("settings", "Click", event, 0);
    }

    /**
     * Shared by both checkboxes. The box left checked decides the stored mode, and the other box
     * is set to the opposite of the new value.
     */
    Preference.OnPreferenceChangeListener checkboxChangeListener = new Preference.OnPreferenceChangeListener() {
        @Override
        public boolean onPreferenceChange(Preference preference, Object newValue) {

            // The listener is only attached to checkboxes, so newValue is always a Boolean here.
            Boolean value = (Boolean) newValue;
            boolean isChecked = value.booleanValue();

            if (preference.getKey().equals(getString(R.string.pref_toggle_single_page))) {
                // Unchecking single page checks double page, so it stores and logs the double page
                // mode.
                TWPreferencesHelper.saveIntValue(getActivity(), isChecked ? 0 : 1, "ReplicaPageMode");
                ((CheckBoxPreference) getPreferenceManager().findPreference(getString(R.string.pref_toggle_double_page))).setChecked(!isChecked);
                FirebaseManager.getInstance().logModifReglage("Changement mode paysage", isChecked ? "1 page" : "2 pages");
            } else {
                // The double-page branch mirrors the single-page one with the mode values swapped:
                // checking double stores 1 and clears single, unchecking it stores 0 and checks
                // single.
                Log.e("Settings", "Changed: " + preference.getKey() + ", value: " + newValue);
                TWPreferencesHelper.saveIntValue(getActivity(), isChecked ? 1 : 0, "ReplicaPageMode");
                ((CheckBoxPreference) getPreferenceManager().findPreference(getString(R.string.pref_toggle_single_page))).setChecked(!isChecked);
                FirebaseManager.getInstance().logModifReglage("Changement mode paysage", isChecked ? "2 pages" : "1 page");
            }

            // Returning true lets the tapped box take its new value. The other box was changed
            // with setChecked, which does not call this listener again.
            return true;
        }
    };
}
