/*
 * Shows the automatic-download (newsstand) setting with two status lines and one checkbox. The
 * summaries report whether Wi-Fi is connected and whether the user has download rights. The
 * checkbox can only be changed when both are true. Its checked state always reflects the saved
 * setting, even when it is disabled. Changes are saved through TWPreferencesHelper and logged to
 * Firebase. The screen view is sent to the page-view tracker on every resume.
 */
package com.ixtazo.twpublishing.ui.preferences;

import android.app.Activity;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;

import com.ixtazo.twpublishing.R;
import com.ixtazo.twpublishing.analytics.FirebaseManager;
import com.ixtazo.twpublishing.analytics.TWAnalyticsXiti;
import com.ixtazo.twpublishing.api.TWDownloadHelper;
import com.ixtazo.twpublishing.utils.TWPreferencesHelper;
import com.ixtazo.twpublishing.utils.TWUtils;

public class TWPreferenceNewsstandFragment extends PreferenceFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preferences_newsstand);

        // Both conditions are read once in onCreate. The summaries and the enabled state do not
        // change while the screen stays open.
        boolean isWifiConnected = TWUtils.haveWifiNetworkConnection(getActivity());
        boolean can_download = TWDownloadHelper.isAbleToDownload(getActivity());

        PreferenceScreen wifiscreen = (PreferenceScreen) findPreference("key_newsstand_wifi");

        if (isWifiConnected) {
            wifiscreen.setSummary(getResources().getString(R.string.preferences_newsstand_wifi_on));
        } else {
            wifiscreen.setSummary(getResources().getString(R.string.preferences_newsstand_wifi_off));
        }

        PreferenceScreen subscriptionscreen = (PreferenceScreen) findPreference("key_newsstand_subscription");

        if (can_download) {
            subscriptionscreen.setSummary(getResources().getString(R.string.preferences_newsstand_subscription_on));
        } else {
            subscriptionscreen.setSummary(getResources().getString(R.string.preferences_newsstand_subscription_off));
        }

        CheckBoxPreference checkPref = (CheckBoxPreference) findPreference("key_newsstand_enabled");

        boolean enabled = TWPreferencesHelper.isNewsstandSettingEnabled(getActivity());

        // sans droit de téléchargement ou sans wifi, on désactive le bouton de setting
        if (!can_download || !isWifiConnected) {
            // Disabled in three cases: no download rights, no Wi-Fi, or both. Only download rights
            // plus Wi-Fi enable the box.
            checkPref.setEnabled(false);
        } else {
            checkPref.setEnabled(true);
        }

        // The saved value is shown whether or not the box is enabled, so a disabled box can still
        // appear checked.
        checkPref.setChecked(enabled);

        checkPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference arg0, Object newValue) {
                Activity activity = getActivity();
                // newValue is the box's new Boolean state. Returning true lets the box take it.
                TWPreferencesHelper.saveNewsstandSettingValue(activity, (Boolean) newValue);
                FirebaseManager.getInstance().logClickedSettingsAutomaticDownloads((Boolean)newValue);

                return true;
            }
        });

        // Logged once per creation. The page-view event in onResume is sent on each resume
        // instead.
        FirebaseManager.getInstance().logOpenedSettingsAutomaticDownloads();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Sent on each resume, so returning to this screen counts as a new view.
        TWAnalyticsXiti.getInstance().sendScreenView("Téléchargement automatique");
    }
}
