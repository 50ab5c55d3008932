/*
 * Callbacks through which a running download updates, and then resets, a home screen's progress
 * display.
 */
package com.ixtazo.twpublishing.ui;

/**
 * What a home screen shows of a running edition download.
 */
public interface HomeInterface {
    void updateForStartDownload();

    void updateProgress(float percent, int type);

    void resetDownloadProgressStatus();
}
