/*
 * Receives the outcome of an SdkDownloader run; onFailure may carry a status of -1 and a null file
 * when no HTTP code or file applies.
 */
package com.ixtazo.lib.ersdk.download;

import java.io.File;

/**
 * Callback interface definition to be invoked when download completes
 *
 */
public interface SdkDownloaderCallback {
    /**
     * @param statusCode   http status code
     * @param error        the underlying cause of the failure
     * @param responseBody the downloaded file, if any
     */
    void onFailure(int statusCode, Throwable error, File responseBody);

    void onSuccess();
}
