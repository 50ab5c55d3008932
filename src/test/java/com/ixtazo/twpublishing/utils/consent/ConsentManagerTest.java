/*
 * Exercises ConsentManager in the consent setup the application starts with, and in two
 * substituted applications: one with another consent_manager_type, and one with SMART
 * interstitials. Consent state is read through the shouldConsentBeCollected observer, whose values
 * collect in asked, through isSharingConsentGranted and through the stored preferences. Its
 * effects are read through the ErSDK instance, Firebase events and the logged interstitial
 * request. The ErSDK instance is cleared before each test and the survey analytics are
 * deinitialised after it, because both are static and outlive the test's application.
 */
package com.ixtazo.twpublishing.utils.consent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Looper;
import android.preference.PreferenceManager;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.ixtazo.lib.ersdk.ErSDK;
import com.ixtazo.twpublishing.R;
import com.ixtazo.twpublishing.analytics.FirebaseEvents;
import com.ixtazo.twpublishing.analytics.FirebaseManager;
import com.ixtazo.twpublishing.analytics.TWDreAnalyticsAsync;
import com.ixtazo.twpublishing.interstitials.InterstitialsManager;
import com.ixtazo.twpublishing.model.Interstitials;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ConsentManagerTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Every value the observer has received, in order; the last one is the current state.
     */
    private final List<Boolean> asked = new ArrayList<>();

    /** The application with another consent_manager_type. */
    private static class OtherConsentType extends Application {
        /**
         * attachBaseContext makes base the context this application delegates to; only
         * getResources is replaced, so every other call reaches the real application's context.
         */
        OtherConsentType(Context base, final String type) {
            attachBaseContext(base);
            final Resources resources = base.getResources();
            mResources = new Resources(resources.getAssets(), resources.getDisplayMetrics(), resources.getConfiguration()) {
                @Override
                public String getString(int id) {
                    // Only consent_manager_type is replaced; every other string comes from the
                    // real resources.
                    return id == R.string.consent_manager_type ? type : super.getString(id);
                }
            };
        }

        private final Resources mResources;

        @Override
        public Resources getResources() {
            return mResources;
        }
    }

    /** The application of a flavour with SMART interstitials whose consent notice lists no GAM vendor. */
    private static class SmartWithoutGamVendor extends Application {
        SmartWithoutGamVendor(Context base) {
            attachBaseContext(base);
            final Resources resources = base.getResources();
            mResources = new Resources(resources.getAssets(), resources.getDisplayMetrics(), resources.getConfiguration()) {
                @Override
                public String getString(int id) {
                    return id == R.string.interstitials_provider ? "SMART" : super.getString(id);
                }

                @Override
                public String[] getStringArray(int id) {
                    return id == R.array.consent_gam_ads_vendors ? new String[] {"c:not-in-the-notice"} : super.getStringArray(id);
                }
            };
        }

        private final Resources mResources;

        @Override
        public Resources getResources() {
            return mResources;
        }

        @Override
        public Context getApplicationContext() {
            return this;
        }
    }

    /** The survey SDK's instance, which the analytics start and drop with consent. */
    private static Field surveySdk() throws Exception {
        Field instance = ErSDK.class.getDeclaredField("mInstance");
        // mInstance is private, so it is opened by reflection; because the field is static, get
        // and set take a null target.
        instance.setAccessible(true);
        return instance;
    }

    @Before
    public void dropSurveySdk() throws Exception {
        surveySdk().set(null, null); // one an earlier test's app made
    }

    @After
    public void tearDown() {
        // the survey analytics an agreement started keep a static instance tied to this test's application
        TWDreAnalyticsAsync.deinit();
    }

    @Test
    public void didomiAsksForConsentUntilTheUserChoosesAndAnAgreementGrantsThePermissions() {
        // the application set it up at start, with Didomi as configured
        ConsentManager consent = ConsentManager.getInstance();
        consent.observeShouldConsentBeCollected(asked::add);
        // Delivers what the manager posted to the main looper, including the observer's current
        // value.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(asked.get(asked.size() - 1));
        assertFalse(consent.isSharingConsentGranted());
        // Before any choice, neither the sharing consent nor the purposes ConsentHelper requires
        // are on.
        assertFalse(ConsentHelper.areAllRequiredPurposesEnabled(app));

        // so the start screen shows the notice, and the user agrees
        consent.showConsentUI(Robolectric.buildActivity(AppCompatActivity.class).setup().get(), true);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // After the agreement, the observer's last value turns false: consent no longer needs to
        // be collected.
        assertFalse(asked.get(asked.size() - 1));
        assertTrue(consent.isSharingConsentGranted());
        assertTrue(ConsentHelper.areAllRequiredPurposesEnabled(app));
    }

    /**
     * Clicks a button of the dialog shown last, then runs what the click posted before any state
     * is read.
     */
    private static void choose(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The GAM interstitial request the reader makes for an edition's page, as the ad service gets it. */
    private static String interstitialRequest(AppCompatActivity activity) {
        Interstitials.Advert advert = new Interstitials.Advert();
        advert.adUnitId = "/1234/edition";
        advert.pageNumber = 3;
        // The request is read back from the last log line under AdManagerInterstitialAd, so that
        // line must be the one this call logged.
        InterstitialsManager.getInstance().getInterstitials(activity, advert);
        List<ShadowLog.LogItem> loads = ShadowLog.getLogsForTag("AdManagerInterstitialAd");
        return loads.get(loads.size() - 1).msg;
    }

    @Test
    public void refusingKeepsAnalyticsAndPersonalisedAdsOffAndAgreeingLaterTurnsThemOn() throws Exception {
        // Watching starts before the refusal, so the screen event logged while consent is refused
        // falls within what is checked later.
        FirebaseEvents.watch();
        ConsentManager consent = ConsentManager.getInstance();
        shadowOf(Looper.getMainLooper()).idle();
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        consent.showConsentUI(activity, true);
        choose(DialogInterface.BUTTON_NEGATIVE);

        FirebaseManager.getInstance().logStaticScreen("Kiosque");
        assertNull(surveySdk().get(null));
        // npa=1 asks for non-personalised ads, and it is expected while consent is refused.
        assertTrue(interstitialRequest(activity).contains("npa=1"));

        // the privacy settings, later
        consent.showConsentUI(activity, false);
        choose(DialogInterface.BUTTON_POSITIVE);

        FirebaseManager.getInstance().logSocialShare();
        // Firebase records in order: the screen seen while refused was dropped
        assertFalse(FirebaseEvents.awaitRecorded("socialShare").contains("screenStatique"));
        // Agreeing starts the survey SDK again, so its static instance is set.
        assertNotNull(surveySdk().get(null));
        // With consent, no npa parameter is sent at all, not even npa=0.
        assertFalse(interstitialRequest(activity).contains("npa"));
    }

    @Test
    public void smartInterstitialsFollowTheSmartConsentAlone() {
        ConsentManager.initialize(new SmartWithoutGamVendor(app));
        // Runs the initialisation the manager posted before the notice is shown.
        shadowOf(Looper.getMainLooper()).idle();
        ConsentManager.getInstance().showConsentUI(Robolectric.buildActivity(AppCompatActivity.class).setup().get(), true);
        choose(DialogInterface.BUTTON_POSITIVE);

        // the user agreed to Smart; GAM, not in the notice, has no consent and is not the provider
        assertEquals("1", PreferenceManager.getDefaultSharedPreferences(app).getString("Smart_advertisingConsentStatus", null));
    }

    @Test
    public void withoutAConsentManagerNothingIsAskedAndEverythingIsGranted() {
        ConsentManager.initialize(new OtherConsentType(app, "none"));
        ConsentManager consent = ConsentManager.getInstance();
        consent.observeShouldConsentBeCollected(asked::add);

        // The observer gets false exactly once, right away, without the main looper being idled,
        // unlike in the first test.
        assertEquals(List.of(false), asked);
        assertTrue(consent.isSharingConsentGranted());
    }
}
