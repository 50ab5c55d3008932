/*
 * Inflates the subscription preferences once in onCreate. On every onResume it recomputes each
 * entry's enabled state, summary and click listener, so a login or subscription change made on
 * another screen shows when the user comes back. The restore flow ends by calling the same setup
 * method again, so the result of a restore reaches the entries without leaving the screen.
 */
package com.ixtazo.twpublishing.ui.preferences;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.widget.Toast;

import com.ixtazo.twpublishing.R;
import com.ixtazo.twpublishing.api.TWAppManager;
import com.ixtazo.twpublishing.api.TWLoginHelper;
import com.ixtazo.twpublishing.billing.BillingRestoreController;
import com.ixtazo.twpublishing.utils.TWToastUtil;

/**
 * Subscription header: the digital subscription entry and the Google Play subscription entry of
 * preferences_abo, set up by login and subscription type as TWPreferencesActivity's
 * setupAbonnementPreferences does; logged out, the Google Play entry restores a subscription.
 */
public class TWPreferenceAbonnementFragment extends PreferenceFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        addPreferencesFromResource(R.xml.preferences_abo);
    }

    @Override
    public void onResume() {
        super.onResume();
        // This runs here rather than in onCreate so the entries follow the login state each time
        // the screen returns.
        setupAbonnementPreferences();
    }

    /**
     * The keys must match preferences_abo, because both lookups are used without a null check.
     * Each branch sets only what it needs, and anything a branch leaves alone keeps the value from
     * the XML or from an earlier call.
     */
    private void setupAbonnementPreferences() {
        Preference digital = findPreference("pref_digital_abo");
        Preference googlePlay = findPreference("pref_googleplay_abo");
        if (TWLoginHelper.isLoggedIn(getActivity())) {
            String subscriptionType = TWLoginHelper.getSubscriptionType(getActivity());
            // Matching ignores case, so "Digital" and "DIGITAL" both take this branch. A type that
            // matches none of the three leaves both entries as they were.
            if (subscriptionType.equalsIgnoreCase("digital")) {
                googlePlay.setEnabled(false);
                digital.setSummary(R.string.loggedin_digital);
            } else if (subscriptionType.equalsIgnoreCase("paper")) {
                // Print subscribers get neither entry enabled.
                digital.setEnabled(false);
                googlePlay.setEnabled(false);
            } else if (subscriptionType.equalsIgnoreCase("GOOGLE")) {
                // A Google Play subscriber is sent to the app's store page.
                googlePlay.setEnabled(true);
                googlePlay.setSummary(R.string.loggedin_googleplay);
                googlePlay.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                    @Override
                    public boolean onPreferenceClick(Preference preference) {
                        Intent marketIntent = new Intent(Intent.ACTION_VIEW);
                        // The store page is addressed by this app's own package name, read at
                        // click time.
                        marketIntent.setData(Uri.parse("market://details?id=" + getActivity().getApplicationContext().getPackageName()));
                        startActivity(marketIntent);
                        return true;
                    }
                });
                digital.setEnabled(false);
                digital.setSummary(R.string.notloggedin_digital);
            }
        } else {
            // Logged out, the Google Play entry restores a subscription when in-app billing is available.
            if (TWAppManager.isInAppBillingAvailable(getActivity())) {
                googlePlay.setEnabled(true);
                googlePlay.setSummary(R.string.notloggedin_googleplay);
                googlePlay.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                    @Override
                    public boolean onPreferenceClick(Preference preference) {
                        // A new controller is made for each click. Its listener is set before
                        // restoreSubscriptions runs so the result has somewhere to go.
                        BillingRestoreController bc = new BillingRestoreController(getActivity());
                        bc.setOnRestoreListener(new BillingRestoreController.OnRestoreListener() {
                            @Override
                            public void onRestoreSucceeded() {
                                TWToastUtil.showTWToast(getActivity(), R.string.subscription_restored);
                                // Re-running the setup shows at once any login or subscription
                                // state the restore changed.
                                setupAbonnementPreferences();
                            }

                            @Override
                            public void onRestoreFailed() {
                                Toast.makeText(getActivity(), R.string.restore_failed, Toast.LENGTH_LONG).show();
                                // The entries are rebuilt after a failure too, so they keep
                                // reflecting the current state.
                                setupAbonnementPreferences();
                            }
                        });
                        bc.restoreSubscriptions();
                        return true;
                    }
                });
            }
            // Logged out, the digital entry is always enabled. Without in-app billing, the Google
            // Play entry keeps the state and listener it had before.
            digital.setEnabled(true);
            digital.setSummary(R.string.notloggedin_digital);
        }
    }
}
