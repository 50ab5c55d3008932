/*
 * Drives the settings screen under Robolectric, one test per page. Each test builds the
 * preferences activity, clicks a header row by its shown title, then taps preference rows or
 * list-dialog items. It then checks what the app's preference helpers stored, which broadcasts or
 * activities followed, or what the stub server recorded for the user. Every test gets a fresh
 * server and session in startServerAndSession, which stopServer tears down. The activity
 * controller field is set by openPage or by the test itself before shownPage reads it. Effects
 * that arrive later are polled with StartApp.idleUntil under a timeout rather than asserted at
 * once.
 */
package com.ixtazo.twpublishing.ui.preferences;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceFragment;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.ixtazo.twpublishing.R;
import com.ixtazo.twpublishing.StartApp;
import com.ixtazo.twpublishing.TWApplication;
import com.ixtazo.twpublishing.analytics.TWDreAnalyticsAsync;
import com.ixtazo.twpublishing.api.TWApiException;
import com.ixtazo.twpublishing.api.TWDownloadHelper;
import com.ixtazo.twpublishing.api.TWLoginHelper;
import com.ixtazo.twpublishing.constants.PreferredReaderButtonState;
import com.ixtazo.twpublishing.helper.ArchiveHelper;
import com.ixtazo.twpublishing.ui.TWUserConsentActivity;
import com.ixtazo.twpublishing.ui.to.HtmlFragment;
import com.ixtazo.twpublishing.utils.FontSizeManager;
import com.ixtazo.twpublishing.utils.TWPreferencesHelper;
import com.ixtazo.twpublishing.utils.TWUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import stubs.server.StubServer;

/** The settings pages as the home's menu opens them, against the publisher stand-in. */
@RunWith(RobolectricTestRunner.class)
public class TWPreferencesActivityTest {
    /**
     * Robolectric's application cast to the app's own class; it serves preference reads, broadcast
     * shadows and system services alike.
     */
    private final TWApplication app = (TWApplication) RuntimeEnvironment.getApplication();
    /**
     * Login callbacks append here while idleUntil's lambda reads it, so a copy-on-write list lets
     * both run without extra locking.
     */
    private final List<String> events = new CopyOnWriteArrayList<>();
    private StubServer server;
    /**
     * Holds only the most recently built activity; each openPage call replaces it, so shownPage
     * and later assertions see the newest settings screen.
     */
    private ActivityController<TWPreferencesActivity> settings;

    @Before
    public void startServerAndSession() throws Exception {
        // The server reference is kept so stopServer can shut down exactly the instance this test
        // started.
        server = StartApp.startServer();
        StartApp.openSession();
    }

    @After
    public void stopServer() {
        server.stop();
        // the survey analytics an agreement started keep a static instance tied to this test's application
        TWDreAnalyticsAsync.deinit();
    }


    /** Opens the settings from the home's menu and taps the header with this title; returns its page. */
    private PreferenceFragment openPage(String title) {
        // setup() drives the activity through create, start and resume, so the header list is
        // populated before it is scanned.
        settings = Robolectric.buildActivity(TWPreferencesActivity.class).setup();
        ListView headers = settings.get().getListView();
        // Scans every header and clicks each one whose resolved title equals the argument exactly;
        // with no match nothing is clicked and shownPage then fails.
        for (int i = 0; i < headers.getAdapter().getCount(); i++) {
            PreferenceActivity.Header header = (PreferenceActivity.Header) headers.getAdapter().getItem(i);
            // Passing the resources lets getTitle return the text whether the header holds a
            // resource id or a literal title.
            if (title.equals(header.getTitle(app.getResources()).toString())) {
                headers.performItemClick(null, i, i);
            }
        }
        return shownPage();
    }

    private PreferenceFragment shownPage() {
        // A header click commits its page through a fragment transaction; executing pending ones
        // makes that page appear in getFragments below.
        settings.get().getFragmentManager().executePendingTransactions();
        // Returns the first PreferenceFragment in the manager's list, so with several attached the
        // list order decides.
        for (Fragment f : settings.get().getFragmentManager().getFragments()) {
            if (f instanceof PreferenceFragment) {
                return (PreferenceFragment) f;
            }
        }
        throw new AssertionError("no page shown");
    }

