/*
 * Configures the Gemius audience SDK from string resources and sends full page-view events
 * carrying a page reference and subscription values. initialize stores the context and switches
 * tracking off, so any setEnabled(true) has to come after it. sendPageView does nothing while
 * tracking is off. If no context was stored, it logs an error and returns without sending.
 */
package com.ixtazo.twpublishing.analytics;

import android.content.Context;
import android.util.Log;

import com.gemius.sdk.Config;
import com.gemius.sdk.audience.AudienceConfig;
import com.gemius.sdk.audience.AudienceEvent;
import com.gemius.sdk.audience.BaseEvent;
import com.ixtazo.twpublishing.R;
import com.ixtazo.twpublishing.api.TWAppManager;

public class TWAnalyticsCIM {
    private Context mContext;
    /**
     * Replaced by a new AudienceEvent on each send; only the latest one is kept.
     */
    private AudienceEvent event;

    private static TWAnalyticsCIM sInstance;

    /**
     * Lazily creates the shared instance on its first call.
     */
    public static TWAnalyticsCIM getInstance() {
        if (sInstance == null) {
            sInstance = new TWAnalyticsCIM();
        }

        return sInstance;
    }

    public void initialize(Context context) {
        this.mContext = context;

        // The collector host and script identifier are read from string resources and passed to
        // the AudienceConfig singleton below.
        String host = mContext.getResources().getString(R.string.CIM_hitCollector_host);
        String scriptId = mContext.getResources().getString(R.string.CIM_account_Id);
        String appName = mContext.getResources().getString(R.string.app_name);
        String appVersion = TWAppManager.appVersion(mContext);

        Config.setLoggingEnabled(true);
        Config.setAppInfo(appName, appVersion);

        // at initialisation Gemius analytics is off by default
        Config.setUserTrackingEnabled(false);

        AudienceConfig.getSingleton().setHitCollectorHost(host);
        AudienceConfig.getSingleton().setScriptIdentifier(scriptId);
    }

    public void setEnabled(boolean enabled) {
        Config.setUserTrackingEnabled(enabled);
    }

    public void sendPageView(String subs, String free, String pageReference) {
        //check if user tracking is enabled
        if (Config.isUserTrackingEnabled()) {
            if (mContext == null) {
                Log.e(TWAnalyticsCIM.class.getSimpleName(), "Event not sent. mContext = null");
                return;
            }

            event = new AudienceEvent(mContext);
            event.setEventType(BaseEvent.EventType.FULL_PAGEVIEW);
            // The caller's page reference and its subs and free values go out as extra parameters,
            // next to fixed language and key values.
            event.addExtraParameter("pageReference", pageReference);
            event.addExtraParameter("lan", "fr");
            event.addExtraParameter("key", "Actualite");
            event.addExtraParameter("subs", subs);
            event.addExtraParameter("free", free);
            event.sendEvent();
        }
    }

}
