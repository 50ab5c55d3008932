// Stand-in for the AT Internet SmartTag SDK's ATInternet (the SDK is not served): hands out one
// Tracker per name, made with the first configuration given for it.
package com.atinternet.tracker;

import java.util.HashMap;
import java.util.Map;

public class ATInternet {

    private static final ATInternet sInstance = new ATInternet();

    private final Map<String, Tracker> mTrackers = new HashMap<>();

    public static ATInternet getInstance() {
        return sInstance;
    }

    public synchronized Tracker getTracker(String name, HashMap<String, Object> configuration) {
        Tracker tracker = mTrackers.get(name);
        if (tracker == null) {
            tracker = new Tracker(name, configuration);
            mTrackers.put(name, tracker);
        }
        return tracker;
    }
}
