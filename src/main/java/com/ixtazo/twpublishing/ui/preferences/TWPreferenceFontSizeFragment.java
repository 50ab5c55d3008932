/*
 * Drives the readability settings: a font-size list whose values differ between tablet and phone,
 * and a page-quality list. On each resume it selects the list entry that matches the stored font
 * size. It then attaches listeners that send analytics on click. On change they save the new int
 * through TWPreferencesHelper and update the summary. A font-size change also sends the
 * UPDATE_FONT_SIZE broadcast.
 */
package com.ixtazo.twpublishing.ui.preferences;

import android.content.Intent;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.util.Log;

import com.ixtazo.twpublishing.R;
import com.ixtazo.twpublishing.analytics.FirebaseManager;
import com.ixtazo.twpublishing.analytics.TWAnalyticsXiti;
import com.ixtazo.twpublishing.utils.TWPreferencesHelper;
import com.ixtazo.twpublishing.utils.TWUtils;

public class TWPreferenceFontSizeFragment extends PreferenceFragment {

    /**
     * Broadcast action sent after each font-size change; receivers must match this exact string.
     */
    public static final String UPDATE_FONT_SIZE = "com.ixtazo.twpublishing.ui.preferences.TWPreferenceFontSizeFragment.UPDATE_FONT_SIZE";
    /**
     * Starts empty and is refilled on each resume from either the tablet or the phone values
     * array.
     */
    String[] sizeValues = new String[0];

    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        // This XML choice must agree with the values array that onResume picks using the same
        // isTablet test.
        if (TWUtils.isTablet(getActivity()))
            addPreferencesFromResource(R.xml.preferences_leesbaarheid);
        else
            addPreferencesFromResource(R.xml.preferences_leesbaarheid_phone);
	}

	@Override
	public void onResume() {
		super.onResume();

        final ListPreference listPref = (ListPreference) findPreference("pref_fontsize");
        if (listPref != null) {

            int fontSizeValue;
            if (TWUtils.isTablet(getActivity())) {
                sizeValues = getResources().getStringArray(R.array.pref_lettergrootte_tablet_values);
                fontSizeValue = TWPreferencesHelper.getFontSizeTablet(getActivity());
            } else {
                sizeValues = getResources().getStringArray(R.array.pref_lettergrootte_values);
                fontSizeValue = TWPreferencesHelper.getFontSize(getActivity());
            }

            // The loop compares each array string with the stored int as text, ignoring case. For
            // example a stored 16 with values {"12","14","16"} stops at i = 2.
            boolean isFound = false;
            int i;
            for (i = 0; sizeValues != null && i < sizeValues.length; i++) {
                String currentValue = sizeValues[i];

                if (currentValue != null && currentValue.equalsIgnoreCase(String.valueOf(fontSizeValue))) {
                    isFound = true;
                    break;
                }
            }
            // set "default" if value not found
            if (!isFound) {
                // Fallback to index 1, the second entry. After a full miss, i equals the array
                // length, so this reset also brings it back into range.
                i = 1;
            }

            // The index is checked against the list's own entry values from the XML, which may
            // differ in length from sizeValues. An index out of range leaves the current selection
            // as it was.
            if (i < listPref.getEntryValues().length)
                listPref.setValueIndex(i);

            listPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    // Firebase screen event
                    FirebaseManager.getInstance().logScreenSettings("Lisibilite", listPref.getTitle().toString());

                    // xiti
                    TWAnalyticsXiti.getInstance().sendScreenView("Lisibilite");

                    return false;
                }
            });
            listPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    Log.e("Settings", "Changed: " + preference.getKey() + ", value: " + newValue);

                    // Entry values must parse as integers; the result is saved under the
                    // preference key.
                    TWPreferencesHelper.saveIntValue(getActivity(), Integer.valueOf((String) newValue), preference.getKey());
                    // The summary shows the readable label found by the value's index, not the raw
                    // value.
                    listPref.setSummary(listPref.getEntries()[listPref.findIndexOfValue(newValue.toString())]);

                    Intent intent = new Intent(UPDATE_FONT_SIZE);
                    getActivity().sendBroadcast(intent);
                    return true;
                }
            });
            // The first summary comes from the index set above; getEntry() is null when no entry
            // is selected.
            if (listPref.getEntry() != null)
                listPref.setSummary(listPref.getEntry().toString());
        }

		// Unlike the font-size list, this one is used with no null check, so both the tablet and
		// phone XML must define pref_pagequality.
		final ListPreference qualityPref = (ListPreference) findPreference("pref_pagequality");

        qualityPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                // Firebase screen event
                FirebaseManager.getInstance().logScreenSettings("Lisibilite", qualityPref.getTitle().toString());

                // xiti
                TWAnalyticsXiti.getInstance().sendScreenView("Lisibilite");

                return false;
            }
        });
        qualityPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                Log.d("Settings", "Changed: " + preference.getKey() + ", value: " + newValue);

                TWPreferencesHelper.saveIntValue(getActivity(), Integer.valueOf((String) newValue), preference.getKey());
                qualityPref.setSummary(qualityPref.getEntries()[qualityPref.findIndexOfValue(newValue.toString())]);

                return true;
            }
        });
		// getEntry() must be non-null here, so the page-quality list needs a current value that
		// matches one of its entry values.
		qualityPref.setSummary(qualityPref.getEntry().toString());
	}

}
