/*
 * Opens the brand choice screen with the brand list address pointed at the test's stub server. It
 * checks the one section and the one tile built from that list. Tapping the tile must store the
 * brand's prefix and API address, then move on to the region screen. The shadow below and the
 * @Before method share one static address, so the address must be set before the activity is
 * built.
 */
package com.ixtazo.twpublishing.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixtazo.twpublishing.R;
import com.ixtazo.twpublishing.StartApp;
import com.ixtazo.twpublishing.TWApplication;
import com.ixtazo.twpublishing.api.TWAppManager;
import com.ixtazo.twpublishing.utils.TWPreferencesHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import stubs.server.StubServer;

/** The brand screen against the publisher stand-in's brand list (GetProfileValues/Brands). */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = TWBrandProductSelectionActivityTest.MasterApiOfThisTest.class, instrumentedPackages = "com.ixtazo.twpublishing.api")
public class TWBrandProductSelectionActivityTest {
    /** brand_product_master_api names port 8765: the brand list comes from this test's server instead. */
    @Implements(TWAppManager.class)
    public static class MasterApiOfThisTest {
        static String sUrl;

        /**
         * Stands in for the app's own method for every caller while this class runs;
         * instrumentedPackages names the api package so Robolectric can swap this method in.
         */
        @Implementation
        protected static String getBrandProductMasterApi(Context context) {
            return sUrl;
        }
    }

    private final TWApplication app = (TWApplication) RuntimeEnvironment.getApplication();
    private StubServer server;

    @Before
    public void startServer() throws Exception {
        server = StartApp.startServer();
        // Clears any stored API address, so the equality check after the tap can only pass if the
        // tap itself wrote the server's URL.
        TWPreferencesHelper.removePreference(app, "UD_APIURL");
        MasterApiOfThisTest.sUrl = server.baseUrl();
    }

    @After
    public void stopServer() {
        server.stop();
    }


    @Test
    public void listsTheServersBrandsAndAChoiceSwitchesToTheBrandsApi() throws Exception {
        TWBrandProductSelectionActivity brands = Robolectric.buildActivity(TWBrandProductSelectionActivity.class).setup().get();
        ViewGroup sections = brands.findViewById(R.id.brandproductselection_scrollView_content_list);
        // The list fills after the server answers, so the test waits for the first section view
        // instead of reading the container at once.
        StartApp.idleUntil(() -> sections.getChildCount() > 0, 30_000);
        assertEquals(1, sections.getChildCount());
        assertEquals("News", ((TextView) sections.findViewById(R.id.brandproductselection_sectionview_title)).getText().toString());
        ViewGroup tiles = sections.findViewById(R.id.brandproductselection_sectionview_horizontalScrollView_content);
        assertEquals("The Daily", ((TextView) tiles.getChildAt(0)).getText().toString());

        tiles.getChildAt(0).performClick();
        assertEquals("TW", TWPreferencesHelper.getStringValue(app, "UD_BRANDPREFIX"));
        assertEquals(server.baseUrl(), TWPreferencesHelper.getStringValue(app, "UD_APIURL"));
        StartApp.idleUntil(() -> shadowOf(app).peekNextStartedActivity() != null, 30_000);
        assertEquals(TWRegioActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }
}
