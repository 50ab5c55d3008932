/*
 * Adapts the Didomi SDK to BaseConsentManager. setup starts the SDK and loads, for each
 * PermissionType, its configured purpose ids and vendor ids. SDK events drive two outputs: the
 * should-consent-be-collected flag goes to a registered observer, and a full ConsentPermissions
 * set goes to the callback given at construction. setup must run before the other methods, because
 * didomi is only assigned there.
 */
package com.ixtazo.twpublishing.utils.consent;

import android.app.Application;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import com.ixtazo.twpublishing.R;

import io.didomi.sdk.Didomi;
import io.didomi.sdk.events.ConsentChangedEvent;
import io.didomi.sdk.events.ErrorEvent;
import io.didomi.sdk.events.EventListener;
import io.didomi.sdk.events.HideNoticeEvent;
import io.didomi.sdk.events.ReadyEvent;
import io.didomi.sdk.exceptions.DidomiNotReadyException;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;

public class DidomiConsentManager extends BaseConsentManager {

    private static final String TAG = "DidomiConsentManager";
    /**
     * Maps each PermissionType to the Didomi purpose ids that must all be enabled; filled in enum
     * order by setup.
     */
    private LinkedHashMap<PermissionType, List<String>> mDidomiPermissions  = new LinkedHashMap<>();
    /**
     * Maps each PermissionType to its vendor ids, which must all be enabled or consented.
     */
    private LinkedHashMap<PermissionType, List<String>> mDidomiVendors  = new LinkedHashMap<>();
    private Didomi didomi;

    private BaseConsentManager.ShouldCollectDataCallback collectDataCallback;

    public DidomiConsentManager(BaseConsentManager.ShouldCollectDataCallback collectDataCallback) {
        this.collectDataCallback = collectDataCallback;
    }

    @Override
    protected void setup(Application application, String apiKey) {
        try {
            // An empty notice id is turned into null so the SDK gets no notice id instead of an
            // empty one.
            String noticeId = application.getResources().getString(R.string.didomi_notice_id);

            if (noticeId != null && noticeId.length() == 0) {
                noticeId = null;
            }

            didomi = Didomi.getInstance();
            // Log.ASSERT is Android's highest priority, so ordinary SDK log output is suppressed.
            didomi.setLogLevel(Log.ASSERT);
            // The listener is registered before initialize so the ready event raised by
            // initialization reaches it.
            didomi.addEventListener(eventListener);
            didomi.initialize(application, apiKey, null, null, null, false, null, noticeId);

            for (PermissionType permissionType : PermissionType.values()) {
                mDidomiPermissions.put(
                        permissionType,
                        Arrays.asList(application.getResources().getStringArray(permissionType.getPurposeRes()))
                );
                // Both arrays are read for every enum value, so each constant needs both array
                // resources. An exception here leaves the maps only partly filled and is logged.
                mDidomiVendors.put(
                        permissionType,
                        Arrays.asList(application.getResources().getStringArray(permissionType.getVendorRes()))
                );
            }

        } catch (Exception e) {
            Log.e(TAG, "Error initializing Didomi SDK", e);
        }
    }

    /**
     * Only one observer is held; a later observe call replaces it.
     */
    private ShouldConsentBeCollectedCallback consentRequiredCallback = null;

    public void observeShouldConsentBeCollected(ShouldConsentBeCollectedCallback consentRequiredCallback) {
        this.consentRequiredCallback = consentRequiredCallback;
        // If the SDK is already ready, the value is delivered now. Otherwise the ready event
        // delivers it later.
        if (didomi.isReady()) {
            notifyShouldConsentBeCollected();
        }
    }
    /**
     * true forces the consent notice to show again; false opens the preferences screen instead.
     */
    public void showConsentUI(AppCompatActivity activity, boolean reopenConsent) {
        try {
            if(reopenConsent) didomi.forceShowNotice(activity);
            else didomi.showPreferences(activity);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Custom listener for Didomi
     */
    private EventListener eventListener = new EventListener() {
        @Override
        public void ready(ReadyEvent readyEvent) {
            // On ready, both the collection flag and the current permissions are published.
            notifyShouldConsentBeCollected();
            notifyConsent();
        }

        @Override
        public void hideNotice(HideNoticeEvent hideNoticeEvent) {
            // Closing the notice can change whether consent is still needed, so the flag is sent
            // again.
            notifyShouldConsentBeCollected();
        }

        @Override
        public void consentChanged(ConsentChangedEvent consentChangedEvent) {
            notifyConsent();
        }

        @Override
        public void error(ErrorEvent errorEvent) {
            super.error(errorEvent);
        }
    };

    /**
     * Check if the "should consent be collected" value changed
     */
    private void notifyShouldConsentBeCollected() {
        // Called from the events and from observe. Errors are only printed, and the observer may
        // still be unset.
        try {
            boolean shouldConsentBeCollected = didomi.shouldConsentBeCollected();
            if (consentRequiredCallback != null)
                consentRequiredCallback.onReceivedShouldConsentBeCollected(shouldConsentBeCollected);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Check if the user has already consent
     */
    private void notifyConsent() {
        try {
            // Starts empty and sets every type explicitly, so the callback always receives a
            // complete set.
            ConsentPermissions consentPermissions = ConsentPermissions.withNoPermissions();

            for (PermissionType permissionType : PermissionType.values()) {

                // Todo refactor this
                if(permissionType.equals(PermissionType.SMARTADS) || permissionType.equals(PermissionType.GAM)) {
                    consentPermissions.setPermission(
                            permissionType,
                            isUserConsentStatusGrantedToPermissionType(permissionType)
                    );
                } else {
                    consentPermissions.setPermission(
                            permissionType,
                            isConsentGrantedToPermissionType(permissionType)
                    );
                }
            }
            // Not reached if the SDK is not ready; the exception is caught and nothing is sent.
            collectDataCallback.onShouldCollectData(consentPermissions);
        } catch (DidomiNotReadyException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * A type is granted only if all of its purposes and all of its vendors are enabled, and empty
     * lists count as granted. For example, purposes [a, b] with only {a} enabled gives false. A
     * type missing from the maps also counts as granted.
     */
    private boolean isConsentGrantedToPermissionType(PermissionType permissionType) throws DidomiNotReadyException {
        // Throws DidomiNotReadyException early when the SDK is not ready
        didomi.getEnabledPurposeIds();
        didomi.getEnabledVendorIds();

        if (mDidomiPermissions.get(permissionType) != null) {
            for (String id : mDidomiPermissions.get(permissionType)) {
                if (!didomi.getEnabledPurposeIds().contains(id)) {
                    return false;
                }
            }
        }
        if (mDidomiVendors.get(permissionType) != null) {
            for (String id : mDidomiVendors.get(permissionType)) {
                if (!didomi.getEnabledVendorIds().contains(id)) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Used for SMARTADS and GAM: each vendor needs consent for itself and its required purposes.
     * With no vendors configured, the result is true.
     */
    private boolean isUserConsentStatusGrantedToPermissionType(PermissionType permissionType) throws DidomiNotReadyException {
        if (mDidomiVendors.get(permissionType) != null) {
            for (String id : mDidomiVendors.get(permissionType)) {
                if (!didomi.getUserConsentStatusForVendorAndRequiredPurposes(id)) {
                    return false;
                }
            }
        }
        return true;
    }

}
