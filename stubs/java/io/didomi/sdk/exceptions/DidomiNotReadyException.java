// Stand-in for the Didomi consent SDK's DidomiNotReadyException (the SDK is not served): thrown by
// Didomi's getters before the ready event.
package io.didomi.sdk.exceptions;

public class DidomiNotReadyException extends Exception {

    public DidomiNotReadyException() {
        super("Didomi is not ready");
    }
}