    /** Taps a preference of a settings page, as a finger on its row. */
    private static void tap(PreferenceFragment page, String key) {
        // The row is located by identity against the adapter items and clicked through the list,
        // so the preference reacts exactly as to a real tap.
        Preference entry = page.findPreference(key);
        ListView list = page.getView().findViewById(android.R.id.list);
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getItem(i) == entry) {
                list.performItemClick(null, i, i);
                return;
            }
        }
        // Reached when the key is unknown or the preference has no row in the list.
        throw new AssertionError("no " + key);
    }

    /** Picks an entry of the list dialog a tap opened. */
    private static void choose(int item) {
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        // The first run lets the tap's dialog be shown before it is fetched; the second lets work
        // posted by the click handler finish before the caller asserts.
        main.runToEndOfTasks();
        // item is a zero-based index into the dialog's list entries.
        shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).clickOnItem(item);
        main.runToEndOfTasks();
    }

    @Test
    public void fontSizeIsStoredForTheArticlesAndTheReadersAreTold() {
        PreferenceFragment readability = openPage("Readability");
        tap(readability, "pref_fontsize");
        choose(3);
        // Worked case: choosing index 3 must store 20 as the selected size and set the summary to
        // "Extra large".
        assertEquals(20, FontSizeManager.getSelectedFontSize(app));
        assertEquals("Extra large", readability.findPreference("pref_fontsize").getSummary());
        // Expects the font-size broadcast to be the first broadcast this test sent.
        assertEquals(TWPreferenceFontSizeFragment.UPDATE_FONT_SIZE, shadowOf(app).getBroadcastIntents().get(0).getAction());
    }

    @Test
    public void uncheckingPaperReadingStoresTheDigitalReaderAndTellsTheReaderButton() {
        // Stores the PDF mode, as its ordinal, before the page opens, so the tap starts from paper
        // reading.
        TWPreferencesHelper.saveIntValue(app, TWDownloadHelper.DownloadMode.DownloadModePDF.ordinal(), TWPreferencesHelper.UserPrefs.UD_PREFERED_READER);
        PreferenceFragment reading = openPage("Reading preference");
        tap(reading, "pref_read_paper");
        assertEquals(TWDownloadHelper.DownloadMode.DownloadModeTabletOptimized, TWPreferencesHelper.getPreferedReaderVersion(app));
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        // Reads the last broadcast sent, the one the tap produced, and checks both its action and
        // the button-state extra.
        assertEquals(HtmlFragment.UPDATE_PREFERRED_READER_BUTTON_STATE, sent.get(sent.size() - 1).getAction());
        assertEquals(PreferredReaderButtonState.NEXTGEN.toString(), sent.get(sent.size() - 1).getStringExtra("preferredReaderButtonState"));
    }

    @Test
    @Config(qualifiers = StartApp.TABLET)
    public void landscapeReadingStoresThePageModeOfTheBoxLeftChecked() {
        // The tablet page starts in mode 1; tapping the double box leaves single checked with mode
        // 0, and tapping single restores double with mode 1.
        PreferenceFragment landscape = openPage("Landscape reading");
        assertEquals(1, TWPreferencesHelper.getReplicaPageMode(app));
        tap(landscape, "pref_toggle_double_page");
        assertTrue(((CheckBoxPreference) landscape.findPreference("pref_toggle_single_page")).isChecked());
        assertEquals(0, TWPreferencesHelper.getReplicaPageMode(app));
        tap(landscape, "pref_toggle_single_page");
        assertTrue(((CheckBoxPreference) landscape.findPreference("pref_toggle_double_page")).isChecked());
        assertEquals(1, TWPreferencesHelper.getReplicaPageMode(app));
    }

    @Test
    public void theVersionEntryMailsTheLogcatAsContentTheMailAppMayReadAlsoAfterTheAboutPageIsLeft() throws Exception {
        // a logcat dump (this machine has no logcat to run)
        File logcat = TWPreferenceAboutFragment.getLogCatFile(app);
        // Writes the dump at the path the about fragment itself reports, so sendEmail finds a file
        // to attach.
        Files.write(logcat.toPath(), "logcat".getBytes("UTF-8"));

        TWPreferenceAboutFragment about = (TWPreferenceAboutFragment) openPage("About");
        // commitNow detaches the page synchronously, so sendEmail must build the mail from the
        // activity passed to it rather than from its own attachment.
        settings.get().getFragmentManager().beginTransaction().remove(about).commitNow();
        about.sendEmail(settings.get());
        // The mail activity starts asynchronously; this polls for up to ten seconds for it.
        StartApp.idleUntil(() -> shadowOf(settings.get()).peekNextStartedActivity() != null, 10_000);
        // The started intent is a chooser; the mail intent it wraps sits in EXTRA_INTENT.
        Intent mail = shadowOf(settings.get()).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        List<Uri> attached = mail.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        // The last attachment must carry the content scheme, shared through a provider rather than
        // as a file path.
        assertEquals("content", attached.get(attached.size() - 1).getScheme());
    }

    @Test
    public void googlePlayRowRestoresASubscriptionWhenLoggedOut() throws Exception {
        // The session from setup is not logged in, so the tap takes the restore path.
        tap(openPage("Subscription"), "pref_googleplay_abo");
        // the Play billing client reaches no store here: nothing is restored
        String failed = app.getString(R.string.restore_failed);
        // Waits up to thirty seconds for the restore_failed toast text.
        StartApp.idleUntil(() -> failed.equals(ShadowToast.getTextOfLatestToast()), 30_000);
        assertFalse(TWLoginHelper.isLoggedIn(app));
    }

    @Test
    public void archiveDaysAreStoredForTheArchive() {
        PreferenceFragment archive = openPage("Archive");
        // Before any choice the summary shows the 14-day value; choosing entry 0 must store 7 and
        // update the summary to match.
        assertEquals("14 days", archive.findPreference("pref_archive").getSummary());
        tap(archive, "pref_archive");
        choose(0);
        assertEquals(7, TWPreferencesHelper.getArchiveIntValue(app, "pref_archive"));
        assertEquals("7 days", archive.findPreference("pref_archive").getSummary());
    }

    @Test
    public void notificationChoiceIsSentToTheServerOnLeavingTheSettings() throws Exception {
        PreferenceFragment messages = openPage("Notifications");
        // all_alerts starts checked; a single tap must clear all three stored alert flags.
        assertTrue(((CheckBoxPreference) messages.findPreference("all_alerts")).isChecked());
        tap(messages, "all_alerts");
        assertFalse(TWPreferencesHelper.getSettingsBooleanValue(app, "news_alert"));
        assertFalse(TWPreferencesHelper.getSettingsBooleanValue(app, "marketing_alert"));
        assertFalse(TWPreferencesHelper.getSettingsBooleanValue(app, "service_alert"));

        // Leaving the settings sends the choice; the server update arrives later, so the wait runs
        // until the key appears.
        settings.get().onBackPressed();
        // The user id was stored by the session opened in setup and is the key under which the
        // server keeps profiles.
        int userId = TWPreferencesHelper.getIntvalue(app, "UD_USER_ID");
        StartApp.idleUntil(() -> server.userProfiles(userId).containsKey("AllowPublisherMessages"), 30_000);
        // The server records the flags as the strings "false", not booleans.
        assertEquals("false", server.userProfiles(userId).get("AllowPublisherMessages"));
        assertEquals("false", server.userProfiles(userId).get("AllowMarketingMessages"));
        assertEquals("false", server.userProfiles(userId).get("AllowServiceMessages"));
    }

    @Test
    public void automaticDownloadCanBeTurnedOffBySubscribersOnWifi() throws Exception {
        // Logs in through the app's own login helper against the server; the listener records the
        // outcome into events.
        TWLoginHelper login = new TWLoginHelper(app);
        login.setOnSubscriptionsHelperListener(new TWLoginHelper.onSubscriptionsHelperListener() {
            @Override
            public void onLoginResult() {
                events.add("login");
            }

            @Override
            public void onApiException(TWApiException exception) {
                events.add("login failed");
            }
        });
        login.authenticate("subscriber@example.com", "daily2025", "Publisher", false);
        // A failed login records "login failed" instead, and this wait never sees "login".
        StartApp.idleUntil(() -> events.contains("login"), 30_000);

        PreferenceFragment offWifi = openPage("Automatic download");
        // With no wifi network active, the automatic-download row is disabled.
        assertFalse(offWifi.findPreference("key_newsstand_enabled").isEnabled());

        // Makes the connectivity shadow report a connected wifi network; the page is then rebuilt
        // by openPage so it reads the new state.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        PreferenceFragment onWifi = openPage("Automatic download");
        // Enabled before the tap; one tap must turn it off.
        assertTrue(TWUtils.isNewsstandEnabled(app));
        tap(onWifi, "key_newsstand_enabled");
        assertFalse(TWUtils.isNewsstandEnabled(app));
    }

    @Test
    public void editionPageChangesTheRegionAndClosesTheSettings() throws Exception {
        ListView regions = openPage("Edition").getView().findViewById(android.R.id.list);
        // The region list fills only after loading, so the wait runs until the adapter has rows.
        StartApp.idleUntil(() -> regions.getAdapter() != null && regions.getAdapter().getCount() > 0, 30_000);
        // The first region is already checked; clicking it must still store the region and finish
        // the settings.
        assertTrue(regions.isItemChecked(0));
        regions.performItemClick(null, 0, 0);
        StartApp.idleUntil(() -> settings.get().isFinishing(), 30_000);
        assertEquals("Central", TWPreferencesHelper.getRegioName(app));
        // The region choice must also reach the user's profile on the server under "Regio".
        assertEquals("TWDAILY", server.userProfiles(TWPreferencesHelper.getIntvalue(app, "UD_USER_ID")).get("Regio"));
    }

    @Test
    @Config(qualifiers = StartApp.TABLET)
    public void changeRegionOfTheTabletsSideMenuOpensTheEditionPage() throws Exception {
        // The OPEN_REGION extra makes the activity show the edition page directly, with no header
        // click, so the controller is assigned here for shownPage.
        settings = Robolectric.buildActivity(TWPreferencesActivity.class,
                new Intent(app, TWPreferencesActivity.class).putExtra(TWPreferencesActivity.OPEN_REGION, true)).setup();
        PreferenceFragment edition = shownPage();
        assertTrue(edition instanceof TWPreferenceRegioFragment);
        // the stand-in's regions, chosen as on the phone's Edition page (test above)
        ListView regions = edition.getView().findViewById(android.R.id.list);
        StartApp.idleUntil(() -> regions.getAdapter() != null && regions.getAdapter().getCount() > 0, 30_000);
    }

    /** Taps "Privacy settings" on the about page and a button of the consent dialog it opens; returns that screen. */
    private TWUserConsentActivity choosePrivacy(PreferenceFragment about, int button) {
        tap(about, "pref_about_privacy_settings");
        // Builds the consent screen from the intent the tap started; its dialog appears during
        // setup.
        TWUserConsentActivity privacy = Robolectric.buildActivity(TWUserConsentActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return privacy;
    }

    @Test
    public void privacySettingsCloseOnAChoiceThatTurnsAnalyticsAndCrashlyticsOffOrOn() throws Exception {
        // where Firebase Analytics and Crashlytics keep their collection switches
        SharedPreferences analytics = app.getSharedPreferences("com.google.android.gms.measurement.prefs", 0);
        SharedPreferences crashlytics = app.getSharedPreferences("com.google.firebase.crashlytics", 0);
        PreferenceFragment about = openPage("About");

        // The negative button must close the consent screen and switch both collections off;
        // analytics is written later, so it is polled.
        assertTrue(choosePrivacy(about, DialogInterface.BUTTON_NEGATIVE).isFinishing());
        StartApp.idleUntil(() -> !analytics.getBoolean("measurement_enabled", true), 10_000);
        assertFalse(crashlytics.getBoolean("firebase_crashlytics_collection_enabled", true));

        assertTrue(choosePrivacy(about, DialogInterface.BUTTON_POSITIVE).isFinishing());
        StartApp.idleUntil(() -> analytics.getBoolean("measurement_enabled", false), 10_000);
        assertTrue(crashlytics.getBoolean("firebase_crashlytics_collection_enabled", false));
        // A choice closes only the consent screen; the settings activity stays open.
        assertFalse(settings.get().isFinishing());
    }
}
