/*
 * Checks that help and the about page's links lead to pages served by StubServer's redirector, and
 * that help falls back to a bundled page when offline. Each test gets a fresh server in setup and
 * stops it in teardown. fetch reads a URL over HTTP, so a test checks both where the app points
 * and what the server returns there. URLs are taken from the shadow WebView or from the intent
 * that tapping a preference starts.
 */
package com.ixtazo.twpublishing.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceScreen;
import android.webkit.WebView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.ixtazo.twpublishing.R;
import com.ixtazo.twpublishing.StartApp;
import com.ixtazo.twpublishing.TWApplication;
import com.ixtazo.twpublishing.ui.preferences.TWPreferenceAboutFragment;
import com.ixtazo.twpublishing.utils.TWPreferencesHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import stubs.server.StubServer;

/** Help pages and the about page's web links against the publisher stand-in's redirector. */
@RunWith(RobolectricTestRunner.class)
public class HelpAndWebPagesTest {
    private final TWApplication app = (TWApplication) RuntimeEnvironment.getApplication();
    private StubServer server;

    @Before
    public void startServer() throws Exception {
        server = StartApp.startServer();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private static String fetch(String url) throws Exception {
        // Reads the whole body as UTF-8; try-with-resources closes the stream even when reading
        // fails.
        try (InputStream in = new URL(url).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    @Test
    public void helpShowsTheRedirectorsFaqPage() throws Exception {
        TWHelpDialogActivity activity = Robolectric.buildActivity(TWHelpDialogActivity.class).setup().get();
        // Idling the main looper lets the work queued during setup run, so the WebView has loaded
        // a URL before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        WebView page = activity.findViewById(R.id.helpWebview);
        String url = shadowOf(page).getLastLoadedUrl();
        // Only the redirector path and the trailing Help are checked, not the segment between.
        // Passing url as the message shows it when the check fails.
        assertTrue(url, url.startsWith(server.baseUrl() + "Redirector/RedirectorService.svc/GetRedirection/") && url.endsWith("/Help"));
        assertTrue(fetch(url).contains("Page <b>Help</b>"));
    }

    @Test
    public void helpWithoutNetworkShowsTheBundledFaq() throws Exception {
        // A null active network makes the device appear offline.
        shadowOf((ConnectivityManager) app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        TWHelpDialogActivity activity = Robolectric.buildActivity(TWHelpDialogActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        WebView page = activity.findViewById(R.id.helpWebview);
        // Bundled content is loaded as data with the asset folder as base URL, so relative
        // references in it resolve against the app's assets.
        assertEquals("file:///android_asset/", shadowOf(page).getLastLoadDataWithBaseURL().baseUrl);
        assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().data.contains("<h1>Help</h1>"));
    }

    /** Taps an entry of the about page; returns the web page it opens. */
    private static Intent tap(TWPreferenceAboutFragment about, String key) {
        PreferenceScreen screen = about.getPreferenceScreen();
        Preference entry = about.findPreference(key);
        ListView list = about.getView().findViewById(android.R.id.list);
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getItem(i) == entry) {
                list.performItemClick(null, i, i);
            }
        }
        // Reading the next started activity also removes it from the queue, so each tap sees only
        // its own intent.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void aboutLinksOpenTheRedirectorsPagesInTheWebView() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        TWPreferenceAboutFragment about = new TWPreferenceAboutFragment();
        // commitNow attaches the fragment synchronously, so its view and preference list exist
        // before the first tap.
        host.getFragmentManager().beginTransaction().add(android.R.id.content, about).commitNow();
        // Each pair is a preference key and the page name its URL must end with and the server's
        // page must show.
        String[][] links = {{"pref_about_publisher", "ContactClient"}, {"pref_about_privacy_policy", "PrivacyPolicy"},
                {"pref_about_data_policy", "DataPolicy"}, {"pref_disclaimer", "Disclaimer"}, {"pref_about_faq", "Help"}};
        for (String[] link : links) {
            Intent intent = tap(about, link[0]);
            assertEquals(TWWebviewActivity.class.getName(), intent.getComponent().getClassName());
            String url = intent.getStringExtra(TWWebviewActivity.WEB_URL);
            assertTrue(url, url.endsWith("/" + link[1]));
            assertTrue(fetch(url).contains("Page <b>" + link[1] + "</b>"));

            // Starting the web activity with the tapped intent checks that it loads exactly the
            // URL it was given.
            TWWebviewActivity web = Robolectric.buildActivity(TWWebviewActivity.class, intent).setup().get();
            assertEquals(url, shadowOf((WebView) web.findViewById(R.id.webview)).getLastLoadedUrl());
        }
        // The privacy settings entry opens the consent screen rather than a web page.
        assertEquals(TWUserConsentActivity.class.getName(), tap(about, "pref_about_privacy_settings").getComponent().getClassName());
    }
}
