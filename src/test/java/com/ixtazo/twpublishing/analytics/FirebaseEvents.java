/*
 * Reads the names of recorded Firebase events out of the captured FA log and polls for one while
 * turning the main looper. watch must come first, or the verbose lines are never kept.
 */
package com.ixtazo.twpublishing.analytics;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.util.Log;

import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

/**
 * The events Firebase Analytics logs as it records them for upload ("Logging event" at its verbose
 * level). Its measurement service runs in the app's process on its own threads.
 */
public final class FirebaseEvents {

    private FirebaseEvents() {
    }

    /** Call before the events are sent: Firebase logs its recorded events only at the verbose level. */
    public static void watch() {
        ShadowLog.setLoggable("FA", Log.VERBOSE);
    }

    public static List<String> recorded() {
        List<String> names = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("FA")) {
            if (item.msg.startsWith("Logging event: origin=app,name=")) {
                // 31 is the length of the prefix "Logging event: origin=app,name=", so the
                // substring runs from the name to the next comma;
                // "...name=screenStatique,params=..." gives screenStatique.
                names.add(item.msg.substring(31, item.msg.indexOf(',', 31)));
            }
        }
        return names;
    }

    /** Runs the main thread until Firebase has recorded the event. */
    public static List<String> awaitRecorded(String event) throws InterruptedException {
        // Polls every 50 ms for up to 20 seconds because Firebase records on its own threads and
        // the log fills later.
        for (long end = System.currentTimeMillis() + 20_000; System.currentTimeMillis() < end; Thread.sleep(50)) {
            // Idling the main looper lets work posted to the main thread run, so the app can hand
            // the event to Firebase.
            shadowOf(Looper.getMainLooper()).idle();
            List<String> names = recorded();
            if (names.contains(event)) {
                return names;
            }
        }
        // The failure lists every event that was recorded, to show which names did arrive.
        throw new IllegalStateException("Firebase recorded no " + event + ": " + recorded());
    }
}
