/*
 * Unchecked SDK exception; ErSDK's constructor throws it when SurveyActivity is missing from the
 * manifest.
 */
package com.ixtazo.lib.ersdk;

public class ErSdkRuntimeException extends RuntimeException {
    public ErSdkRuntimeException() {
    }

    public ErSdkRuntimeException(String message) {
        super(message);
    }

    public ErSdkRuntimeException(String message, Throwable cause) {
        super(message, cause);
    }

    public ErSdkRuntimeException(Throwable cause) {
        super(cause);
    }
}
