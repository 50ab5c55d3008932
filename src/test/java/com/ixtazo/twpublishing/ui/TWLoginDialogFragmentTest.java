/*
 * Drives the login paywall of a paid edition from the home screen. Each test starts the app to its
 * home, opens the paid edition's cover and taps download, which brings up the fragment tagged
 * "login". Helpers fill the e-mail and password fields, read the newest toast's text and ask
 * whether edition 502 is stored as downloaded. The tests combine these to check a good login, a
 * rejected one, logging out on the subscription screen, both forgotten-password routes and buying
 * while billing is unavailable.
 */
package com.ixtazo.twpublishing.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.ixtazo.twpublishing.R;
import com.ixtazo.twpublishing.StartApp;
import com.ixtazo.twpublishing.TWApplication;
import com.ixtazo.twpublishing.api.TWLoginHelper;
import com.ixtazo.twpublishing.helper.ContentPackageHelper;
import com.ixtazo.twpublishing.helper.FileLocationHelper;
import com.ixtazo.twpublishing.ui.preferences.TWSubscriptionActivity;
import com.ixtazo.twpublishing.ui.to.SideMenuMainActivity;

import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import stubs.server.StubServer;

/**
 * Log in, log out, forgot password and buying, from the paywall that the paid sample edition's
 * download opens on the home (edition 502; the stand-in's subscriber may read it, its reader may not).
 */
@RunWith(RobolectricTestRunner.class)
public class TWLoginDialogFragmentTest {
    private static final int PAID_EDITION = 502;

    private StubServer mServer;
    private SideMenuMainActivity mHome;

    @Before
    public void startServer() throws Exception {
        mServer = StartApp.startServer();
    }

    @After
    public void stopServer() {
        mServer.stop();
    }

    private void startHome() throws Exception {
        // The activity the start reaches is finished, and a fresh SideMenuMainActivity is built so
        // the test holds the home it drives in mHome.
        StartApp.startToHome(60_000).finish();
        mHome = Robolectric.buildActivity(SideMenuMainActivity.class).setup().get();
        // a device with room for an edition (Robolectric's disk reports no free blocks)
        ShadowStatFs.registerStats(FileLocationHelper.minolixBaseDirectory(mHome), 100000, 50000, 50000);
    }

    /** Presses the paid edition's download button on the home cover; the paywall comes up. */
    private View downloadThePaidEdition() throws Exception {
        // The cover and its download button show up after this call, hence the wait for isShown
        // before the click.
        mHome.openOrDownloadContentPackage(PAID_EDITION, true);
        StartApp.idleUntil(() -> mHome.findViewById(R.id.coverDownloadButton).isShown(), 10_000);
        mHome.findViewById(R.id.coverDownloadButton).performClick();
        // paywall() yields null until the fragment is added and has created its view, so polling
        // it covers both steps.
        StartApp.idleUntil(() -> paywall() != null, 20_000);
        return paywall();
    }

    private View paywall() {
        TWLoginDialogFragment login = (TWLoginDialogFragment) mHome.getSupportFragmentManager().findFragmentByTag("login");
        // Returning null instead of throwing lets idleUntil poll this until the paywall is ready.
        return login == null ? null : login.getView();
    }

    private static void logIn(View screen, String email, String password) {
        ((EditText) screen.findViewById(R.id.txtEmail)).setText(email);
        ((EditText) screen.findViewById(R.id.txtPassword)).setText(password);
        // Only submits; the login answer comes back from the server later, so every caller waits
        // for its own sign of the result.
        screen.findViewById(R.id.btnConfirm).performClick();
    }

