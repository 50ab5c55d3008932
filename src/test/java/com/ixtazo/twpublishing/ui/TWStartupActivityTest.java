/*
 * Starts the app from nothing to its home through StartApp, in three network situations. The first
 * is online on a fresh install; the second is offline after an online start has stored editions;
 * the third is offline with nothing stored. The checks read the latest stored edition and compare
 * the home's cover title with that edition's date, formatted as the app formats it.
 */
package com.ixtazo.twpublishing.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixtazo.lib.ersdk.ErSDK;
import com.ixtazo.twpublishing.R;
import com.ixtazo.twpublishing.StartApp;
import com.ixtazo.twpublishing.activity.HomeScreenPhoneActivity;
import com.ixtazo.twpublishing.dao.ContentPackage;
import com.ixtazo.twpublishing.helper.ContentPackageHelper;
import com.ixtazo.twpublishing.helper.TWDownloadFileManager;


import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubs.server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class TWStartupActivityTest {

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

    private static void goOffline() {
        // setActiveNetworkInfo(null) makes the shadow ConnectivityManager report no active network
        // for the rest of the test.
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(manager).setActiveNetworkInfo(null);
    }

    private static String coverTitle(Activity home, ContentPackage contentPackage) {
        // Formats the publication date with the archive date pattern, giving the text the home's
        // title view is expected to show.
        return ContentPackageHelper.getFormattedPubicationDateWithPattern(contentPackage.getContentPackagePublicationDate(),
                home.getString(R.string.archive_date_format), home);
    }

    @Test
    public void aFreshInstallReachesTheHomeWithTheLatestEditionOnItsCover() throws Exception {
        Activity home = StartApp.startToHome(60_000);

        assertTrue(home instanceof HomeScreenPhoneActivity);
        ContentPackage latest = ContentPackageHelper.latestContentPackage(home);
        // 502 is the latest stored edition after a fresh start, so its date is the expected cover
        // title.
        assertEquals(502, latest.getContentPackageID());
        assertEquals(coverTitle(home, latest), ((TextView) home.findViewById(R.id.text_title)).getText().toString());
        // The start wrote the cover thumbnail to disk, and the cover's image view holds a
        // drawable.
        assertTrue(TWDownloadFileManager.getContentPackageCoverThumbPathWithID(502, home).exists());
        ImageView cover = home.findViewById(R.id.layout_journal1).findViewById(R.id.image_cover);
        assertNotNull(cover.getDrawable());
    }

    @Test
    public void offlineTheStartOpensTheLatestStoredEdition() throws Exception {
        // The first, online start stores the editions; stopping the server and dropping the
        // network then leaves the second start only those.
        StartApp.startToHome(60_000).finish();
        mServer.stop();
        goOffline();

        Activity home = StartApp.startToHome(60_000);

        assertTrue(home instanceof HomeScreenPhoneActivity);
        ContentPackage latest = ContentPackageHelper.latestContentPackage(home);
        assertEquals(coverTitle(home, latest), ((TextView) home.findViewById(R.id.text_title)).getText().toString());
    }

    @Test
    public void offlineWithoutAStoredEditionTheStartStopsWithAMessage() throws Exception {
        goOffline();
        try {
            StartApp.startToHome(30_000);
            fail("a home opened without any edition");
        } catch (IllegalStateException expected) {
            // the start screen finished without opening a home
        }
        // After the failed start a toast has been shown and no activity was started.
        assertNotNull(ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }
}
