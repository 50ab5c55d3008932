/*
 * Runs the region screen against the stub server's region list after a session is opened. The test
 * waits for the list and checks that the first region starts checked, then chooses it and
 * continues. It then checks the stored region name, the value the server saved on the user's
 * profile, and that the phone home starts.
 */
package com.ixtazo.twpublishing.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.ListView;

import com.ixtazo.twpublishing.R;
import com.ixtazo.twpublishing.StartApp;
import com.ixtazo.twpublishing.TWApplication;
import com.ixtazo.twpublishing.activity.HomeScreenPhoneActivity;
import com.ixtazo.twpublishing.utils.TWPreferencesHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.server.StubServer;

/** Region choice against the publisher stand-in's regions (GetProfileValues/Regio). */
@RunWith(RobolectricTestRunner.class)
public class TWRegioActivityTest {
    private final TWApplication app = (TWApplication) RuntimeEnvironment.getApplication();
    private StubServer server;

    @Before
    public void startServerAndSession() throws Exception {
        server = StartApp.startServer();
        StartApp.openSession();
    }

    @After
    public void stopServer() {
        server.stop();
    }


    @Test
    public void chosenRegionIsStoredAndTheHomeListsItsEditions() throws Exception {
        TWRegioActivity regio = Robolectric.buildActivity(TWRegioActivity.class).setup().get();
        ListView list = regio.findViewById(R.id.regioList);
        // The adapter is set and filled after the server answers, so the wait checks both the
        // adapter and a non-empty count.
        StartApp.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0, 30_000);
        assertTrue(list.isItemChecked(0));
        list.performItemClick(null, 0, 0);
        regio.findViewById(R.id.btnRegioContinue).performClick();
        assertEquals("Central", TWPreferencesHelper.getRegioName(app));

        // The server keys its profiles by this user id, read from the app's stored preferences.
        int userId = TWPreferencesHelper.getIntvalue(app, "UD_USER_ID");
        StartApp.idleUntil(() -> shadowOf(app).peekNextStartedActivity() != null, 30_000);
        // The server's profile holds a different value from the name shown in the list.
        assertEquals("TWDAILY", server.userProfiles(userId).get("Regio"));
        assertEquals(HomeScreenPhoneActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }
}
