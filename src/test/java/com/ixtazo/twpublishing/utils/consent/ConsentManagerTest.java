package com.ixtazo.twpublishing.utils.consent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Looper;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.ixtazo.twpublishing.R;
import com.ixtazo.twpublishing.analytics.TWDreAnalyticsAsync;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ConsentManagerTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final List<Boolean> asked = new ArrayList<>();

    /** The application with another consent_manager_type. */
    private static class OtherConsentType extends Application {
        OtherConsentType(Context base, final String type) {
            attachBaseContext(base);
            final Resources resources = base.getResources();
            mResources = new Resources(resources.getAssets(), resources.getDisplayMetrics(), resources.getConfiguration()) {
                @Override
                public String getString(int id) {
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

    @Test
    public void didomiAsksForConsentUntilTheUserChoosesAndAnAgreementGrantsThePermissions() {
        // the application set it up at start, with Didomi as configured
        ConsentManager consent = ConsentManager.getInstance();
        consent.observeShouldConsentBeCollected(asked::add);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(asked.get(asked.size() - 1));
        assertFalse(consent.isSharingConsentGranted());
        assertFalse(ConsentHelper.areAllRequiredPurposesEnabled(app));

        // so the start screen shows the notice, and the user agrees
        consent.showConsentUI(Robolectric.buildActivity(AppCompatActivity.class).setup().get(), true);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(asked.get(asked.size() - 1));
        assertTrue(consent.isSharingConsentGranted());
        assertTrue(ConsentHelper.areAllRequiredPurposesEnabled(app));
    }

    @Test
    public void withoutAConsentManagerNothingIsAskedAndEverythingIsGranted() {
        ConsentManager.initialize(new OtherConsentType(app, "none"));
        ConsentManager consent = ConsentManager.getInstance();
        consent.observeShouldConsentBeCollected(asked::add);

        assertEquals(List.of(false), asked);
        assertTrue(consent.isSharingConsentGranted());
        // the granted survey analytics keep a static instance tied to this test's application
        TWDreAnalyticsAsync.deinit();
    }
}
