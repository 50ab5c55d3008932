/*
 * Follows a splash advertisement from fetch to display. A first start to the home makes the app
 * fetch the redirector's ad, store its image file, and save the ad's id and duration in
 * preferences. A second TWStartupActivity then shows that ad. The test checks that the ad layout
 * replaces the startup layout, that the image loads, and that the home starts only after the
 * three-second duration. It also checks that StubServer records a splash tracking event carrying
 * the stored ad id.
 */
package com.ixtazo.twpublishing.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import com.ixtazo.lib.ersdk.ErSDK;
import com.ixtazo.twpublishing.R;
import com.ixtazo.twpublishing.StartApp;
import com.ixtazo.twpublishing.activity.HomeScreenPhoneActivity;
import com.ixtazo.twpublishing.helper.FileLocationHelper;
import com.ixtazo.twpublishing.utils.TWPreferencesHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.Map;

import stubs.server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class SplashAdvertiseTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private StubServer mServer;

    @Before
    public void startServer() throws Exception {
        mServer = StartApp.startServer();
    }

    @After
    public void stopServer() {
        mServer.stop();
        ErSDK.clearInstance(); // the survey SDK the start made, bound to this test's app
    }

    @Test
    public void theSplashAdTheHomeFetchedShowsAtTheNextStartForItsDurationAndFiresItsTracker() throws Exception {
        // the home fetches the redirector's splash ad for the next start
        StartApp.startToHome(60_000).finish();
        // Polls until the stored id is nonzero, the sign that the fetch has saved its result.
        StartApp.idleUntil(() -> TWPreferencesHelper.getIntvalue(app, "splashAdvertiseId") != 0, 10_000);
        assertTrue(FileLocationHelper.splashAdvertiseImage(app).length() > 0);
        // The duration is in seconds, as the 2900 and 200 ms steps below show.
        assertEquals(3, TWPreferencesHelper.getIntvalue(app, "splashAdvertiseDuration"));

        TWStartupActivity start = Robolectric.buildActivity(TWStartupActivity.class).setup().get();
        View advertise = start.findViewById(R.id.layoutAdvertise);
        // The ad layout is awaited, since the start screen decides on it after setup.
        StartApp.idleUntil(() -> advertise.getVisibility() == View.VISIBLE, 20_000);
        assertEquals(View.GONE, start.findViewById(R.id.layoutStartup).getVisibility());
        // the ad's image, which the start screen loads from the stored file in the background
        // (the clock stands still meanwhile)
        ImageView image = start.findViewById(R.id.imgAdvertise);
        // Real sleeps give the background load time, each idle delivers its result to the main
        // thread, and the ten-second bound uses the wall clock for that reason.
        for (long end = System.currentTimeMillis() + 10_000; image.getDrawable() == null && System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(image.getDrawable() != null);

        // shown for its three seconds, then the home opens
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900));
        // peek leaves the queue untouched, so the later get still finds the home's intent.
        assertNull(shadowOf(app).peekNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(HomeScreenPhoneActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        // The tracker request is sent asynchronously, so its record is awaited. The id is compared
        // in string form, as the server recorded it.
        StartApp.idleUntil(() -> mServer.trackingEvents().stream().anyMatch(e -> "splash".equals(e.get("event"))), 10_000);
        Map<String, Object> tracked = mServer.trackingEvents().stream().filter(e -> "splash".equals(e.get("event"))).findFirst().get();
        assertEquals(String.valueOf(TWPreferencesHelper.getIntvalue(app, "splashAdvertiseId")), tracked.get("id"));
    }
}
