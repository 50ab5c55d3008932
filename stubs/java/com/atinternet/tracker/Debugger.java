// Stand-in for the AT Internet SmartTag SDK's Debugger (the SDK is not served): it has no viewer; the
// hits are in logcat under the tag "ATInternet".
package com.atinternet.tracker;

import android.app.Activity;
import android.util.Log;

public class Debugger {

    public static void create(Activity activity, Tracker tracker) {
        Log.i("ATInternet", "debugger: see the log lines of tag ATInternet");
    }

    public static void setViewerVisibility(boolean visible) {
    }
}
