/*
 * Checks PlayMarketService's update dialog. A forced update cannot be dismissed, and it sends the
 * user to the store page while finishing the activity; a suggested update can be put off; with no
 * flag set, no dialog appears. The last test runs the real start flow against a StubServer with
 * the installed versionName lowered, and expects the forced dialog.
 */
package com.ixtazo.twpublishing.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.ixtazo.lib.ersdk.ErSDK;
import com.ixtazo.twpublishing.R;
import com.ixtazo.twpublishing.StartApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import stubs.server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class PlayMarketServiceTest {

    @Test
    public void aForcedUpdateCannotBePutOffAndLeadsToTheStorePage() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        new PlayMarketService(activity).level(0).force(true).checkVersion();

        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertFalse(shadowOf(dialog).isCancelable());
        // The forced dialog offers no way to put the update off: the negative button exists but is
        // hidden.
        assertEquals(View.GONE, dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs what the click posted to the main looper before the started activity and the
        // finishing state are read.
        shadowOf(Looper.getMainLooper()).idle();

        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=" + activity.getPackageName(), store.getDataString());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aSuggestedUpdateCanBePutOffAndNoFlagShowsNothing() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Neither force nor suggest is set, so nothing is shown; Robolectric resets the latest
        // dialog between tests, so null means that none appeared in this test.
        new PlayMarketService(activity).level(0).checkVersion();
        assertNull(ShadowAlertDialog.getLatestDialog());

        new PlayMarketService(activity).level(0).suggest(true).checkVersion();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertTrue(shadowOf(dialog).isCancelable());
        // Putting the update off starts nothing and leaves the activity open.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void theHomeMakesAVersionBelowTheServersMinimumUpdate() throws Exception {
        // an installed version older than the server's MinimumVersion
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName()).versionName = "0.9";
        // The version is lowered before the server and the start flow run, so the start flow reads
        // 0.9 from the package manager.
        StubServer server = StartApp.startServer();
        try {
            Activity home = StartApp.startToHome(60_000);

            AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
            assertTrue(dialog.isShowing());
            assertEquals(home.getString(R.string.update_force_message), shadowOf(dialog).getMessage().toString());
            assertFalse(shadowOf(dialog).isCancelable());
        } finally {
            server.stop();
            ErSDK.clearInstance(); // the survey SDK the start made, bound to this test's app
        }
    }
}
