// Stand-in for the Gemius audience SDK's AudienceEvent (the SDK is not served): sendEvent writes the
// event to logcat (tag "Gemius") when user tracking and logging are on; nothing is sent.
package com.gemius.sdk.audience;

import android.content.Context;
import android.util.Log;

import com.gemius.sdk.Config;

import java.util.LinkedHashMap;
import java.util.Map;

public class AudienceEvent extends BaseEvent {

    private final Map<String, String> mExtraParameters = new LinkedHashMap<>();
    private EventType mEventType;

    /**
     * The context is ignored here; the Gemius SDK uses it to send the event.
     */
    public AudienceEvent(Context context) {
    }

    public void setEventType(EventType eventType) {
        mEventType = eventType;
    }

    public void addExtraParameter(String key, String value) {
        mExtraParameters.put(key, value);
    }

    public void sendEvent() {
        if (Config.isUserTrackingEnabled() && Config.isLoggingEnabled()) {
            Log.i("Gemius", Config.getAppInfo() + " to " + AudienceConfig.getSingleton() + ": " + mEventType
                    + " " + mExtraParameters);
        }
    }
}
