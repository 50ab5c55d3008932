/*
 * Shows three notification checkboxes ("news_alert", "marketing_alert", "service_alert"). Each
 * box's state comes from TWPreferencesHelper and is written back under the same key. One shared
 * listener saves the new value and logs it to Firebase. Without a network connection, the
 * "key_berichten" screen becomes a no-internet notice and all three boxes are disabled. With a
 * connection, that notice is removed from its category.
 */
package com.ixtazo.twpublishing.ui.preferences;

import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;
import android.util.Log;

import com.ixtazo.twpublishing.R;
import com.ixtazo.twpublishing.analytics.FirebaseManager;
import com.ixtazo.twpublishing.utils.TWPreferencesHelper;
import com.ixtazo.twpublishing.utils.TWUtils;

public class TWPreferenceMessagesFragment extends PreferenceFragment {

	public TWPreferenceMessagesFragment(){
		
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.preferences_messages);

        // Each box gets the listener first and is then checked from the helper's stored value. The
        // same key strings are written together by the single all-alerts fragment.
        CheckBoxPreference newsAlertPref = (CheckBoxPreference) findPreference("news_alert");
        newsAlertPref.setOnPreferenceChangeListener(checkboxChangeListener);
        newsAlertPref.setChecked(TWPreferencesHelper.getSettingsBooleanValue(getActivity(), "news_alert"));

        CheckBoxPreference marketingAlertPref = (CheckBoxPreference) findPreference("marketing_alert");
        marketingAlertPref.setOnPreferenceChangeListener(checkboxChangeListener);
        marketingAlertPref.setChecked(TWPreferencesHelper.getSettingsBooleanValue(getActivity(), "marketing_alert"));

        CheckBoxPreference serviceAlertPref = (CheckBoxPreference) findPreference("service_alert");
        serviceAlertPref.setOnPreferenceChangeListener(checkboxChangeListener);
        serviceAlertPref.setChecked(TWPreferencesHelper.getSettingsBooleanValue(getActivity(), "service_alert"));

        PreferenceCategory pc = (PreferenceCategory) findPreference("key_category_berichten");
        PreferenceScreen internetscreen = (PreferenceScreen) findPreference("key_berichten");

        // Connectivity is checked only once, in onCreate. A connection gained or lost while the
        // screen is open does not change the boxes until the fragment is created again.
        if (!TWUtils.haveNetworkConnection(getActivity())) {
            internetscreen.setTitle(getResources().getString(R.string.nointernet));
            internetscreen.setSummary(getResources().getString(R.string.messages_nointernet));
            serviceAlertPref.setEnabled(false);
            newsAlertPref.setEnabled(false);
            marketingAlertPref.setEnabled(false);
        } else {
            // enlever PG internet dans liste de préférence si on est connecté
            pc.removePreference(internetscreen);
        }
    }

	@Override
	public void onResume() {
		super.onResume();
		
	}

    Preference.OnPreferenceChangeListener checkboxChangeListener = new Preference.OnPreferenceChangeListener() {
        @Override
        public boolean onPreferenceChange(Preference preference, Object newValue) {

            Log.e("Settings", "Changed: " + preference.getKey() + ", value: " + newValue);
            // The Firebase event name depends on the new value, and the box's title is sent as the
            // detail. newValue is a Boolean because only checkboxes use this listener.
            FirebaseManager.getInstance().logModifReglage((Boolean)newValue ? "Autoriser les notifications" : "Refuser les notifications", preference.getTitle().toString());
            // The value is saved under the preference's own key, so the stored keys match the ones
            // read in onCreate.
            TWPreferencesHelper.saveBooleanValue(getActivity(), (Boolean) newValue, preference.getKey());
            return true;
        }
    };

}
