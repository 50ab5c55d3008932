/*
 * Feeds download sizes to the ReplicaLightController singleton while Robolectric's clock is
 * advanced, and checks when it switches light mode on or off and posts
 * DownloadSpeedLimitExceededEvent. The test registers itself on the default EventBus to collect
 * those events. Because the controller is shared between tests, each test configures and
 * initialises it again.
 */
package com.ixtazo.twpublishing.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.ixtazo.twpublishing.model.ReplicaLight;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import de.greenrobot.event.EventBus;

@RunWith(RobolectricTestRunner.class)
public class ReplicaLightControllerTest {
    private final List<ReplicaLightController.DownloadSpeedLimitExceededEvent> events = new ArrayList<>();
    private final ReplicaLightController controller = ReplicaLightController.getInstance();

    /**
     * EventBus from the de.greenrobot package finds handlers by the method name onEvent and the
     * argument type, so this method must stay public under that name.
     */
    public void onEvent(ReplicaLightController.DownloadSpeedLimitExceededEvent event) {
        events.add(event);
    }

    @Before
    public void listen() {
        EventBus.getDefault().register(this);
    }

    @After
    public void stop() {
        // Unregisters so this test instance stops collecting events after it ends.
        EventBus.getDefault().unregister(this);
    }

    /** The server's speed detection values: 100 kbit/s limit, measured over 2 s windows. */
    private void configure(String use) {
        Context context = RuntimeEnvironment.getApplication();
        ReplicaLight light = new ReplicaLight();
        light.setAndroidUseReplicaLight(use);
        light.setAndroidConnectionKilobitsPerSecond("100");
        light.setAndroidConnectionTimeIntervalSeconds("2");
        light.setAndroidReplicaLightWidth("600");
        TWPreferencesHelper.setReplicaLight(context, light);
        controller.initialize(context);
    }

    /** Downloads bytes spread over one 2 s window. */
    private void downloadInOneWindow(int bytes) {
        // A call with zero bytes, then 2 s of clock, then the bytes: for 10,000 bytes that is
        // 80,000 bits in 2 s, or 40 kbit/s, against the 100 kbit/s limit.
        controller.registerDownloadedDataSize(0);
        ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
        controller.registerDownloadedDataSize(bytes);
    }

    @Test
    public void aSlowWindowSwitchesLightOnOnceAndAFastOneSwitchesItOff() {
        configure("1");
        assertEquals(600, controller.getReplicaLightWidth());

        downloadInOneWindow(10_000); // 40 kbit/s
        assertTrue(controller.getLight());
        assertEquals(1, events.size());

        downloadInOneWindow(10_000);
        // A second slow window keeps light mode on and posts no second event, because the event
        // comes only when light mode is switched on.
        assertEquals(1, events.size());

        downloadInOneWindow(100_000); // 400 kbit/s
        assertFalse(controller.getLight());
    }

    @Test
    public void withoutTheServersGoAheadLightStaysOff() {
        configure("0");
        downloadInOneWindow(1_000);
        assertFalse(controller.getLight());
        assertTrue(events.isEmpty());
    }
}
