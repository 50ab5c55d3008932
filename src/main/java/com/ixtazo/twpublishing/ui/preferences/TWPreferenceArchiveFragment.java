/*
 * Shows the archive-period list setting and keeps its summary in step with the stored value.
 * Listeners are attached in onResume, each time the fragment resumes. A click logs a Firebase
 * screen event. A change logs a settings event, saves the chosen value as an int through
 * TWPreferencesHelper and rewrites the summary with singular or plural day wording.
 */
package com.ixtazo.twpublishing.ui.preferences;

import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.util.Log;

import com.ixtazo.twpublishing.R;
import com.ixtazo.twpublishing.analytics.FirebaseManager;
import com.ixtazo.twpublishing.analytics.TWAnalyticsXiti;
import com.ixtazo.twpublishing.utils.TWPreferencesHelper;

public class TWPreferenceArchiveFragment extends PreferenceFragment {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		addPreferencesFromResource(R.xml.preferences_archief);
	}

	@Override
	public void onResume() {
		super.onResume();

        TWAnalyticsXiti.getInstance().sendScreenView("Conservation des journaux");

		// The result is cast and used with no null check, so preferences_archief must hold a
		// ListPreference keyed pref_archive.
		final ListPreference listPref = (ListPreference) findPreference("pref_archive");

        listPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                // Firebase screen event
                FirebaseManager.getInstance().logScreenSettings("Archives", listPref.getTitle().toString());

                return false;
            }
        });

		listPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				Log.e("Settings", "Changed: " + preference.getKey() + ", value: " + newValue);

                // Firebase settings change event
                FirebaseManager.getInstance().logModifReglage("Changement période d'archivage", listPref.getEntries()[listPref.findIndexOfValue(newValue.toString())].toString());

				// Entry values must be integer strings. For example "7" is saved as 7 and
				// summarised as "7 " plus the plural days string, while "1" takes the singular
				// string.
				int archiveValue = Integer.valueOf((String) newValue);
				TWPreferencesHelper.saveIntValue(getActivity(), archiveValue, preference.getKey());

				if (archiveValue == 1) {
					preference.setSummary(archiveValue + " " + getString(R.string.day));
				} else {
					preference.setSummary(archiveValue + " " + getString(R.string.days));
				}

				// Returning true lets the ListPreference also store the new string value under its
				// own key.
				return true;
			}
		});
		// On every resume the summary comes from the helper's stored int, not from the
		// ListPreference's own value.
		int val = TWPreferencesHelper.getArchiveIntValue(getActivity(), "pref_archive");

		if (val == 1) {
			listPref.setSummary(val + " " + getString(R.string.day));
		} else {
			listPref.setSummary(val + " " + getString(R.string.days));
		}
	}
}
