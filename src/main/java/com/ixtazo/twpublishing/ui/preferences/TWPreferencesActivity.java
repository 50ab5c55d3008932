/*
 * Settings screen built on the header-based PreferenceActivity model. onBuildHeaders loads a
 * tablet or phone header list, drops headers that the app configuration turns off, and keeps the
 * result in headers for later lookup. When started with one of the ACTION_PREFS_* actions,
 * onCreate instead inflates a single preference XML and wires its listeners, which save changed
 * values through TWPreferencesHelper and refresh the summaries. The OPEN_REGION and OPEN_FONT_SIZE
 * extras jump straight to a header, and the static isFontSizeOpenedDirectly flag carries the
 * font-size case into startWithFragment. Lifecycle hooks time background transitions through
 * TWApplication and refresh user profiles when the screen closes.
 */
package com.ixtazo.twpublishing.ui.preferences;

import android.app.Fragment;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceScreen;
import android.provider.Settings;
import android.util.Log;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.core.content.FileProvider;

import com.ixtazo.twpublishing.R;
import com.ixtazo.twpublishing.TWApplication;
import com.ixtazo.twpublishing.analytics.FirebaseManager;
import com.ixtazo.twpublishing.analytics.TWAnalyticsXiti;
import com.ixtazo.twpublishing.api.RedirectorManager;
import com.ixtazo.twpublishing.api.TWAppManager;
import com.ixtazo.twpublishing.api.TWLoginHelper;
import com.ixtazo.twpublishing.api.TWUserValidationHelper;
import com.ixtazo.twpublishing.billing.BillingRestoreController;
import com.ixtazo.twpublishing.ui.TWBrandProductSelectionActivity;
import com.ixtazo.twpublishing.ui.TWWebviewActivity;
import com.ixtazo.twpublishing.utils.AnalyticsUtils;
import com.ixtazo.twpublishing.utils.TWPreferencesHelper;
import com.ixtazo.twpublishing.utils.TWToastUtil;
import com.ixtazo.twpublishing.utils.TWUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * onHeaderClick routes header clicks: it logs a screen name and may launch a separate activity
 * instead of a fragment. Only fragment classes in this exact package pass isValidFragment.
 */
public class TWPreferencesActivity extends AppCompatPreferenceActivity {

    /**
     * Intent actions that make onCreate show one preference page directly instead of the header
     * list. Each is compared with equals, so the action string must match exactly.
     */
    static final String ACTION_PREFS_ABONNEMENT = "com.ixtazo.twpublishing.PREFS_ABONNEMENT";
    static final String ACTION_PREFS_ARCHIEF = "com.ixtazo.twpublishing.PREFS_ARCHIEF";
    static final String ACTION_PREFS_BERICHTEN = "com.ixtazo.twpublishing.PREFS_BERICHTEN";
    static final String ACTION_PREFS_OVER = "com.ixtazo.twpublishing.PREFS_OVER";
    static final String ACTION_PREFS_REGIO = "com.ixtazo.twpublishing.PREFS_REGIO";
    static final String ACTION_PREFS_LEESBAARHEID = "com.ixtazo.twpublishing.PREFS_LEESBAARHEID";
    static final String ACTION_PREFS_LEESVOORKEUR = "com.ixtazo.twpublishing.PREFS_LEESVOORKEUR";
    static final String ACTION_PREFS_PREFERRED_READER = "com.ixtazo.twpublishing.PREFS_PREFERRED_READER";

    /**
     * After onBuildHeaders runs, this refers to the same list the base class filled, so positional
     * lookups in onCreate see the filtered order. Before that it is an empty list.
     */
    private List<Header> headers = new ArrayList<>();

    /**
     * Open activity to set the region/brand directly
     */
    public static final String OPEN_REGION = "OPEN_REGION";
    /**
     * Open activity to set the font size/page quality directly
     */
    public static final String OPEN_FONT_SIZE = "OPEN_FONT_SIZE";
    private static final String TAG = "TWPreferencesActivity";
    /**
     * Static so the one-shot flag raised in onCreate is still visible when startWithFragment
     * builds the launch intent. startWithFragment clears it after one use.
     */
    private static boolean isFontSizeOpenedDirectly = false;

