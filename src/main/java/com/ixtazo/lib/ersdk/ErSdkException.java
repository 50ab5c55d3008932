/*
 * Checked SDK exception offering the four standard Exception constructor forms.
 */
package com.ixtazo.lib.ersdk;

public class ErSdkException extends Exception {
    public ErSdkException() {
    }

    public ErSdkException(String message) {
        super(message);
    }

    public ErSdkException(String message, Throwable cause) {
        super(message, cause);
    }

    public ErSdkException(Throwable cause) {
        super(cause);
    }
}
