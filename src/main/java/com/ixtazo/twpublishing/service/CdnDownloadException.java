/*
 * Checked exception that carries only a message string to its caller.
 */
package com.ixtazo.twpublishing.service;

public class CdnDownloadException extends Exception {

    public CdnDownloadException(String message) {
        super(message);
    }
}
