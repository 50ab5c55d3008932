/*
 * Wraps android.util.Log so that a single static flag decides whether anything is written at all.
 * Every level method (v, d, i, w, e) checks that flag at call time, so a call to enableDebug
 * affects all later log calls at once.
 */
package com.ixtazo.lib.ersdk.helper;

import android.util.Log;

/**
 * Log Helper class, that only logs when debug mode is enabled
 */
@SuppressWarnings("unused")
public class DreLogger {

    /**
     * Shared by all callers and false by default, so nothing is logged until enableDebug(true)
     * runs.
     */
    private static boolean DEBUG_ENABLED = false;

    public static void v(String tag, String msg) {
        if (DEBUG_ENABLED) {
            Log.v(tag, msg);
        }
    }

    public static void v(String tag, String msg, Throwable tr) {
        if (DEBUG_ENABLED) {
            Log.v(tag, msg, tr);
        }
    }

    public static void d(String tag, String msg) {
        if (DEBUG_ENABLED) {
            Log.d(tag, msg);
        }
    }

    public static void d(String tag, String msg, Throwable tr) {
        if (DEBUG_ENABLED) {
            Log.d(tag, msg, tr);
        }
    }

    public static void i(String tag, String msg) {
        if (DEBUG_ENABLED) {
            Log.i(tag, msg);
        }
    }

    public static void i(String tag, String msg, Throwable tr) {
        if (DEBUG_ENABLED) {
            Log.i(tag, msg, tr);
        }
    }

    public static void w(String tag, String msg) {
        if (DEBUG_ENABLED) {
            Log.w(tag, msg);
        }
    }

    public static void w(String tag, String msg, Throwable tr) {
        if (DEBUG_ENABLED) {
            Log.w(tag, msg, tr);
        }
    }

    /**
     * The only overload that logs a Throwable with no message, matching Log.w(tag, tr).
     */
    public static void w(String tag, Throwable tr) {
        if (DEBUG_ENABLED) {
            Log.w(tag, tr);
        }
    }

    public static void e(String tag, String msg) {
        if (DEBUG_ENABLED) {
            Log.e(tag, msg);
        }
    }

    public static void e(String tag, String msg, Throwable tr) {
        if (DEBUG_ENABLED) {
            Log.e(tag, msg, tr);
        }
    }

    /**
     * Passing false silences every later call again.
     */
    public static void enableDebug(boolean enable) {
        DEBUG_ENABLED = enable;
    }

    public static boolean isDebugEnabled() {
        return DEBUG_ENABLED;
    }
}
