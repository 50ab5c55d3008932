// Stand-in for the AT Internet SmartTag SDK's Screen (the SDK is not served): one screen view.
package com.atinternet.tracker;

public class Screen {

    private final Tracker mTracker;
    private final String mName;
    private int mLevel2;

    Screen(Tracker tracker, String name) {
        mTracker = tracker;
        mName = name;
    }

    public void setLevel2(int level2) {
        mLevel2 = level2;
    }

    public void sendView() {
        mTracker.send(mName, mLevel2);
    }
}
