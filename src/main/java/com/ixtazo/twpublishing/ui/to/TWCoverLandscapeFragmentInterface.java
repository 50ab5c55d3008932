/*
 * Lets a host pass the cover its download button and report changes to the reading preference.
 */
package com.ixtazo.twpublishing.ui.to;

import android.widget.Button;

public interface TWCoverLandscapeFragmentInterface {

    public void onReadingPreferenceChanged();
    public void setDownloadButton(Button button);
}
