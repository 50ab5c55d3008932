/*
 * Singleton front for consent handling that picks an implementation from the app's consent type
 * and forwards setup, consent UI and observation calls to it. Permissions come back through
 * shouldCollectDataCallback, which switches Google Analytics, Firebase, Crashlytics, Xiti, CIM,
 * NMO, DRE and the interstitial consent preference on or off, then initializes AdMob. The last
 * applied set is kept, and an identical set is ignored. initialize must be called before
 * getInstance, and the helper methods rely on the same instance.
 */
package com.ixtazo.twpublishing.utils.consent;

import android.app.Application;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.MobileAds;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.ixtazo.twpublishing.analytics.FirebaseManager;
import com.ixtazo.twpublishing.analytics.TWAnalyticsCIM;
import com.ixtazo.twpublishing.analytics.TWAnalyticsNMO;
import com.ixtazo.twpublishing.analytics.TWAnalyticsXiti;
import com.ixtazo.twpublishing.analytics.TWDreAnalyticsAsync;
import com.ixtazo.twpublishing.api.TWAppManager;
import com.ixtazo.twpublishing.interstitials.AdsProviders;
import com.ixtazo.twpublishing.interstitials.InterstitialsManager;
import com.ixtazo.twpublishing.utils.AnalyticsUtils;

import io.didomi.sdk.Didomi;
import io.didomi.sdk.exceptions.DidomiNotReadyException;

import java.util.HashSet;
import java.util.Set;

public class ConsentManager extends BaseConsentManager {

    /**
     * Null until initialize runs, and replaced by a new manager on each initialize call.
     */
    private static ConsentManager INSTANCE = null;
    private final BaseConsentManager consentManagerImpl;
    private final Application application;
    /**
     * The last permissions applied. While it is null, isSharingConsentGranted returns false and
     * the next callback always counts as a change.
     */
    private ConsentPermissions mConsentPermissions = null;

    private ConsentManager(Application application) {
        // Assigned before the implementation is built because NoConsentManager fires the callback
        // from its own constructor, and that callback reads application.
        this.application = application;
        ConsentType consentType = TWAppManager.getConsentManagerType(application);
        String sdkKey = TWAppManager.getConsentManagerSdkKey(application);

        // Only DIDOMI selects the Didomi implementation; NONE and any other value get
        // NoConsentManager, which grants all permissions at once.
        switch (consentType) {
            case DIDOMI:
                this.consentManagerImpl = new DidomiConsentManager(shouldCollectDataCallback);
                break;
            default:
                this.consentManagerImpl = new NoConsentManager(shouldCollectDataCallback);
        }

        // Runs after consentManagerImpl is set, since the override only delegates to it.
        setup(application, sdkKey);
    }

    // Init SDK 's Consent
    public static void initialize(Application application) {
        INSTANCE = new ConsentManager(application);
    }

    // Use the instance
    public static ConsentManager getInstance() {
        // Fails fast so callers cannot act on a missing manager.
        if(INSTANCE == null) throw new IllegalStateException("ConsentManager is not initialized");
        return INSTANCE;
    }

    @Override
    protected void setup(Application application, String apiKey) {
        consentManagerImpl.setup(application, apiKey);
    }

    @Override
    public void showConsentUI(AppCompatActivity activity, boolean showNotice) {
        consentManagerImpl.showConsentUI(activity, showNotice);
    }

    @Override
    public void observeShouldConsentBeCollected(ShouldConsentBeCollectedCallback callback) {
        consentManagerImpl.observeShouldConsentBeCollected(callback);
    }

    public boolean isSharingConsentGranted() {
        return mConsentPermissions != null && mConsentPermissions.hasPermission(PermissionType.SHARING);
    }

    public Set<String> getEnabledPurposeIds() {
        // Purpose ids come only from Didomi. A not-ready SDK and non-Didomi setups both yield an
        // empty, fresh set rather than an exception.
        if (TWAppManager.getConsentManagerType(application) == ConsentType.DIDOMI) {
            try {
                return Didomi.getInstance().getEnabledPurposeIds();
            } catch (DidomiNotReadyException e) {
                return new HashSet<>();
            }
        } else {
            return new HashSet<>();
        }
    }

    /**
     * Internal callback applying the received consent permissions to the analytics and ads SDKs
     */
    private final BaseConsentManager.ShouldCollectDataCallback shouldCollectDataCallback = new BaseConsentManager.ShouldCollectDataCallback() {

        // Invoked by the implementation with a complete permission set, either once (all granted)
        // or on each Didomi ready or consent change event.
        @Override
        public void onShouldCollectData(ConsentPermissions consentPermissions) {

            // Check if the permissions changed
            if(consentPermissions.equals(mConsentPermissions)) {
                // An unchanged set applies nothing, so repeated events do not reinitialize or
                // toggle the SDKs again.
                return;
            }

            // Google Analytics
            mConsentPermissions = consentPermissions;
            // The new set is stored before any SDK is touched, so an exception further down still
            // leaves it recorded.
            AnalyticsUtils.getInstance(application.getApplicationContext()).setEnabled(consentPermissions.hasPermission(PermissionType.GOOGLE_ANALYTICS));

            // Firebase Analytics
            FirebaseManager.getInstance().setAnalyticsEnabled(consentPermissions.hasPermission(PermissionType.FIREBASE_ANALYTICS));

            // Firebase Crashlytics
            FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(consentPermissions.hasPermission(PermissionType.FIREBASE_CRASHLYTICS));

            // Xiti
            TWAnalyticsXiti.getInstance().setCnil(!consentPermissions.hasPermission(PermissionType.XITI));

            // CIM
            TWAnalyticsCIM.getInstance().setEnabled(consentPermissions.hasPermission(PermissionType.CIM));

            // NMO
            TWAnalyticsNMO.getInstance().setEnabled(consentPermissions.hasPermission(PermissionType.NMO));

            // DRE
            if(TWDreAnalyticsAsync.isDreAnalyticsEnabled(application)) {
                // DRE is only touched when it is enabled. If it may run without consent, it is
                // always started; otherwise DRE_ANALYTICS decides between init and deinit.
                if(!TWDreAnalyticsAsync.useDreAnalyticsWithoutConsent(application)) {
                    if(consentPermissions.hasPermission(PermissionType.DRE_ANALYTICS)) {
                        TWDreAnalyticsAsync.init(application);
                        TWDreAnalyticsAsync.enableActivityTracking();
                    } else {
                        TWDreAnalyticsAsync.deinit();
                        TWDreAnalyticsAsync.disableActivityTracking();
                    }
                } else {
                    TWDreAnalyticsAsync.init(application);
                    TWDreAnalyticsAsync.enableActivityTracking();
                }
            }

            //SmartAds and GAM
            // The preference is written for the configured provider only, so it takes that
            // provider's consent.
            boolean smartProvider = AdsProviders.SMART.name().equals(TWAppManager.getInterstitialsProvider(application));
            // A provider name equal to SMART uses the SMARTADS permission; any other name uses
            // GAM.
            InterstitialsManager.getInstance().setConsentSharedPreference(consentPermissions.hasPermission(smartProvider ? PermissionType.SMARTADS : PermissionType.GAM),application.getApplicationContext());

            // AdMob
            MobileAds.initialize(application);
        }
    };

}
