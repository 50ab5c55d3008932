/*
 * Sends NMO audience labels through the comScore SDK. initialize gathers persistent labels from
 * resources and the login state, registers them in a publisher configuration, and starts
 * Analytics. The page-view, article and kiosk methods then send hidden events whose custom labels
 * override some of the persistent ones. Events go out only when both the static tracking flag from
 * setEnabled and the static initialized flag are true.
 */
package com.ixtazo.twpublishing.analytics;

import android.content.Context;

import com.comscore.Analytics;
import com.comscore.Configuration;
import com.comscore.PublisherConfiguration;
import com.ixtazo.twpublishing.R;
import com.ixtazo.twpublishing.api.TWLoginHelper;

import java.util.HashMap;
import java.util.Map;

/**
 * NMO analytics sent through the comScore SDK
 */
public class TWAnalyticsNMO {
    // Known Persistent Labels Identifiers
    private static final String LABEL_NS_SITE = "ns_site";
    private static final String LABEL_NMO_SECTION = "nmo_01";
    private static final String LABEL_NMO_HOMEPAGE = "nmo_02";
    // static label
    private static final String LABEL_NMO_CONTENT_ID_IAB = "nmo_04";
    private static final String LABEL_NMO_REPLICA_OPENED_PUBLICATION = "nmo_05";

    //dynamic labels
    private static final String LABEL_NMO_IS_USER_LOGGED_IN = "nmo_10";
    private static final String CUSTOM_LABEL_EVENT_TYPE = "nb_28";

    private Context mContext;
    private static TWAnalyticsNMO sInstance;

    /**
     * Static, so its value stays until setEnabled changes it. It starts false, so nothing is sent
     * by default.
     */
    private static boolean userTrackingEnabled = false;
    /**
     * Set only at the end of initialize, after Analytics.start has returned.
     */
    private static boolean initialized = false;

    public static TWAnalyticsNMO getInstance() {
        if (sInstance == null) {
            sInstance = new TWAnalyticsNMO();
        }

        return sInstance;
    }

    /**
     * checkMinSdkVersion runs first, before the context is stored or anything is configured.
     */
    public void initialize(Context context) {
        // The NMO library needs minSdkVersion L(21); this build reports that its minSdkVersion is too low.
        checkMinSdkVersion();


        this.mContext = context;

        String appName = context.getResources().getString(R.string.app_name);
        String publisherId = mContext.getResources().getString(R.string.NMO_publisher_id);

        // persistent labels are binded to a publisher configuration
        Map<String, String> persistentLabels = getPersistentLabels();

        // Get or create a configuration for the publisher
        PublisherConfiguration pC =
                new PublisherConfiguration.Builder()
                        .publisherId(publisherId)
                        .persistentLabels(persistentLabels)
                        .httpRedirectCaching(false)
                        .build();

        Configuration configuration = Analytics.getConfiguration();
        configuration.setApplicationName(appName);
        configuration.addClient(pC);

        // Started only after the client is added, so the publisher configuration is in place when
        // the SDK starts.
        Analytics.start(mContext);

        initialized = true;
    }

    /**
     * Throws IllegalStateException unconditionally with the message below, so initialize stops at
     * this call and leaves initialized false.
     */
    private static void checkMinSdkVersion() {
        throw new IllegalStateException("It looks like you want to use NMO library but minSdkVersion of the app is too low! NMO supports minSdkLevel >= L(21), but the app minSdkLevel is 19. Please update minSdkVersion for the correct flavor in flavors.gradle file");
    }

    /**
     * Only stores the flag without informing the comScore SDK; the flag is checked later in
     * sendEvent.
     */
    public void setEnabled(boolean enabled) {
        userTrackingEnabled = enabled;
    }

    public static boolean isUserTrackingEnabled() {
        return userTrackingEnabled;
    }

    private boolean canSendEvent() {
        return userTrackingEnabled && initialized;
    }

    /**
     * Returns an empty map when no context is stored. Otherwise the site, section, content id,
     * homepage and replica labels come from resources, with integer resources turned into strings.
     */
    private Map<String, String> getPersistentLabels() {
        Map<String, String> labels = new HashMap<String, String>();
        if (null == mContext) {
            return labels;
        }
        labels.put(LABEL_NS_SITE, mContext.getResources().getString(R.string.ns_site));
        labels.put(LABEL_NMO_SECTION, mContext.getResources().getString(R.string.nmo_01));
        labels.put(LABEL_NMO_HOMEPAGE, String.valueOf(mContext.getResources().getInteger(R.integer.nmo_02)));
        labels.put(LABEL_NMO_CONTENT_ID_IAB, mContext.getResources().getString(R.string.nmo_04));
        labels.put(LABEL_NMO_REPLICA_OPENED_PUBLICATION, String.valueOf(mContext.getResources().getInteger(R.integer.nmo_05)));
        // Login state is read once, so this persistent value reflects the state at the time
        // initialize ran.
        labels.put(LABEL_NMO_IS_USER_LOGGED_IN, TWLoginHelper.isLoggedIn(mContext) ? "1" : "0");

        return labels;
    }

    private void sendEvent(Map<String, String> customLabels) {
        // When either flag is false the event is dropped, not queued.
        if(canSendEvent()) {
            Analytics.notifyHiddenEvent(customLabels);
        }
    }

    /**
     * The caller's value goes under the "page" key, and the labels built here apply to this hidden
     * event only.
     */
    public void sendPageView(String nmo_03) {
        Map<String, String> customLabels = new HashMap<String, String>();

        customLabels.put("page", nmo_03); // that means track page view
        customLabels.put(LABEL_NMO_HOMEPAGE, "0"); // overrides the persistent label
        customLabels.put(LABEL_NMO_REPLICA_OPENED_PUBLICATION, "1"); // overrides the persistent label

        sendEvent(customLabels);

    }

    /**
     * Tags the event type as article and sends the same homepage 0 and replica-opened 1 pair that
     * a page view sends.
     */
    public void sendArticleOpen() {
        Map<String, String> customLabels = new HashMap<String, String>();
        customLabels.put(CUSTOM_LABEL_EVENT_TYPE, "article");
        customLabels.put(LABEL_NMO_HOMEPAGE, "0");
        customLabels.put(LABEL_NMO_REPLICA_OPENED_PUBLICATION, "1");

        sendEvent(customLabels);
    }

    /**
     * Sends the opposite flag pair, homepage 1 and replica-opened 0, with no page or event-type
     * label.
     */
    public void sendKiosqueOpen() {
        Map<String, String> customLabels = new HashMap<String, String>();
        customLabels.put(LABEL_NMO_HOMEPAGE, "1");
        customLabels.put(LABEL_NMO_REPLICA_OPENED_PUBLICATION, "0");

        sendEvent(customLabels);
    }
}
