package com.ixtazo.twpublishing.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixtazo.twpublishing.R;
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

import java.io.File;
import java.util.function.BooleanSupplier;

import stubs.server.StubServer;

/** The brand screen against the publisher stand-in's brand list (GetProfileValues/Brands). */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = TWBrandProductSelectionActivityTest.MasterApiOfThisTest.class, instrumentedPackages = "com.ixtazo.twpublishing.api")
public class TWBrandProductSelectionActivityTest {
    /** brand_product_master_api names port 8765: the brand list comes from this test's server instead. */
    @Implements(TWAppManager.class)
    public static class MasterApiOfThisTest {
        static String sUrl;

        @Implementation
        protected static String getBrandProductMasterApi(Context context) {
            return sUrl;
        }
    }

    private final TWApplication app = (TWApplication) RuntimeEnvironment.getApplication();
    private StubServer server;

    @Before
    public void startServer() throws Exception {
        server = StubServer.start(0, new File("stubs/server/data"));
        MasterApiOfThisTest.sUrl = server.baseUrl();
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
    public void listsTheServersBrandsAndAChoiceSwitchesToTheBrandsApi() throws Exception {
        TWBrandProductSelectionActivity brands = Robolectric.buildActivity(TWBrandProductSelectionActivity.class).setup().get();
        ViewGroup sections = brands.findViewById(R.id.brandproductselection_scrollView_content_list);
        await(() -> sections.getChildCount() > 0);
        assertEquals(1, sections.getChildCount());
        assertEquals("News", ((TextView) sections.findViewById(R.id.brandproductselection_sectionview_title)).getText().toString());
        ViewGroup tiles = sections.findViewById(R.id.brandproductselection_sectionview_horizontalScrollView_content);
        assertEquals("The Daily", ((TextView) tiles.getChildAt(0)).getText().toString());

        tiles.getChildAt(0).performClick();
        assertEquals("TW", TWPreferencesHelper.getStringValue(app, "UD_BRANDPREFIX"));
        assertEquals(server.baseUrl(), TWPreferencesHelper.getStringValue(app, "UD_APIURL"));
        await(() -> shadowOf(app).peekNextStartedActivity() != null);
        assertEquals(TWRegioActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }
}
