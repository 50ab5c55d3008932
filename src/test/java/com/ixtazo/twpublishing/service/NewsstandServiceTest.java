/*
 * Exercises automatic newsstand download end to end against a StubServer. Setup starts the app to
 * its home, logs a subscriber in, reports a connected Wi-Fi network and registers free disk space.
 * Each test then gets NewsstandService started, either by a Content-Available push through
 * MessagingService or by startService. It finds that start among the application's started
 * services, runs it with Robolectric and idles until it leaves the foreground. Results are read
 * from the server's recorded orders, the completed-edition preference, the database and the
 * notifications.
 */
package com.ixtazo.twpublishing.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.google.firebase.messaging.RemoteMessage;
import com.ixtazo.lib.ersdk.ErSDK;
import com.ixtazo.twpublishing.R;
import com.ixtazo.twpublishing.StartApp;
import com.ixtazo.twpublishing.TWApplication;
import com.ixtazo.twpublishing.activity.HomeScreenPhoneActivity;
import com.ixtazo.twpublishing.api.TWApiException;
import com.ixtazo.twpublishing.api.TWLoginHelper;
import com.ixtazo.twpublishing.helper.FileLocationHelper;
import com.ixtazo.twpublishing.messaging.MessagingService;
import com.ixtazo.twpublishing.utils.TWPreferencesHelper;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;

import stubs.server.StubServer;

/**
 * Automatic download: a subscriber's app, started once, on Wi-Fi, gets a newsstand push.
 */
@RunWith(RobolectricTestRunner.class)
public class NewsstandServiceTest {

    private final TWApplication mApp = (TWApplication) RuntimeEnvironment.getApplication();
    private StubServer mServer;

    @Before
    public void startAppAndLogIn() throws Exception {
        // The server must be running before the start, which fetches the session and edition list
        // from it.
        mServer = StartApp.startServer();
        StartApp.startToHome(60_000).finish();
        // A one-element array so the anonymous listener can flag success.
        boolean[] loggedIn = {false};
        TWLoginHelper login = new TWLoginHelper(mApp);
        login.setOnSubscriptionsHelperListener(new TWLoginHelper.onSubscriptionsHelperListener() {
            @Override
            public void onLoginResult() {
                loggedIn[0] = true;
            }

            @Override
            public void onApiException(TWApiException exception) {
                // Throwing here fails setup with the API exception as the cause.
                throw new AssertionError("login failed", exception);
            }
        });
        login.authenticate("subscriber@example.com", "daily2025", TWLoginHelper.getPrimaryAuthenticationProvider(mApp), true);
        // Nothing after this runs until onLoginResult has fired, for at most ten seconds.
        StartApp.idleUntil(() -> loggedIn[0], 10_000);

        ConnectivityManager connectivity = (ConnectivityManager) mApp.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The active network is reported as connected Wi-Fi, the connection the automatic download
        // scenario needs.
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // a device with room for an edition (Robolectric's disk reports no free blocks)
        ShadowStatFs.registerStats(FileLocationHelper.minolixBaseDirectory(mApp), 100000, 50000, 50000);
    }

    @After
    public void stopServer() {
        mServer.stop();
        // ErSDK holds a static instance made during the start; clearing it keeps it from reaching
        // the next test's application.
        ErSDK.clearInstance();
    }

    /** Runs the service the app asked the system to start, until it has left the foreground. */
    private void runStartedService() throws InterruptedException {
        Intent started = shadowOf(mApp).getNextStartedService();
        // Robolectric lists bound services too: Firebase analytics binds its measurement service
        while (started != null && !NewsstandService.class.getName().equals(started.getComponent().getClassName())) {
            started = shadowOf(mApp).getNextStartedService();
        }
        assertEquals(NewsstandService.class.getName(), started.getComponent().getClassName());
        // The intent is delivered with no flags and start id 1, as the system would after the
        // app's start request.
        NewsstandService service = Robolectric.buildService(NewsstandService.class, started).create().startCommand(0, 1).get();
        // Leaving the foreground marks the end of the service's work; sixty seconds leave room for
        // a whole edition download.
        StartApp.idleUntil(() -> shadowOf(service).isForegroundStopped(), 60_000);
    }

    /** The newsstand orders the server recorded: edition and status. */
    private List<Object> newsstandOrders() {
        // Only orders paid by Newsstand count. Each becomes "id status", for example "502
        // confirmed", so one list comparison checks both.
        return mServer.orders().stream().filter(o -> "Newsstand".equals(o.get("PaymentMethod")))
                .map(o -> o.get("ContentPackageId") + " " + o.get("Status")).collect(Collectors.toList());
    }

    @Test
    public void aNewsstandPushDownloadsTheLatestEdition() throws Exception {
        // This push carries a MessageId as well as Content-Available.
        Robolectric.buildService(MessagingService.class).create().get().onMessageReceived(
                new RemoteMessage.Builder("100000000000@fcm.googleapis.com").addData("Content-Available", "1").addData("MessageId", "12").build());
        runStartedService();

        // Edition 502 is the latest on the server, the same one HomeStylesTest's latestDate
        // asserts, so the newsstand ordered and confirmed exactly that edition.
        assertEquals(List.of("502 confirmed"), newsstandOrders());
        assertEquals(502, TWPreferencesHelper.getNewsstandCompletedContentPackageID(mApp));
        // Clearing the cache makes the load return the downloaded flag as stored.
        mApp.daoSession.clear();
        assertTrue(mApp.daoSession.getContentPackageDao().load(502L).getContentPackageDownloaded());
        // The completion notification is found by its title, since other notifications may also be
        // posted.
        Notification done = shadowOf((NotificationManager) mApp.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().stream()
                .filter(n -> mApp.getString(R.string.notification_newsstand_complete).equals(n.extras.getString(Notification.EXTRA_TITLE)))
                .findFirst().get();
        Intent tap = shadowOf(done.contentIntent).getSavedIntent();
        assertEquals(HomeScreenPhoneActivity.class.getName(), tap.getComponent().getClassName());
    }

    @Test
    public void withTheNewsstandSettingOffNothingIsDownloaded() throws Exception {
        // With the setting off, the service still starts and stops, but it must leave no order, no
        // completed id, no running download and no downloaded flag behind; -1 is the preference's
        // value when nothing has completed.
        TWPreferencesHelper.saveNewsstandSettingValue(mApp, false);
        // The app's own start call is used, so the same start path runs without a push.
        NewsstandService.startService(mApp);
        runStartedService();

        assertEquals(List.of(), newsstandOrders());
        assertEquals(-1, TWPreferencesHelper.getNewsstandCompletedContentPackageID(mApp));
        assertFalse(mApp.isDownloading());
        assertFalse(mApp.daoSession.getContentPackageDao().load(502L).getContentPackageDownloaded());
    }
}
