/*
 * Lets the user choose between two reading modes, paper (PDF) and tablet-optimized, with two
 * mutually exclusive checkboxes. The choice is stored as the ordinal of
 * TWDownloadHelper.DownloadMode under "UD_PREFERED_READER". onResume sets both boxes from that
 * stored value. Each change saves the mode, logs the matching Firebase event, clears or checks the
 * opposite box, and broadcasts HtmlFragment.UPDATE_PREFERRED_READER_BUTTON_STATE so the reader
 * button can update.
 */
package com.ixtazo.twpublishing.ui.preferences;

import android.content.Intent;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;

import com.ixtazo.twpublishing.R;
import com.ixtazo.twpublishing.analytics.FirebaseManager;
import com.ixtazo.twpublishing.api.TWDownloadHelper;
import com.ixtazo.twpublishing.constants.PreferredReaderButtonState;
import com.ixtazo.twpublishing.ui.to.HtmlFragment;
import com.ixtazo.twpublishing.utils.TWPreferencesHelper;

public class TWPreferenceLeesvoorkeurFragment extends PreferenceFragment {

    public TWPreferenceLeesvoorkeurFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preferences_leesvoorkeur);

        ((CheckBoxPreference) getPreferenceManager().findPreference(getString(R.string.pref_read_paper))).setOnPreferenceChangeListener(checkboxChangeListener);
        ((CheckBoxPreference) getPreferenceManager().findPreference(getString(R.string.pref_read_tablet))).setOnPreferenceChangeListener(checkboxChangeListener);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Every mode other than DownloadModePDF is shown as the tablet box checked, so the two
        // boxes always end up in opposite states after a resume.
        TWDownloadHelper.DownloadMode preferedReaderValue = TWPreferencesHelper.getPreferedReaderVersion(getActivity());
        CheckBoxPreference cb1 = (CheckBoxPreference) getPreferenceManager().findPreference(getString(R.string.pref_read_paper));
        CheckBoxPreference cb2 = (CheckBoxPreference) getPreferenceManager().findPreference(getString(R.string.pref_read_tablet));
        if (preferedReaderValue == TWDownloadHelper.DownloadMode.DownloadModePDF) {
            cb1.setChecked(true);
            cb2.setChecked(false);
        } else {
            cb1.setChecked(false);
            cb2.setChecked(true);
        }

    }

    /**
     * Shared by both boxes. Whichever box is tapped, its new value decides the stored mode, and
     * the other box is set to the opposite.
     */
    Preference.OnPreferenceChangeListener checkboxChangeListener = new Preference.OnPreferenceChangeListener() {
        @Override
        public boolean onPreferenceChange(Preference preference, Object newValue) {

            Boolean value = (Boolean) newValue;
            boolean isChecked = value.booleanValue();
            // A new intent is built for each change and sent only after one branch has added the
            // "preferredReaderButtonState" extra.
            Intent preferredButtonIntent = new Intent(HtmlFragment.UPDATE_PREFERRED_READER_BUTTON_STATE);

            if (preference.getKey().equals(getString(R.string.pref_read_paper))) {
                if (isChecked) {
                    FirebaseManager.getInstance().logClickedReplicaReadingModeSettings();
                    // The enum ordinal is stored, so reordering the DownloadMode constants would
                    // change what existing stored ints mean.
                    TWPreferencesHelper.saveIntValue(getActivity(), TWDownloadHelper.DownloadMode.DownloadModePDF.ordinal(), "UD_PREFERED_READER");
                } else {
                    FirebaseManager.getInstance().logClickedNextgenReadingModeSettings();
                    TWPreferencesHelper.saveIntValue(getActivity(), TWDownloadHelper.DownloadMode.DownloadModeTabletOptimized.ordinal(), "UD_PREFERED_READER");
                }
                ((CheckBoxPreference) getPreferenceManager().findPreference(getString(R.string.pref_read_tablet))).setChecked(!isChecked);
                // The button state follows the tapped box's new value, so unchecking
                // paper sends NEXTGEN.
                preferredButtonIntent.putExtra("preferredReaderButtonState", (isChecked ? PreferredReaderButtonState.REPLICA : PreferredReaderButtonState.NEXTGEN).toString());
            } else {
                // This branch mirrors the paper branch. Checking tablet stores
                // DownloadModeTabletOptimized, and unchecking it falls back to PDF.
                if (isChecked) {
                    FirebaseManager.getInstance().logClickedNextgenReadingModeSettings();
                    TWPreferencesHelper.saveIntValue(getActivity(), TWDownloadHelper.DownloadMode.DownloadModeTabletOptimized.ordinal(), "UD_PREFERED_READER");
                } else {
                    FirebaseManager.getInstance().logClickedReplicaReadingModeSettings();
                    TWPreferencesHelper.saveIntValue(getActivity(), TWDownloadHelper.DownloadMode.DownloadModePDF.ordinal(), "UD_PREFERED_READER");
                }
                ((CheckBoxPreference) getPreferenceManager().findPreference(getString(R.string.pref_read_paper))).setChecked(!isChecked);
                // Checking tablet sends NEXTGEN, and unchecking it sends REPLICA, which matches
                // the mode just stored.
                preferredButtonIntent.putExtra("preferredReaderButtonState", (isChecked ? PreferredReaderButtonState.NEXTGEN : PreferredReaderButtonState.REPLICA).toString());
            }

            // The broadcast goes out on every change, including one that unchecks a box.
            getActivity().sendBroadcast(preferredButtonIntent);

            return true;
        }
    };
}