    @SuppressWarnings("deprecation")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Set rotation
        if (TWUtils.isTablet(getApplicationContext()) && TWAppManager.appRotationIsEnabled(getApplicationContext())) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        }

        // Legacy page-view tracking runs only when the newer analytics path is unavailable.
        if (!TWAppManager.analyticsV2Available(getApplicationContext())) {
            AnalyticsUtils.getInstance(getApplicationContext()).trackPageView("Settings");
        }

        final ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle(getResources().getString(R.string.menu_settings));


        // A null action, as from a plain launch, falls through to the final else branch.
        String intentAction = getIntent().getAction();

        // The action picks one preference XML plus the setup method that wires it. Each setup must
        // run after addPreferencesFromResource because it finds preferences by key in the inflated
        // hierarchy.
        if (intentAction != null && intentAction.equals(ACTION_PREFS_ABONNEMENT)) {
            addPreferencesFromResource(R.xml.preferences_abo);
            setupAbonnementPreferences();
        } else if (intentAction != null && intentAction.equals(ACTION_PREFS_PREFERRED_READER)) {
            addPreferencesFromResource(R.xml.preferences_preferred_reader);
            setupPreferredReaderPreferences();
        } else if(intentAction != null && intentAction.equals(ACTION_PREFS_ARCHIEF)){
            addPreferencesFromResource(R.xml.preferences_archief);
            setupArchiefPreferences();
        } else if (intentAction != null && intentAction.equals(ACTION_PREFS_OVER)) {
            addPreferencesFromResource(R.xml.preferences_about);
            updateAboutPreferences();
        } else if (intentAction != null && intentAction.equals(ACTION_PREFS_BERICHTEN)) {
            addPreferencesFromResource(R.xml.preferences_messages);
            updateMessagesPreferences();
        } else if (intentAction != null && intentAction.equals(ACTION_PREFS_LEESBAARHEID)) {
            addPreferencesFromResource(R.xml.preferences_leesbaarheid);
            setupFontSizePreferences();
        } else {
            // Without a matching action, header-capable platforms get their content from
            // onBuildHeaders. Only pre-Honeycomb devices get the flat legacy settings XML.
            if (!TWUtils.hasHoneycomb()) {
                addPreferencesFromResource(R.xml.settings_legacy);
            }
        }

        // headers is read below, so onBuildHeaders must already have filled it during the
        // superclass onCreate. Otherwise it is still the empty list.
        if (getIntent().getExtras() != null) {
            // getBoolean returns false for a missing key, so an absent extra behaves like false.
            boolean openRegion = getIntent().getExtras().getBoolean(OPEN_REGION);
            boolean openFontSize = getIntent().getExtras().getBoolean(OPEN_FONT_SIZE);

            if (openRegion) {
                Log.d(TAG, "openRegion " + openRegion);
                // Header position 2 (the edition) is opened by index, so it depends on the order
                // and filtering of headers in onBuildHeaders.
                this.onHeaderClick(headers.get(2), 2);
            } else if (getIntent().getExtras().containsKey(OPEN_FONT_SIZE)) {
                if (openFontSize) {
                    Log.d(TAG, "openFontSize " + openFontSize);
                    // The font-size header is found by fragment class name, so it is found at any
                    // position; the position passed on is always 1. The flag is raised before the
                    // click so that startWithFragment can add FLAG_ACTIVITY_CLEAR_TOP to the
                    // launch.
                    for (Header header: headers) {
                        if (header.fragment != null && header.fragment.equals(TWPreferenceFontSizeFragment.class.getName())) {
                            isFontSizeOpenedDirectly = true;
                            this.onHeaderClick(header, 1);
                            break;
                        }
                    }
                }
            }
        }
    }

    private void setupPreferredReaderPreferences() {

    }

    /**
     * Enables or disables the subscription entries and sets their summaries from the login state
     * and the stored subscription type. Every lookup is null-checked because any of these keys may
     * be absent from the inflated XML. The method is run again after a Play restore attempt to
     * repaint the entries.
     */
    private void setupAbonnementPreferences(){
        // disable the paper subscription pref when the preferred reader can be chosen in settings
        if(TWAppManager.canChoosePreferredReaderInSettings(this)){
            if (findPreference("pref_paper_abo") != null) {
                ((PreferenceScreen)findPreference("pref_paper_abo")).setEnabled(false);
            }
        }
        if (TWLoginHelper.isLoggedIn(this)) {
            // Subscription types are compared case-insensitively. A type matching none of the four
            // leaves the entries as inflated, apart from the preferred-reader rule above.
            if (TWLoginHelper.getSubscriptionType(this).equalsIgnoreCase("digital")) {
                if (findPreference("pref_paper_abo") != null) {
                    ((PreferenceScreen)findPreference("pref_paper_abo")).setEnabled(false);
                }
                if (findPreference("pref_googleplay_abo") != null) {
                    findPreference("pref_googleplay_abo").setEnabled(false);
                }

                if (findPreference("pref_digital_abo") != null) {
                    ((PreferenceScreen)findPreference("pref_digital_abo")).setSummary(R.string.loggedin_digital);
                }
            } else if (TWLoginHelper.getSubscriptionType(this).equalsIgnoreCase("paper")) {
                if (findPreference("pref_digital_abo") != null) {
                    ((PreferenceScreen)findPreference("pref_digital_abo")).setEnabled(false);
                }
                if (findPreference("pref_googleplay_abo") != null) {
                    findPreference("pref_googleplay_abo").setEnabled(false);
                }
                if (findPreference("pref_paper_abo") != null) {
                    ((PreferenceScreen)findPreference("pref_paper_abo")).setSummary(R.string.loggedin_paper);
                }
            } else if (TWLoginHelper.getSubscriptionType(this).equalsIgnoreCase("GOOGLE")) {
                // For a Google Play subscriber, this entry opens the app's store page through a
                // market URI, and the paper and digital entries are then disabled.
                if (findPreference("pref_googleplay_abo") != null) {
                    findPreference("pref_googleplay_abo").setEnabled(true);
                    findPreference("pref_googleplay_abo").setSummary(R.string.loggedin_googleplay);
                    findPreference("pref_googleplay_abo").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                        @Override
                        public boolean onPreferenceClick(Preference preference) {
                            Intent marketIntent = new Intent(Intent.ACTION_VIEW);
                            marketIntent.setData(Uri.parse("market://details?id=" + TWPreferencesActivity.this.getApplicationContext().getPackageName()));
                            startActivity(marketIntent);
                            return true;
                        }
                    });
                }

                disablePaperDigitalSubscription();
            } else if (TWLoginHelper.getSubscriptionType(this).equalsIgnoreCase("all")) {
                if (findPreference("pref_all_abo") != null) {
                    ((PreferenceScreen)findPreference("pref_all_abo")).setEnabled(true);
                }

                if (findPreference("pref_all_abo") != null) {
                    ((PreferenceScreen)findPreference("pref_all_abo")).setSummary(R.string.loggedin_all);
                }
            }
        } else {
            // When the user is logged out and in-app billing is available, the Play entry becomes
            // a restore action. Both callbacks re-run this method so the entries reflect the login
            // state after the attempt.
            if(TWAppManager.isInAppBillingAvailable(this) && findPreference("pref_googleplay_abo") != null){
                // pref item to restore Google Play subscriptions
                final Preference preference = findPreference("pref_googleplay_abo");
                preference.setEnabled(true);
                preference.setSummary(R.string.notloggedin_googleplay);
                preference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                    @Override
                    public boolean onPreferenceClick(Preference preference) {
                        BillingRestoreController bc = new BillingRestoreController(TWPreferencesActivity.this);
                        bc.setOnRestoreListener(new BillingRestoreController.OnRestoreListener() {
                            @Override
                            public void onRestoreSucceeded() {
                                TWToastUtil.showTWToast(TWPreferencesActivity.this, R.string.subscription_restored);
                                setupAbonnementPreferences();
                            }

                            @Override
                            public void onRestoreFailed() {
                                Toast.makeText(TWPreferencesActivity.this, R.string.restore_failed,Toast.LENGTH_LONG).show();
                                setupAbonnementPreferences();
                            }
                        });
                        bc.restoreSubscriptions();
                        return true;
                    }
                });
            }

            // Only the first key found, in the order paper, digital, all, is enabled with its
            // logged-out summary. The Play entry is reached only when none of those three exists.
            if (findPreference("pref_paper_abo") != null) {
                ((PreferenceScreen)findPreference("pref_paper_abo")).setEnabled(true);
                ((PreferenceScreen)findPreference("pref_paper_abo")).setSummary(R.string.notloggedin_paper);
            } else if (findPreference("pref_digital_abo") != null) {
                ((PreferenceScreen)findPreference("pref_digital_abo")).setEnabled(true);
                ((PreferenceScreen)findPreference("pref_digital_abo")).setSummary(R.string.notloggedin_digital);
            } else if (findPreference("pref_all_abo") != null) {
                ((PreferenceScreen)findPreference("pref_all_abo")).setEnabled(true);
                ((PreferenceScreen)findPreference("pref_all_abo")).setSummary(R.string.notloggedin_all);
            }  else if(findPreference("pref_googleplay_abo") != null){
                findPreference("pref_googleplay_abo").setEnabled(true);
                findPreference("pref_googleplay_abo").setSummary(R.string.notloggedin_googleplay);
            }
        }
    }

    /**
     * Used for Play subscribers: greys out the paper and digital entries while giving them their
     * logged-out summaries.
     */
    private void disablePaperDigitalSubscription() {
        if (findPreference("pref_paper_abo") != null) {
            ((PreferenceScreen)findPreference("pref_paper_abo")).setEnabled(false);
            ((PreferenceScreen)findPreference("pref_paper_abo")).setSummary(R.string.notloggedin_paper);
        }

        if (findPreference("pref_digital_abo") != null) {
            ((PreferenceScreen)findPreference("pref_digital_abo")).setEnabled(false);
            ((PreferenceScreen)findPreference("pref_digital_abo")).setSummary(R.string.notloggedin_digital);
        }
    }

    /**
     * Saves the chosen archive period as an int under the preference key and shows the selected
     * entry label as the summary.
     */
    private void setupArchiefPreferences() {
        final ListPreference listPref = (ListPreference) findPreference("pref_archive");
        listPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                Log.e("Settings", "Changed: " + preference.getKey() + ", value: " + newValue);
                // The label is found through the value's index. For example, if the entry values
                // were "7" and "30" and "30" is picked, findIndexOfValue returns 1 and entries[1]
                // is logged and shown.
                FirebaseManager.getInstance().logModifReglage("Changement période d'archivage",
                        listPref.getEntries()[listPref.findIndexOfValue(newValue.toString())].toString());
                // ListPreference values are strings, so the new value is parsed to an Integer
                // before saving. A non-numeric entry value would throw NumberFormatException here.
                TWPreferencesHelper.saveIntValue(TWPreferencesActivity.this, Integer.valueOf((String) newValue), preference.getKey());

                listPref.setSummary(listPref.getEntries()[listPref.findIndexOfValue(newValue.toString())]);
                // Returning true accepts the change, so the ListPreference also records the new
                // value.
                return true;
            }
        });

        // Sets the summary once from the current entry. Later updates come only from the listener.
        listPref.setSummary(listPref.getEntry().toString());
    }

    /**
     * Uses the same save-and-summarise pattern for font size and for page quality, but without
     * analytics logging.
     */
    private void setupFontSizePreferences() {
        final ListPreference listPref = (ListPreference) findPreference("pref_fontsize");
        listPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                Log.e("Settings", "Changed: " + preference.getKey() + ", value: " + newValue);
                TWPreferencesHelper.saveIntValue(TWPreferencesActivity.this, Integer.valueOf((String) newValue), preference.getKey());

                listPref.setSummary(listPref.getEntries()[listPref.findIndexOfValue(newValue.toString())]);
                return true;
            }
        });

        listPref.setSummary(listPref.getEntry().toString());

        final ListPreference qualityPref = (ListPreference) findPreference("pref_pagequality");
        qualityPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                Log.e("Settings", "Changed: " + preference.getKey() + ", value: " + newValue);
                TWPreferencesHelper.saveIntValue(TWPreferencesActivity.this, Integer.valueOf((String) newValue), preference.getKey());

                qualityPref.setSummary(qualityPref.getEntries()[qualityPref.findIndexOfValue(newValue.toString())]);
                return true;
            }
        });

        qualityPref.setSummary(qualityPref.getEntry().toString());
    }

    /**
     * Shows the device's ANDROID_ID as a title and the app version as the version entry's title.
     * Tapping the version entry opens a feedback email.
     */
    private void updateAboutPreferences() {
        findPreference("pref_device_id").setTitle(Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID));
        final Preference preference = findPreference("pref_about_version");
        preference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference pref) {
                try {
                    final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
                    emailIntent.setType("plain/text");
                    emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] { "support@publisher.example" });
                    emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, getResources().getString(R.string.feedback_android));
                    // The body lists the app version, SDK level and device build fields.
                    // getPackageInfo can throw NameNotFoundException; the catch below then skips
                    // sending, and the click still counts as handled.
                    emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, "Application version: " + getPackageManager().getPackageInfo(getPackageName(), 0).versionName +
                            "\nAndroid version: " + android.os.Build.VERSION.SDK_INT +
                            "\nBrand: " + android.os.Build.BRAND +
                            "\nManufacturer " + android.os.Build.MANUFACTURER +
                            "\nModel:" + android.os.Build.MODEL +
                            "\nProduct: " + android.os.Build.PRODUCT);
                    File file = TWUtils.logFile(TWPreferencesActivity.this);
                    if (file.exists()) {
                        // The log file is attached only if it exists. It goes through a
                        // FileProvider whose authority is the package name, with a read grant so
                        // the receiving app can open the content URI.
                        emailIntent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(TWPreferencesActivity.this, getPackageName(), file));
                        emailIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    }
                    // A chooser lets the user pick any app that handles ACTION_SEND.
                    startActivity(Intent.createChooser(emailIntent, getString(R.string.send_feedback)));

                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
                return true;
            }
        });

        try {
            preference.setTitle(this.getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Binds the three alert checkboxes to their stored values and the shared listener. Offline,
     * the info entry is turned into a no-internet notice and the checkboxes are disabled; online,
     * the info entry is removed from its category.
     */
    private void updateMessagesPreferences() {
        final CheckBoxPreference newsPref = (CheckBoxPreference) findPreference("news_alert");
        newsPref.setOnPreferenceChangeListener(checkboxChangeListener);
        newsPref.setChecked(TWPreferencesHelper.getSettingsBooleanValue(this, "news_alert"));

        final CheckBoxPreference marketingPref = (CheckBoxPreference) findPreference("marketing_alert");
        marketingPref.setOnPreferenceChangeListener(checkboxChangeListener);
        marketingPref.setChecked(TWPreferencesHelper.getSettingsBooleanValue(this, "marketing_alert"));

        final CheckBoxPreference serviceAlertPref = (CheckBoxPreference) findPreference("service_alert");
        serviceAlertPref.setOnPreferenceChangeListener(checkboxChangeListener);
        serviceAlertPref.setChecked(TWPreferencesHelper.getSettingsBooleanValue(this, "service_alert"));


        PreferenceCategory mCategory = (PreferenceCategory) findPreference("key_category_berichten");
        PreferenceScreen mBerichten = (PreferenceScreen) findPreference("key_berichten");
        if (!TWUtils.haveNetworkConnection(this)) {
            mBerichten.setTitle(getResources().getString(R.string.nointernet));
            mBerichten.setSummary(getResources().getString(R.string.messages_nointernet));

            serviceAlertPref.setEnabled(false);
            newsPref.setEnabled(false);
            marketingPref.setEnabled(false);
        } else {
            if (mBerichten != null)
                mCategory.removePreference(mBerichten);
        }
    }

    /**
     * Shared by the three alert checkboxes. It logs an allow or deny event with the preference
     * title, saves the new boolean under the preference key, and accepts the change. The boolean
     * casts require that only CheckBoxPreferences use it.
     */
    Preference.OnPreferenceChangeListener checkboxChangeListener = new Preference.OnPreferenceChangeListener() {

        @Override
        public boolean onPreferenceChange(Preference preference, Object newValue) {
            Log.e("Settings", "Changed: " + preference.getKey() + ", value: " + newValue);
            FirebaseManager.getInstance().logModifReglage((boolean) newValue ? "Autoriser les notifications" : "Refuser les notifications",
                    preference.getTitle().toString());

            TWPreferencesHelper.saveBooleanValue(TWPreferencesActivity.this, (Boolean) newValue, preference.getKey());

            return true;
        }
    };

    @SuppressWarnings("deprecation")
    @Override
    public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference) {
         // The base handling still runs, but false is always returned whatever it decided.
         super.onPreferenceTreeClick(preferenceScreen, preference);

         return false;
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onBuildHeaders(List<Header> target) {
        if (TWUtils.isHoneycombTablet(this)) {
            loadHeadersFromResource(R.xml.preference_headers, target);
        } else {
            loadHeadersFromResource(R.xml.preference_phone_headers, target);
        }

        // if newsstand is disabled, remove newsstand preferences
        if (!TWAppManager.isNewsstandEnabledByConfig(this)) {
            // The match is stored and removed after the loop, because removing from the list
            // inside a for-each loop would throw ConcurrentModificationException.
            Header removeHeader = null;
            for (Header header : target) {
                if (header.fragment != null && header.fragment.equals(TWPreferenceNewsstandFragment.class.getName())) {
                    removeHeader = header;
                    break;
                }
            }

            if (removeHeader != null) {
                target.remove(removeHeader);
            }
        }

        if (TWAppManager.isNextGenOnly(this)) {
            Header removeHeader = null;
            for (Header header : target) {
                if (header.titleRes == R.string.reading_preference) {
                    removeHeader = header;
                    break;
                }
            }
            if (removeHeader != null) {
                target.remove(removeHeader);
            }
        }

        if (!TWAppManager.enablePrivacyPolicy(this)) {
            Header removeHeader = null;
            for (Header header : target) {
                if (header.titleRes == R.string.pref_category_privacy_policy) {
                    removeHeader = header;
                    break;
                }
            }
            if (removeHeader != null) {
                target.remove(removeHeader);
            }
        }

        // Keeps a reference to the filtered list. Each removal above shifts later headers down one
        // place, which changes which header index 2 in onCreate refers to.
        headers = target;
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onHeaderClick(Header header, int position) {
        if (header != null && header.fragment != null) {
            boolean isBrandSelectionFragment = false;
            String screenName = "";
            if (header.fragment.equals(TWPreferenceAbonnementFragment.class.getCanonicalName())) {
                screenName = "Abonnement";
            } else if (header.titleRes == R.string.pref_category_privacy_policy) {
                Intent intent = new Intent(this, TWWebviewActivity.class);
                String redirectorUrl = RedirectorManager.getRedirectorUrlForRedirectorType(RedirectorManager.RedirectorType.PRIVACY_POLICY, null, this);
                // If the redirector yields no URL, the click does nothing instead of opening an
                // empty web view.
                if (redirectorUrl != null && redirectorUrl.length() > 0) {
                    intent.putExtra(TWWebviewActivity.WEB_URL, redirectorUrl);
                    startActivity(intent);
                }
                return;
            } else if (header.titleRes == R.string.pref_about_faq) {
                Intent intent = new Intent(this, TWWebviewActivity.class);
                String redirectorUrl = RedirectorManager.getRedirectorUrlForRedirectorType(RedirectorManager.RedirectorType.FAQ, null, this);
                if (redirectorUrl != null && redirectorUrl.length() > 0) {
                    intent.putExtra(TWWebviewActivity.WEB_URL, redirectorUrl);
                    startActivity(intent);
                }
                return;
            } else if (header.fragment.equals(TWPreferenceRegioFragment.class.getCanonicalName())) {
                screenName = "Editions";
            } else if (header.fragment.equals(TWPreferenceBrandSelectionFragment.class.getCanonicalName())) {
                isBrandSelectionFragment = true;
                screenName = "Brands";
            } else if (header.fragment.equals(TWPreferenceArchiveFragment.class.getCanonicalName())) {
                screenName = "Archives";
            } else if (header.fragment.equals(TWPreferenceMessagesFragment.class.getCanonicalName())) {
                screenName = "Alertes";
            } else if (header.fragment.equals(TWPreferenceAboutFragment.class.getCanonicalName())) {
                screenName = "A propos";
            } else if (header.fragment.equals(TWPreferenceFontSizeFragment.class.getCanonicalName())) {
                screenName = "Lisibilite";
            } else if (header.fragment.equals(TWPreferenceNewsstandFragment.class.getCanonicalName())) {
                screenName = "T\u00e9l\u00e9chargement automatique";
            }
            // A header that matches none of the branches is logged with an empty screen name.
            FirebaseManager.getInstance().logScreenSettings("" + screenName, null);
            TWAnalyticsXiti.getInstance().sendScreenView(screenName);

            if (TWAppManager.isMultipleBrandProductApp(this)) {
                if (isBrandSelectionFragment) {
                    Intent intent = new Intent(this, TWBrandProductSelectionActivity.class);
                    startActivity(intent);
                    return;
                }
            }
        }

        super.onHeaderClick(header, position);
    }

    @SuppressWarnings("deprecation")
    @Override
    public void startWithFragment(String fragmentName, Bundle args, Fragment resultTo, int requestCode, int titleRes, int shortTitleRes) {
        final Intent intent = onBuildStartFragmentIntent(fragmentName, args, titleRes, shortTitleRes);
        if (isFontSizeOpenedDirectly) {
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            isFontSizeOpenedDirectly = false;
        }
        // With no result fragment the intent is started plainly. Otherwise the result goes back to
        // resultTo with requestCode.
        if (resultTo == null) {
            startActivity(intent);
        } else {
            resultTo.startActivityForResult(intent, requestCode);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // If TWApplication reports a return from the background, a refresh broadcast is sent on
        // the app's refresh action. The transition timer is stopped either way, pairing with the
        // start in onPause.
        TWApplication twApplication = (TWApplication) this.getApplication();
        if (twApplication.wasInBackground) {
            Log.d(TAG, "APP WAS IN BACKGROUND!!");
            Intent refresh = new Intent();
            refresh.setAction(TWUtils.actionRefreshFilter(getApplicationContext()));
            sendBroadcast(refresh);
        }
        twApplication.stopActivityTransitionTimer();
    }

    @Override
    public void onPause() {
        super.onPause();

        TWApplication twApplication = (TWApplication) this.getApplication();
        // Started on every pause and stopped again by onResume.
        twApplication.startActivityTransitionTimer();
    }

    @Override
    protected boolean isValidFragment(String fragmentName) {
        if (fragmentName == null) {
            return false;
        }
        String packageName = TWPreferencesActivity.class.getPackage().getName();
        return fragmentName.startsWith(packageName + ".")
                && fragmentName.indexOf('.', packageName.length() + 1) < 0;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // updating user profiles
        TWUserValidationHelper uvh = new TWUserValidationHelper(this);
        uvh.updateUserProfiles();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up only finishes this activity and returns to whatever started it; it does not navigate
        // to a declared parent.
        switch (item.getItemId()) {
            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Runs the same profile refresh as onDestroy, after the base back handling.
        super.onBackPressed();

        // updating user profiles
        TWUserValidationHelper uvh = new TWUserValidationHelper(this);
        uvh.updateUserProfiles();
    }
}
