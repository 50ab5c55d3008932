/*
 * Starts the app against a local StubServer up to the home screen. It then checks that the home's
 * screen view reaches both analytics paths: a hit naming the Kiosque screen in the ATInternet log,
 * and a recorded Firebase event.
 */
package com.ixtazo.twpublishing.analytics;

import static org.junit.Assert.assertTrue;

import com.ixtazo.twpublishing.StartApp;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.stream.Collectors;

import stubs.server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest {

    private StubServer mServer;

    @Before
    public void startServer() throws Exception {
        // Must run before startup; Firebase logs recorded events only at verbose level, and later
        // calls would miss them.
        FirebaseEvents.watch();
        mServer = StartApp.startServer();
    }

    @After
    public void stopServer() {
        mServer.stop();
        // Resets the asynchronous analytics setup after each test so the next application
        // initialises it again.
        TWDreAnalyticsAsync.deinit();
    }

    private static String atInternetHits() {
        // Joins every message logged under the ATInternet tag so a single contains check finds the
        // hit, and the whole text serves as the failure message.
        return ShadowLog.getLogsForTag("ATInternet").stream().map(item -> item.msg).collect(Collectors.joining("\n"));
    }

    @Test
    public void theHomesScreenReachesAtInternetAndFirebase() throws Exception {
        StartApp.startToHome(60_000);

        assertTrue(atInternetHits(), atInternetHits().contains("screen Kiosque"));
        FirebaseEvents.awaitRecorded("screenStatique");
    }
}
