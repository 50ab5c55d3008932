/*
 * Builds the About settings screen from an XML resource and wires each known preference key to an
 * action. Actions include showing the device's Android ID, opening redirector-provided pages in
 * TWWebviewActivity, opening the consent screen and sending analytics screen events. Every
 * preference is looked up by key and configured only when present, so the XML may leave any of
 * them out. Tapping the version entry starts a feedback e-mail: collectLogcat dumps logcat into a
 * file on a background thread, then its callback builds an ACTION_SEND_MULTIPLE chooser with
 * device details and the log files that exist. getLogCatFile gives the writer and the reader the
 * same path.
 */
package com.ixtazo.twpublishing.ui.preferences;

import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;
import android.provider.Settings;

import androidx.core.content.FileProvider;

import com.ixtazo.twpublishing.R;
import com.ixtazo.twpublishing.analytics.FirebaseManager;
import com.ixtazo.twpublishing.analytics.TWAnalyticsXiti;
import com.ixtazo.twpublishing.api.RedirectorManager;
import com.ixtazo.twpublishing.helper.TWDownloadFileManager;
import com.ixtazo.twpublishing.ui.TWUserConsentActivity;
import com.ixtazo.twpublishing.ui.TWWebviewActivity;
import com.ixtazo.twpublishing.utils.TWUtils;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Method;
import java.util.ArrayList;

public class TWPreferenceAboutFragment extends PreferenceFragment {

    /**
     * Click listener that sends a screen view for the About screen, plus an extra legal-notice
     * view when its label is "Conditions". mName is the label given at construction and is
     * compared by exact string.
     */
    class OnAproposPreferenceAnalyticsClickListener implements Preference.OnPreferenceClickListener {
        String mName;

        public OnAproposPreferenceAnalyticsClickListener(String name) {
            mName = name;
        }

        @Override
        public boolean onPreferenceClick(Preference preference) {
            // Do not send event with no action (DeviceID)
            if (!preference.getKey().equals("pref_device_id")) {
                // Firebase screen event
                FirebaseManager.getInstance().logScreenSettings("A propos", preference.getTitle().toString());
                TWAnalyticsXiti.getInstance().sendScreenView("A propos");
            }

            // This is checked apart from the key test, so a "Conditions" listener sends both the
            // About view and the legal-notice view.
            if (mName.equals("Conditions")) {
                TWAnalyticsXiti.getInstance().sendScreenView("Mentions l\u00e9gales");
            }
            // Returning false leaves the click unhandled, so the preference still launches its own
            // intent if it has one. The disclaimer entry depends on this to open its web page.
            return false;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // This must run before the findPreference calls below, which look keys up in the hierarchy
        // inflated here.
        addPreferencesFromResource(R.xml.preferences_about);

        Preference devicePreference = (Preference) findPreference("pref_device_id");
        if (devicePreference != null) {
            // The title shows Settings.Secure.ANDROID_ID. The listener's key check on
            // pref_device_id makes a tap here send no analytics.
            devicePreference.setTitle(Settings.Secure.getString(getActivity().getContentResolver(), Settings.Secure.ANDROID_ID));

            devicePreference.setOnPreferenceClickListener(new OnAproposPreferenceAnalyticsClickListener("DeviceID"));
        }

        Preference disclaimerPref = (Preference) findPreference("pref_disclaimer");
        if (disclaimerPref != null) {

            Intent i = new Intent(getActivity(), TWWebviewActivity.class);
            // The URL is resolved once, at creation, and stored under the literal "url" extra. The
            // FAQ and policy entries instead resolve theirs on each click and use
            // TWWebviewActivity.WEB_URL.
            i.putExtra("url", RedirectorManager.getRedirectorUrlForRedirectorType(RedirectorManager.RedirectorType.DISCLAIMER, null, getActivity()));
            disclaimerPref.setIntent(i);

            disclaimerPref.setOnPreferenceClickListener(new OnAproposPreferenceAnalyticsClickListener("Conditions"));
        }

        Preference versionPref = (Preference) findPreference("pref_about_version");
        if (versionPref != null) {
            // Anonymous subclass: a tap starts the feedback e-mail first, then runs the base
            // analytics. It returns true, so no intent attached to this preference is launched.
            versionPref.setOnPreferenceClickListener(new OnAproposPreferenceAnalyticsClickListener("Version") {

                @Override
                public boolean onPreferenceClick(Preference preference) {
                    sendEmail(getActivity());
                    super.onPreferenceClick(preference);
                    return true;
                }
            });
            try {
                // The title becomes the installed versionName. If the package lookup fails, the
                // title keeps the value from the XML.
                versionPref.setTitle(getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0).versionName);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }

            // Platform version entry, placed at the position of the version preference.
            Preference aboutPlatformPreference = new Preference(getActivity());
            aboutPlatformPreference.setSummary(R.string.pref_about_platform_version);
            aboutPlatformPreference.setTitle("platform/4.9.8");
            aboutPlatformPreference.setOrder(versionPref.getOrder());
            getPreferenceScreen().addPreference(aboutPlatformPreference);

        }

