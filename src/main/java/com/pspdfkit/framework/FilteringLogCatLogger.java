package com.pspdfkit.framework;

import android.util.Log;

import com.pspdfkit.utils.LogCatLogger;

/**
 * Logs only what the LogCat logger allows and that is also at INFO level or higher.
 */
public class FilteringLogCatLogger extends LogCatLogger {
    @Override
    public final boolean isLogged(int level, String tag) {
        // Only messages at info level or above are logged.
        return super.isLogged(level, tag) && level >= Log.INFO;
    }
}
