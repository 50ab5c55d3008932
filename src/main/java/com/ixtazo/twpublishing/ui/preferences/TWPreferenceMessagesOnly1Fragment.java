/*
 * Offers one "all_alerts" checkbox instead of three separate ones. Its stored state is shown in
 * onCreate. Any change writes the same value to "all_alerts" and to the "marketing_alert",
 * "news_alert" and "service_alert" keys used by the three-checkbox messages screen. When offline,
 * the checkbox is disabled and the no-internet notice is shown; when online, the notice is
 * removed.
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
import com.ixtazo.twpublishing.utils.TWPreferencesHelper;
import com.ixtazo.twpublishing.utils.TWUtils;

public class TWPreferenceMessagesOnly1Fragment extends PreferenceFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preferences_messages_only1);

        CheckBoxPreference allAlertPref = (CheckBoxPreference) findPreference("all_alerts");
        allAlertPref.setOnPreferenceChangeListener(checkboxChangeListener);
        allAlertPref.setChecked(TWPreferencesHelper.getSettingsBooleanValue(getActivity(), "all_alerts"));

        PreferenceCategory pc = (PreferenceCategory) findPreference("key_category_berichten");
        PreferenceScreen internetscreen = (PreferenceScreen) findPreference("key_berichten");

        // Without a connection, the notice screen stays and the checkbox is disabled. With one,
        // the notice is removed from the "key_category_berichten" category.
        if (!TWUtils.haveNetworkConnection(getActivity())) {
            internetscreen.setTitle(getResources().getString(R.string.nointernet));
            internetscreen.setSummary(getResources().getString(R.string.messages_nointernet));
            allAlertPref.setEnabled(false);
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
            // One change sets all four keys to the same value. For example, unchecking stores
            // false for all_alerts, marketing_alert, news_alert and service_alert.
            TWPreferencesHelper.saveBooleanValue(getActivity(), (Boolean) newValue, preference.getKey());
            TWPreferencesHelper.saveBooleanValue(getActivity(), (Boolean) newValue, "marketing_alert");
            TWPreferencesHelper.saveBooleanValue(getActivity(), (Boolean) newValue, "news_alert");
            TWPreferencesHelper.saveBooleanValue(getActivity(), (Boolean) newValue, "service_alert");

            return true;
        }
    };

}
