/*
 * One shared, lock-guarded controller for replica light mode. initialize loads the stored settings
 * and resets the measurement. Download code then reports byte counts through
 * registerDownloadedDataSize, and image and page code reads getLight and the light sizes. Screens
 * call checkForDownloadSpeedLimit on resume or from the event, to show a one-time notice. Before
 * initialize the default ReplicaLight settings apply.
 */
package com.ixtazo.twpublishing.utils;

import android.app.Activity;
import android.content.Context;
import android.os.SystemClock;
import android.widget.Toast;

import com.ixtazo.twpublishing.R;
import com.ixtazo.twpublishing.model.ReplicaLight;

import de.greenrobot.event.EventBus;

/**
 * "Replica light": on a slow connection the replica pages and article images are downloaded in
 * smaller sizes. The rules come from the server's speed detection values (TWSpeedDetectionHelper
 * stores them as a ReplicaLight): the download speed is measured over windows of
 * AndroidConnectionTimeIntervalSeconds; a window below AndroidConnectionKilobitsPerSecond switches
 * light on, a window at or above it switches it off again. Switching on posts a
 * DownloadSpeedLimitExceededEvent, and the user is told once.
 */
public class ReplicaLightController {

    /**
     * Posted on EventBus when a measured download speed falls below the limit.
     */
    public static class DownloadSpeedLimitExceededEvent {
    }

    private static final ReplicaLightController INSTANCE = new ReplicaLightController();

    private ReplicaLight mSettings = new ReplicaLight();
    private boolean mLight;
    /**
     * Set when light mode switches on, cleared once the user has been told.
     */
    private boolean mNoticePending;
    /**
     * -1 means no measurement window is open; the next byte count opens one.
     */
    private long mWindowStart = -1;
    /**
     * Bytes counted since the current window opened.
     */
    private long mWindowBytes;

    public static ReplicaLightController getInstance() {
        return INSTANCE;
    }

    /**
     * Takes the stored speed detection values and starts a new measurement.
     */
    public synchronized void initialize(Context context) {
        mSettings = TWPreferencesHelper.getReplicaLight(context);
        if (!mSettings.getAndroidUseReplicaLight()) {
            // Light mode is cleared only when the feature is disabled; otherwise a re-initialize
            // keeps the current mode until the next window ends.
            mLight = false;
        }
        mWindowStart = -1;
        mWindowBytes = 0;
    }

    /**
     * Whether files are downloaded in their light sizes now.
     */
    public synchronized boolean getLight() {
        return mLight;
    }

    /**
     * Counts downloaded bytes; at the end of each measurement window the speed decides light on or
     * off.
     */
    public void registerDownloadedDataSize(int bytes) {
        DownloadSpeedLimitExceededEvent event = null;
        synchronized (this) {
            // Window length in milliseconds.
            long interval = mSettings.getAndroidConnectionTimeIntervalSeconds() * 1000;
            // Nothing is measured when the feature is off or the interval is not positive, which
            // also keeps elapsed, the divisor, from being zero.
            if (!mSettings.getAndroidUseReplicaLight() || interval <= 0) {
                return;
            }
            long now = SystemClock.elapsedRealtime();
            if (mWindowStart < 0) {
                // The bytes of the call that opens a window are counted, although the window's
                // time starts at that call.
                mWindowStart = now;
            }
            mWindowBytes += bytes;
            long elapsed = now - mWindowStart;
            if (elapsed < interval) {
                // Until a full interval has passed, bytes only accumulate.
                return;
            }
            // bytes per millisecond * 8 = kilobits per second
            int kilobitsPerSecond = (int) (mWindowBytes * 8 / elapsed);
            boolean slow = kilobitsPerSecond < mSettings.getAndroidConnectionKilobitsPerSecond();
            // Only the switch from off to on raises the notice and the event; further slow windows
            // stay silent.
            if (slow && !mLight) {
                mNoticePending = true;
                event = new DownloadSpeedLimitExceededEvent();
            }
            // A window at or above the limit switches light off again with no notice.
            mLight = slow;
            // The next window starts where this one ended, with its count reset.
            mWindowStart = now;
            mWindowBytes = 0;
        }
        if (event != null) {
            // Posted after the lock is released, so subscribers run without holding the
            // controller's monitor.
            EventBus.getDefault().post(event);
        }
    }

    /**
     * Tells the user about light mode if it was switched on while no screen was listening.
     */
    public void checkForDownloadSpeedLimit(Activity activity) {
        // takePendingNotice clears the flag, so each switch-on shows at most one toast, whether
        // the event or an onResume check arrives first. A null activity leaves the notice pending.
        if (activity != null && takePendingNotice()) {
            Toast.makeText(activity, R.string.replica_light_enabled, Toast.LENGTH_LONG).show();
        }
    }

    public void handleDownloadSpeedLimitEvent(Activity activity, DownloadSpeedLimitExceededEvent event) {
        // The event carries no data, so handling it is the same as the pending-notice check.
        checkForDownloadSpeedLimit(activity);
    }

    private synchronized boolean takePendingNotice() {
        boolean pending = mNoticePending;
        mNoticePending = false;
        return pending;
    }

    public synchronized int getReplicaLightWidth() {
        return mSettings.getAndroidReplicaLightWidth();
    }

    public synchronized int getReplicaLightHeight() {
        return mSettings.getAndroidReplicaLightHeight();
    }

    public synchronized int getReplicaArticleImageLightWidth() {
        return mSettings.getAndroidReplicaLightArticleImageWidth();
    }

    public synchronized int getReplicaArticleImageLightHeight() {
        return mSettings.getAndroidReplicaLightArticleImageHeight();
    }
}