    private static String latestToast() {
        // Reads the text from the toast's own layout, view R.id.text, trimmed. It returns null
        // before any toast has been shown, which keeps the constant-first equals checks null-safe.
        return ShadowToast.getLatestToast() == null ? null
                : ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.text)).getText().toString().trim();
    }

    private boolean paidEditionDownloaded() {
        // Reads the stored record for edition 502, so the check reflects what the app saved rather
        // than what the screen shows.
        return ContentPackageHelper.contentPackageForContentPackageId(PAID_EDITION, mHome).getContentPackageDownloaded();
    }

    @Test
    public void aSubscriberWhoLogsInOnThePaywallDownloadsThePaidEdition() throws Exception {
        startHome();
        logIn(downloadThePaidEdition(), "subscriber@example.com", "daily2025");
        // Waits for the reader fragment and for the application's download flag to clear, so the
        // downloaded check below reads a finished state.
        StartApp.idleUntil(() -> mHome.getHybridReaderFragment() != null
                && !((TWApplication) mHome.getApplicationContext()).isDownloading(), 60_000);

        assertTrue(TWLoginHelper.isLoggedIn(mHome));
        assertTrue(paidEditionDownloaded());
    }

    @Test
    public void aWrongPasswordShowsTheServersMessageAndStaysLoggedOut() throws Exception {
        startHome();
        View paywall = downloadThePaidEdition();
        logIn(paywall, "subscriber@example.com", "wrong");
        // The toast must equal the server's error message word for word once trimmed.
        StartApp.idleUntil(() -> "Unknown e-mail address or wrong password".equals(latestToast()), 20_000);

        assertFalse(TWLoginHelper.isLoggedIn(mHome));
        assertTrue(paywall.isShown());
        assertFalse(paidEditionDownloaded());
    }

    @Test
    public void loggingOutOnTheSubscriptionScreenLocksThePaidEditionAgain() throws Exception {
        startHome();
        // The subscription screen is built with the "digital" aboType extra; its login form lives
        // in the fragment tagged "article", found below.
        TWSubscriptionActivity settings = Robolectric.buildActivity(TWSubscriptionActivity.class,
                new Intent(mHome, TWSubscriptionActivity.class).putExtra("aboType", "digital")).setup().get();
        View screen = settings.getSupportFragmentManager().findFragmentByTag("article").getView();
        logIn(screen, "subscriber@example.com", "daily2025");
        // The logged-in layout shows once login succeeds; waiting on it puts the logout tap after
        // the login.
        StartApp.idleUntil(() -> screen.findViewById(R.id.layoutLoggedIn).isShown(), 20_000);
        assertTrue(TWLoginHelper.isLoggedIn(settings));

        // Once logged in, the same confirm button logs out; the toast and the logged-out layout
        // are checked right away, with no wait.
        screen.findViewById(R.id.btnConfirm).performClick();
        assertEquals(settings.getString(R.string.logged_out), latestToast());
        assertTrue(screen.findViewById(R.id.layoutNotLoggedIn).isShown());
        settings.finish();

        // With the session gone, the download tap brings the paywall back and nothing is
        // downloaded.
        assertNotNull(downloadThePaidEdition());
        assertFalse(paidEditionDownloaded());
    }

    @Test
    public void forgotPasswordSendsTheRequest() throws Exception {
        startHome();
        // the paywall's link opens the publisher's page for it (the redirector knows the type) ...
        downloadThePaidEdition().findViewById(R.id.txtForgetPassword).performClick();
        Intent page = shadowOf(mHome).getNextStartedActivity();
        assertEquals(TWWebviewActivity.class.getName(), page.getComponent().getClassName());
        assertTrue(page.getStringExtra(TWWebviewActivity.WEB_URL).endsWith("/PasswordForgotten"));

        // ... and without such a page, the app's own dialog sends it
        TWForgetPasswordDialogFragment dialog = new TWForgetPasswordDialogFragment();
        dialog.show(mHome.getSupportFragmentManager(), "forgetpassword");
        StartApp.idleUntil(() -> dialog.getView() != null, 5_000);
        EditText email = dialog.getView().findViewById(R.id.txtForgetEmail);
        email.setText("subscriber@example.com");
        email.onEditorAction(EditorInfo.IME_ACTION_GO);
        StartApp.idleUntil(() -> mHome.getString(R.string.lost_password_success).equals(latestToast()), 20_000);

        // Scans every tracking event the server received; |= keeps sent true once any event is a
        // sendPassword for this address, whatever the order.
        boolean sent = false;
        for (Map<String, Object> event : mServer.trackingEvents()) {
            sent |= "sendPassword".equals(event.get("event")) && "subscriber@example.com".equals(event.get("email"));
        }
        assertTrue(sent);
        assertFalse(dialog.isAdded());
    }

    @Test
    public void buyingWithBillingUnavailableLeavesTheEditionLocked() throws Exception {
        startHome();
        View paywall = downloadThePaidEdition();
        String notSupported = mHome.getString(R.string.google_play_billing_not_supported);

        // button1 and the monthly billing button must both show the same toast. ShadowToast.reset
        // between them clears the first toast, so the second assertion can only pass on a new one.
        paywall.findViewById(R.id.button1).performClick();
        assertEquals(notSupported, latestToast());
        ShadowToast.reset();
        paywall.findViewById(R.id.btnBillingMonth).performClick();
        assertEquals(notSupported, latestToast());

        assertTrue(paywall.isShown());
        assertFalse(paidEditionDownloaded());
        // The server holds no order, so the failed billing left no purchase behind.
        assertTrue(mServer.orders().isEmpty());
    }
}
