// Stand-in for the Didomi consent SDK's EventListener (the SDK is not served): Didomi calls these on
// the main thread; each does nothing unless overridden.
package io.didomi.sdk.events;

/**
 * The SDK's listener has many more event methods than these four.
 */
public class EventListener {

    public void ready(ReadyEvent event) {
    }

    public void hideNotice(HideNoticeEvent event) {
    }

    public void consentChanged(ConsentChangedEvent event) {
    }

    public void error(ErrorEvent event) {
    }
}