        Preference faqPref = (Preference) findPreference("pref_about_faq");
        if (faqPref != null) {
            faqPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {

                    Intent faqPageIntent = new Intent(getActivity(), TWWebviewActivity.class);

                    String faqUrl = RedirectorManager.getRedirectorUrlForRedirectorType(RedirectorManager.RedirectorType.FAQ, null, getActivity());

                    // A null or empty URL skips only the navigation; the two analytics events
                    // below are still sent.
                    if (faqUrl != null && faqUrl.length() > 0) {
                        faqPageIntent.putExtra(TWWebviewActivity.WEB_URL, faqUrl);
                        startActivity(faqPageIntent);
                    }
                    // Firebase screen event
                    FirebaseManager.getInstance().logScreenSettings("A propos", preference.getTitle().toString());
                    TWAnalyticsXiti.getInstance().sendScreenView("A propos");
                    return true;
                }
            });
        }

        Preference privacyPolicyPref = (Preference) findPreference("pref_about_privacy_policy");
        if (privacyPolicyPref != null) {
            privacyPolicyPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {

                    Intent privacyPolicyIntent = new Intent(getActivity(), TWWebviewActivity.class);

                    String privacyPolicykUrl = RedirectorManager.getRedirectorUrlForRedirectorType(RedirectorManager.RedirectorType.PRIVACY_POLICY, null, getActivity());

                    if (privacyPolicykUrl != null && privacyPolicykUrl.length() > 0) {
                        privacyPolicyIntent.putExtra(TWWebviewActivity.WEB_URL, privacyPolicykUrl);
                        // Unlike the FAQ entry, this passes the preference title on as the page
                        // title. It sends no analytics.
                        privacyPolicyIntent.putExtra(TWWebviewActivity.WEB_TITLE, preference.getTitle());
                        startActivity(privacyPolicyIntent);
                    }
                    return true;
                }
            });
        }

        Preference dataPolicyPref = (Preference) findPreference("pref_about_data_policy");
        if (dataPolicyPref != null) {
            dataPolicyPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {

                    Intent dataPolicyIntent = new Intent(getActivity(), TWWebviewActivity.class);

                    String dataPolicykUrl = RedirectorManager.getRedirectorUrlForRedirectorType(RedirectorManager.RedirectorType.DATA_POLICY, null, getActivity());

                    if (dataPolicykUrl != null && dataPolicykUrl.length() > 0) {
                        dataPolicyIntent.putExtra(TWWebviewActivity.WEB_URL, dataPolicykUrl);
                        dataPolicyIntent.putExtra(TWWebviewActivity.WEB_TITLE, preference.getTitle());
                        startActivity(dataPolicyIntent);
                    }
                    return true;
                }
            });
        }

        Preference privacySettingsPref = (Preference) findPreference("pref_about_privacy_settings");
        if (privacySettingsPref != null) {
            privacySettingsPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    // Opens the consent screen directly, with no URL lookup and no analytics.
                    Intent intent = new Intent(getActivity(), TWUserConsentActivity.class);

                    startActivity(intent);

                    return true;
                }
            });
        }

        Preference publisherPref = (Preference) findPreference("pref_about_publisher");
        if (publisherPref != null) {
            publisherPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {

                    Intent publisherPageIntent = new Intent(getActivity(), TWWebviewActivity.class);

                    // Uses the CONTACT_CLIENT redirector type. The "Informations" screen view is
                    // sent even when no URL comes back.
                    String publisherUrl = RedirectorManager.getRedirectorUrlForRedirectorType(RedirectorManager.RedirectorType.CONTACT_CLIENT, null, getActivity());

                    if (publisherUrl != null && publisherUrl.length() > 0) {
                        publisherPageIntent.putExtra(TWWebviewActivity.WEB_URL, publisherUrl);

                        startActivity(publisherPageIntent);
                    }

                    // Xiti
                    TWAnalyticsXiti.getInstance().sendScreenView("Informations");

                    return true;
                }
            });
        }

        Preference minolixPref = (Preference) findPreference("pref_about_minolix");
        if (minolixPref != null) {
            minolixPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {

                    Intent minolixPageIntent = new Intent(getActivity(), TWWebviewActivity.class);

                    String minolixPageUrl = RedirectorManager.getRedirectorUrlForRedirectorType(RedirectorManager.RedirectorType.CONTACT_MINOLIX, null, getActivity());

                    if (minolixPageUrl != null && minolixPageUrl.length() > 0) {
                        minolixPageIntent.putExtra(TWWebviewActivity.WEB_URL, minolixPageUrl);
                        startActivity(minolixPageIntent);
                    }
                    return true;
                }
            });
        }

        // These lookups use key strings taken from resources. If a resource string equals a key
        // handled above, this replaces that click listener, because a preference holds only one.
        PreferenceScreen publisherScreen = (PreferenceScreen) findPreference(getString(R.string.pref_about_publisher));
        if (publisherScreen != null) {
            publisherScreen.setOnPreferenceClickListener(new OnAproposPreferenceAnalyticsClickListener("Publisher"));
        }
        PreferenceScreen minolixScreen = (PreferenceScreen) findPreference(getString(R.string.pref_about_minolix));
        if (minolixScreen != null) {
            minolixScreen.setOnPreferenceClickListener(new OnAproposPreferenceAnalyticsClickListener("Developer"));
        }
    }

    /**
     * The logcat dump runs first and the e-mail is built only in its completion callback, so the
     * logcat file has been written before it is attached. The callback runs on the collector's
     * worker thread, not the UI thread.
     */
    protected void sendEmail(final Context context) {
        this.collectLogcat(context, new LogcatCollectorListener() {

            @Override
            public void onCollectDone() {
                try {

                    final Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
                    // This type is replaced by text/plain below; the last setType call is the one
                    // the chooser sees.
                    intent.setType("plain/text");
                    intent.putExtra(Intent.EXTRA_EMAIL, new String[] {"support@mail.example"});
                    intent.putExtra(Intent.EXTRA_SUBJECT, "Feedback " + context.getResources().getString(R.string.app_name));

                    TWUtils.log(context, "Clicked on sending email", TWPreferenceAboutFragment.class, "MessageId:");

                    String version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
                    int androidVersion = android.os.Build.VERSION.SDK_INT;
                    String brand = android.os.Build.BRAND;
                    String manufacturer = android.os.Build.MANUFACTURER;
                    String model = android.os.Build.MODEL;
                    String product = Build.PRODUCT;
                    String deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);

                    // The body has one field per line in a fixed order, ending with the Android
                    // ID, e.g. "Application version: 2.1" then "Android version: 30".
                    String message = "Application version: " + version + "\n"
                            + "Android version: " + androidVersion + "\n"
                            + "Brand: " + brand + "\n"
                            + "Manufacturer " + manufacturer + "\n"
                            + "Model:" + model + "\n"
                            + "Product: " + product + "\n"
                            + "DeviceID: " + deviceId;

                    ArrayList<Uri> uris = new ArrayList<>();

                    intent.putExtra(android.content.Intent.EXTRA_TEXT, message);
                    intent.setType("text/plain");

                    File log = TWUtils.logFile(context);
                    if (log.exists()) {
                        uris.add(Uri.fromFile(log));
                    }

                    File logCatFile = getLogCatFile(context);
                    // The chooser is started only inside this branch. If the logcat file was not
                    // written, no e-mail is offered, even when the app log exists.
                    if (logCatFile.exists()) {
                        String packageName = context.getPackageName();
                        // The authority is the package name, so the manifest's FileProvider must
                        // be declared with that authority and its paths must cover the logcat
                        // directory, or getUriForFile throws.
                        Uri fileUrl = FileProvider.getUriForFile(context, packageName, logCatFile);
                        uris.add(fileUrl);

                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            try {
                                Method m = StrictMode.class.getMethod("disableDeathOnFileUriExposure");
                                m.invoke(null);
                            } catch (Exception exception) {
                                exception.printStackTrace();
                            }
                        }

                        intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
                        // ClipData carries the content URI, so the read and write grant flags
                        // below apply to it. Only the logcat URI is placed there, not the app log.
                        intent.setClipData(ClipData.newRawUri("", fileUrl));
                        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);

                        context.startActivity(Intent.createChooser(intent, context.getString(R.string.send_feedback)));

                    }
                } catch (PackageManager.NameNotFoundException e) {
                    // A failed package lookup ends the whole e-mail step without any message to
                    // the user.
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Each call starts a new thread that writes the current logcat buffer to the shared file and
     * waits for the process to end. onCollectDone runs even when exec fails or the wait is
     * interrupted, so the e-mail step always follows but may find no file.
     */
    private void collectLogcat(final Context context, final LogcatCollectorListener listener) {
        final Thread getLogcatthread = new Thread() {
            @Override
            public void run() {

                File logCatFile = getLogCatFile(context);
                try {
                    // -d dumps the buffer and exits instead of streaming, which lets waitFor
                    // return. -v threadtime adds date, time, pid and tid to each line. -f writes
                    // to the file instead of stdout.
                    Process p = Runtime.getRuntime().exec("logcat -d -v threadtime -f " + logCatFile.getAbsolutePath());
                    p.waitFor();
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                listener.onCollectDone();
            }
        };

        // launch thread
        getLogcatthread.start();
    }

    /**
     * Callback from collectLogcat, called on the worker thread once the dump attempt is over.
     */
    interface LogcatCollectorListener {
        void onCollectDone();
    }

    /**
     * Writer and reader share this path: logcat.txt inside the directory from
     * TWDownloadFileManager. The file itself is not created here.
     */
    public static File getLogCatFile(Context context) {
        File logcatDirectory = TWDownloadFileManager.getLogcatDirectory(context);
        File logCatFile = new File(logcatDirectory, "logcat.txt");
        return logCatFile;
    }
}
