/*
 * Contract for the reader's bottom bar: build its cells, report and change the selected position,
 * take download completion, and register a listener for slider drag start, change and stop.
 */
package com.ixtazo.twpublishing.ui.hybrid;

public interface TWBottomBarInterface {
    void createViews();
    void setDownloadFinished(boolean downloadFinished);
    int getCurrentPosition();
    void updateSelectedPosition(int position);

    public interface BottomBarSliderChangeListener {
        void onSliderChanged(int position);
        void onSliderChangeStart();
        void onSliderChangeStop();
    }

    public abstract void setBottomBarChangeListener(BottomBarSliderChangeListener bottomBarChangeListener);
}
