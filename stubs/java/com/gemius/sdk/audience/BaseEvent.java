// Stand-in for the Gemius audience SDK's BaseEvent (the SDK is not served): the kinds of event.
package com.gemius.sdk.audience;

public abstract class BaseEvent {

    public enum EventType {
        FULL_PAGEVIEW
    }
}
