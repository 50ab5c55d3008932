/*
 * Callers implement both methods; neither carries data or returns anything.
 */
package com.ixtazo.lib.ersdk;

/**
 * Told when the SDK page starts loading and when it has been initialised.
 */
public interface ErSdkLoadingListener {
    void onLoadStarted();

    void onLoadFinished();
}
