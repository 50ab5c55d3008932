package com.ixtazo.twpublishing.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.ListView;

import com.ixtazo.twpublishing.R;
import com.ixtazo.twpublishing.TWApplication;
import com.ixtazo.twpublishing.activity.HomeScreenPhoneActivity;
import com.ixtazo.twpublishing.api.TWApiException;
import com.ixtazo.twpublishing.api.TWSessionHelper;
import com.ixtazo.twpublishing.utils.TWPreferencesHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import stubs.server.StubServer;

/** Region choice against the publisher stand-in's regions (GetProfileValues/Regio). */
@RunWith(RobolectricTestRunner.class)
public class TWRegioActivityTest {
    private final TWApplication app = (TWApplication) RuntimeEnvironment.getApplication();
    private final List<String> events = new CopyOnWriteArrayList<>();
    private StubServer server;

    @Before
    public void startServerAndSession() throws Exception {
        server = StubServer.start(0, new File("stubs/server/data"));
        TWPreferencesHelper.saveStringValue(app, server.baseUrl(), "UD_APIURL");
        TWSessionHelper session = new TWSessionHelper(app);
        session.setOnSessionHelperListener(new TWSessionHelper.onSessionHelperListener() {
            @Override
            public void onOpenNewSessionFinished() {
                events.add("session");
            }

            @Override
            public void onApiException(TWApiException apiException) {
                events.add("session failed");
            }
        });
        session.openNewSession();
        await(() -> events.contains("session"));
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 30000; !done.getAsBoolean(); Thread.sleep(10)) {
            shadowOf(Looper.getMainLooper()).idle();
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
        }
    }

    @Test
    public void chosenRegionIsStoredAndTheHomeListsItsEditions() throws Exception {
        TWRegioActivity regio = Robolectric.buildActivity(TWRegioActivity.class).setup().get();
        ListView list = regio.findViewById(R.id.regioList);
        await(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        assertTrue(list.isItemChecked(0));
        list.performItemClick(null, 0, 0);
        regio.findViewById(R.id.btnRegioContinue).performClick();
        assertEquals("Central", TWPreferencesHelper.getRegioName(app));

        int userId = TWPreferencesHelper.getIntvalue(app, "UD_USER_ID");
        await(() -> shadowOf(app).peekNextStartedActivity() != null);
        assertEquals("TWDAILY", server.userProfiles(userId).get("Regio"));
        assertEquals(HomeScreenPhoneActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }
}
