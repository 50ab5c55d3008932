// Stand-in for the AT Internet SmartTag SDK's Tracker (the SDK is not served): screen views are
// written to logcat (tag "ATInternet") with the tracker's site and level 2; nothing is sent.
package com.atinternet.tracker;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class Tracker {

    /** What Tracker.Context() gives: values added to every hit. */
    public static class TrackerContext {
        private int mLevel2;

        public void setLevel2(int level2) {
            mLevel2 = level2;
        }
    }

    /** What Tracker.Screens() gives. */
    public class Screens {
        public Screen add(String name) {
            return new Screen(Tracker.this, name);
        }
    }

    private final String mName;
    private final Map<String, Object> mConfiguration;
    private final TrackerContext mContext = new TrackerContext();
    private final Screens mScreens = new Screens();

    Tracker(String name, Map<String, Object> configuration) {
        mName = name;
        mConfiguration = new HashMap<>(configuration);
    }

    public TrackerContext Context() {
        return mContext;
    }

    public Screens Screens() {
        return mScreens;
    }

    void send(String screen, int level2) {
        Log.i("ATInternet", mName + " site " + mConfiguration.get("site") + ": screen " + screen
                + ", level2 " + (level2 > 0 ? level2 : mContext.mLevel2) + ", visitor mode " + Privacy.getVisitorMode());
    }
}
