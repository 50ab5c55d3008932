/*
 * Fetches the interstitial rules for the TWDAILY token from a StubServer and waits until
 * TWInterstitialHelper returns them. It checks that the configured provider has one advert, for
 * page 3. Then it gives that advert to InterstitialsManager with a plain activity and reads the ad
 * SDK's log: first the load request, then, as the looper turns, the manager's no-fill message.
 */
package com.ixtazo.twpublishing.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;

import com.ixtazo.twpublishing.StartApp;
import com.ixtazo.twpublishing.interstitials.InterstitialsManager;
import com.ixtazo.twpublishing.model.Interstitials;
import com.ixtazo.twpublishing.utils.TWPreferencesHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.util.List;

import stubs.server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class TWInterstitialHelperTest {

    @Test
    public void theRegionsInterstitialRulesReachTheAdServiceForTheirPage() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        StubServer server = StubServer.start(0, new File("stubs/server/data"));
        try {
            TWPreferencesHelper.saveStringValue(app, server.baseUrl(), "UD_APIURL");
            // as the region choice fetches them
            TWInterstitialHelper.fetch(app, "TWDAILY");
            // The fetch completes asynchronously, so this waits up to 10 000 ms for get to return
            // something.
            StartApp.idleUntil(() -> new TWInterstitialHelper().get(app) != null, 10_000);
        } finally {
            // Stopped in finally so a failed wait does not leave the server running into the next
            // test.
            server.stop();
        }
        // Rules are kept per ad provider; only those of the provider the app is configured with
        // are checked.
        Interstitials.Adverts adverts = new TWInterstitialHelper().get(app).getAdverts(TWAppManager.getInterstitialsProvider(app));
        assertEquals(1, adverts.size());
        // Page 3 is the page the reader will ask the manager to preload for.
        assertEquals(3, adverts.get(0).pageNumber);

        // the replica reader preloads it for its page: the ad service (stand-in) has no fill
        Activity reader = Robolectric.buildActivity(Activity.class).setup().get();
        InterstitialsManager.getInstance().getInterstitials(reader, adverts.get(0));
        List<ShadowLog.LogItem> loads = ShadowLog.getLogsForTag("AdManagerInterstitialAd");
        // The newest entry under this tag is the load this call triggered; the ad unit path must
        // lead the message.
        assertTrue(loads.get(loads.size() - 1).msg.startsWith("load /6499/example/interstitial "));
        // No fill is the outcome when no ad is served; the test passes once the manager has logged
        // it, within 5 seconds.
        StartApp.idleUntil(() -> ShadowLog.getLogsForTag("InterstitialsManager").stream().anyMatch(l -> l.msg.equals("No fill.")), 5_000);
    }
}
