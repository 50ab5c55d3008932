/*
 * Drives MessagingService with data messages built the way Firebase delivers them, and checks the
 * outcome through Robolectric's shadows. The outcomes checked are posted notifications, the
 * intents their taps fire, and the services the app asks to start. Each message goes to a fresh
 * service instance whose onMessageReceived or onNewToken is called directly, so no push channel is
 * involved. Expiry values are UTC strings in dd/MM/yyyy HH:mm:ss. The token test alone starts a
 * StubServer and always stops it in finally.
 */
package com.ixtazo.twpublishing.messaging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.google.firebase.messaging.RemoteMessage;
import com.ixtazo.twpublishing.StartApp;
import com.ixtazo.twpublishing.service.NewsstandService;
import com.ixtazo.twpublishing.ui.to.SideMenuMainPhoneActivity;
import com.ixtazo.twpublishing.utils.TWPreferencesHelper;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class MessagingServiceTest {

    private final Application mApp = RuntimeEnvironment.getApplication();

    /** A data message as Firebase hands it to the app's service. */
    private static void receive(String... keysAndValues) {
        RemoteMessage.Builder message = new RemoteMessage.Builder("100000000000@fcm.googleapis.com");
        for (int i = 0; i < keysAndValues.length; i += 2) {
            message.addData(keysAndValues[i], keysAndValues[i + 1]);
        }
        // Robolectric builds and creates the service, so onCreate has run before the message is
        // handed over.
        Robolectric.buildService(MessagingService.class).create().get().onMessageReceived(message.build());
    }

    private List<Notification> notifications() {
        // Everything posted to the shadow NotificationManager in this test; Robolectric resets it
        // between tests, so counts start at zero.
        return shadowOf((NotificationManager) mApp.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    @Test
    public void anAlertPostsANotificationThatOpensTheHome() {
        // With mt set to 1 and no expiry, the alert is posted. Compare mt 3 below, which the
        // marketing preference suppresses.
        receive("Alert", "Tomorrow's edition comes early", "MessageId", "7", "mt", "1");

        assertEquals(1, notifications().size());
        Notification notification = notifications().get(0);
        assertEquals("Tomorrow's edition comes early", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // The tap must open an activity, not a broadcast or service, and the saved intent names
        // the home that opens.
        assertTrue(shadowOf(notification.contentIntent).isActivityIntent());
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(SideMenuMainPhoneActivity.class.getName(), tap.getComponent().getClassName());
    }

    @Test
    public void anExpiredAlertPostsNothing() {
        // The expiry is formatted in UTC, one day in the past, so the alert is already expired on
        // arrival.
        SimpleDateFormat utc = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
        utc.setTimeZone(TimeZone.getTimeZone("UTC"));
        String yesterday = utc.format(new Date(System.currentTimeMillis() - 24 * 3600_000L));

        receive("Alert", "Today's edition comes early", "MessageId", "8", "mt", "1", "utcExpiration", yesterday);

        assertEquals(0, notifications().size());
    }

    @Test
    public void outsideUtcAnAlertIsPostedUntilItsUtcExpiryAndDroppedAfter() {
        SimpleDateFormat utc = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
        utc.setTimeZone(TimeZone.getTimeZone("UTC"));
        TimeZone deviceZone = TimeZone.getDefault();
        // The JVM default zone is global, so it is restored in finally. With Brussels at UTC+1, an
        // expiry of 12:30 UTC read as local time would mean 11:30 UTC. At 12:00 the first alert
        // would then be dropped, so this check catches an expiry parsed in the device zone.
        TimeZone.setDefault(TimeZone.getTimeZone("Europe/Brussels"));
        try {
            receive("Alert", "Live: the count", "MessageId", "10", "mt", "1",
                    "utcExpiration", utc.format(new Date(System.currentTimeMillis() + 30 * 60_000L)));
            assertEquals(1, notifications().size());

            receive("Alert", "Live: the count", "MessageId", "11", "mt", "1",
                    "utcExpiration", utc.format(new Date(System.currentTimeMillis() - 30 * 60_000L)));
            // The count stays at one: the second alert, already expired in UTC, adds nothing.
            assertEquals(1, notifications().size());
        } finally {
            TimeZone.setDefault(deviceZone);
        }
    }

    @Test
    public void aMarketingAlertIsNotShownWhenMarketingMessagesAreOff() {
        // Only this preference and mt 3 differ from the first test, so the missing notification
        // ties mt 3 to the marketing setting.
        TWPreferencesHelper.saveBooleanValue(mApp, false, "marketing_alert");

        receive("Alert", "Subscribe for a year", "MessageId", "9", "mt", "3");

        assertEquals(0, notifications().size());
    }

    @Test
    public void aNewsstandPushWithoutAMessageIdStillStartsTheDownload() {
        // The push carries only Content-Available, with no MessageId, and must still lead to the
        // download service.
        receive("Content-Available", "1");

        Intent started = shadowOf(mApp).getNextStartedService();
        // Robolectric lists bound services too: Firebase analytics binds its measurement service
        while (started != null && !NewsstandService.class.getName().equals(started.getComponent().getClassName())) {
            started = shadowOf(mApp).getNextStartedService();
        }
        // The loop has consumed every earlier start, so this is the first NewsstandService start
        // in the queue.
        assertEquals(NewsstandService.class.getName(), started.getComponent().getClassName());
    }

    @Test
    public void aNewTokenIsRegisteredWithThePublisher() throws Exception {
        // The registration goes to this server; stopping it in finally frees it whether or not the
        // assertions pass.
        StubServer server = StartApp.startServer();
        try {
            // onNewToken registers asynchronously, so the test polls the server's recorded tokens
            // for up to ten seconds instead of asserting at once.
            Robolectric.buildService(MessagingService.class).create().get().onNewToken("device-token-1");

            StartApp.idleUntil(() -> !server.deviceTokens().isEmpty(), 10_000);
            Map<String, Object> registered = server.deviceTokens().get(0);
            assertEquals("device-token-1", registered.get("DeviceToken"));
            // These are the fields of the registration request as the server recorded them.
            assertEquals("GCM", registered.get("PushType"));
            assertEquals(true, registered.get("AllowNewsStandNotifications"));
        } finally {
            server.stop();
        }
    }
}
