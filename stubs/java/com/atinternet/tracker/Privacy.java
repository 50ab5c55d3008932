// Stand-in for the AT Internet SmartTag SDK's Privacy (the SDK is not served): keeps the visitor
// mode, which the stand-in's log lines show.
package com.atinternet.tracker;

import android.util.Log;

import java.util.Arrays;

public class Privacy {

    public enum VisitorMode {
        OptIn,
        Exempt
    }

    private static VisitorMode sVisitorMode = VisitorMode.OptIn;

    public static synchronized void setVisitorMode(VisitorMode visitorMode) {
        sVisitorMode = visitorMode;
    }

    static synchronized VisitorMode getVisitorMode() {
        return sVisitorMode;
    }

    /**
     * Only logs the keys here; in the SDK the keys are added to the parameters that hits keep
     * under that visitor mode.
     */
    public static void extendIncludeBufferForVisitorMode(String visitorMode, String... keys) {
        Log.i("ATInternet", "visitor mode " + visitorMode + " also keeps " + Arrays.toString(keys));
    }
}
