/*
 * Checks the state the application's startup leaves under Robolectric. On the default
 * configuration there is a database session, both download tokens, the PDF reader preference, and
 * a cleared first-start flag. Under a 720dp smallest-width qualifier, no reader preference is
 * stored.
 */
package com.ixtazo.twpublishing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import com.ixtazo.twpublishing.api.TWDownloadHelper;
import com.ixtazo.twpublishing.utils.TWPreferencesHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class TWApplicationTest {

    @Test
    public void startOnPhoneStoresTheTokensOpensTheDatabaseAndPicksThePdfReader() {
        // Robolectric has already run the application's onCreate before the test body, so these
        // asserts read what startup left. The cast holds because the test application extends
        // TWApplication.
        TWApplication app = (TWApplication) RuntimeEnvironment.getApplication();
        assertNotNull(app.daoSession);
        assertEquals("TWDAILY", TWPreferencesHelper.getDownloadToken(app));
        assertEquals("livenews", TWPreferencesHelper.getLiveNewsDownloadToken(app));
        assertEquals(TWDownloadHelper.DownloadMode.DownloadModePDF.ordinal(), TWPreferencesHelper.getPreferredReaderVersionWithoutDefault(app));
        assertFalse(TWPreferencesHelper.isFirstStart(app));
    }

    @Test
    @Config(qualifiers = "sw720dp")
    public void startOnTabletLeavesTheReaderChoiceOpen() {
        // The sw720dp qualifier makes the device a large screen. The getter without a default
        // returns the not-presented sentinel, which shows that startup stored no reader choice
        // there.
        assertEquals(TWPreferencesHelper.INT_VALUE_NOT_PRESENTED,
                TWPreferencesHelper.getPreferredReaderVersionWithoutDefault(RuntimeEnvironment.getApplication()));
    }
}
