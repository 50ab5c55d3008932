/*
 * Answers device questions from screen metrics, configuration, heap and RAM, and from the device
 * year class when the Facebook YearClass library is present. Tablet and dual-page decisions build
 * on hasMinScreenDp and orientation. The high-end flag and the render pixel budget are computed on
 * first call and then kept in static fields for the rest of the process, so later calls ignore the
 * passed context.
 */
package com.pspdfkit.framework.utilities;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.res.Configuration;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;
import androidx.core.app.ActivityManagerCompat;

import com.facebook.device.yearclass.YearClass;
import com.pspdfkit.configuration.PdfConfiguration;
import com.pspdfkit.configuration.page.PageLayoutMode;
import com.pspdfkit.configuration.page.PageScrollMode;
import com.pspdfkit.document.PdfDocument;
import com.pspdfkit.utils.PdfLog;

/**
 * Utility functions for getting infos about the devices.
 */
public class DeviceUtils {

    /**
     * Null until isHighEndDevice first runs. It is package-visible for tests, which can preset or
     * reset the cached answer.
     */
    @VisibleForTesting static Boolean cachedHighEnd;
    /**
     * Null until getRenderPixelBudget first runs, after which it holds the computed budget.
     */
    private static Integer cachedRenderPixelBudget;

    public static boolean isTablet(Context context) {
        // A tablet is a display whose shorter side measures at least 540 dp, so the answer does
        // not depend on orientation.
        return hasMinScreenDp(context, 540);
    }

    public static boolean isDebuggable(@NonNull Context context) {
        return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    public static boolean isLandscape(Context context) {
        return (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE);
    }

    public static boolean shouldDisplayDualPage(@NonNull Context context, @Nullable PdfDocument document, @NonNull PdfConfiguration configuration) {
        // DUAL page is only supported with the PER_PAGE mode.
        if (configuration.getScrollMode() == PageScrollMode.PER_PAGE) {
            // A null document counts as having multiple pages.
            final boolean hasMultiplePages = document == null || document.getPageCount() > 1;
            final boolean forcesDualMode = configuration.getLayoutMode() == PageLayoutMode.DOUBLE;
            // AUTO layout gives dual pages only in landscape on a tablet, and a single-page
            // document never gets them.
            final boolean autoModeOnTablet = DeviceUtils.isLandscape(context) && DeviceUtils.isTablet(context) && configuration.getLayoutMode() == PageLayoutMode.AUTO;
            return hasMultiplePages && (forcesDualMode || autoModeOnTablet);
        }
        return false;
    }

    public static boolean isLowEndDevice(@NonNull Context context) {
        final ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (ActivityManagerCompat.isLowRamDevice(am)) {
            return true;
        }

        // Treat all devices with <96 MB Heap Memory as low end devices.
        if (Runtime.getRuntime().maxMemory() / (1024 * 1024) < 96) {
            // Emulator fingerprints start with "generic", so there the warning is logged. The
            // device is still classed as low end, for example with a 64 MB heap, since 64 < 96.
            if (Build.FINGERPRINT.startsWith("generic")) {
                PdfLog.e("PSPDFKit", "================ WARNING - Heap size in your emulator is set unrealistically low and might cause OOM issues " +
                        "which will not appear on actual devices. ================");
            }
            return true;
        }

        return false;
    }

    /**
     * If the Facebook device year class library is available, this returns true if the device's year class is >= 2013.
     * Otherwise it returns true if the total RAM of the device is 2 GB or more.
     */
    public static boolean isHighEndDevice(@NonNull Context context) {
        if (cachedHighEnd != null) {
            return cachedHighEnd;
        }
        try {
            // Probes for the optional library first. If it is absent, the thrown Throwable
            // (including NoClassDefFoundError) sends control to the RAM-based fallback.
            Class.forName("com.facebook.device.yearclass.YearClass");
            cachedHighEnd = YearClass.get(context) >= 2013;
            return cachedHighEnd;
        } catch (Throwable ex) {
            final ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            if (activityManager != null) {
                final ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
                activityManager.getMemoryInfo(info);
                // The long literals avoid int overflow, since 2 GB exceeds Integer.MAX_VALUE. For
                // example, 3 GB of total memory passes and 1.5 GB does not.
                cachedHighEnd = info.totalMem >= 2L * 1024L * 1024L * 1024L; // 2GB
            } else {
                cachedHighEnd = false;
            }
            return cachedHighEnd;
        }
    }

    public static boolean hasMinScreenDp(Context context, int minDp) {
        final DisplayMetrics metrics = new DisplayMetrics();
        ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(metrics);
        final float widthPixels = metrics.widthPixels;
        final float heightPixels = metrics.heightPixels;
        final float density = metrics.density;

        // Casting truncates. For example, 1080x1920 px at density 3.0 gives 360x640 dp, and the
        // shorter side, 360, is compared.
        final int widthDp = (int) (widthPixels / density);
        final int heightDp = (int) (heightPixels / density);
        return Math.min(widthDp, heightDp) >= minDp;
    }

    // Default render pixel budget.
    private static final int DEFAULT_RENDER_PIXEL_BUDGET = (1024 * 1024);

    /**
     * Determines the render pixel budget from the device year class if the YearClass library is available,
     * and falls back to a default budget otherwise.
     */
    public static int getRenderPixelBudget(Context context) {
        if (cachedRenderPixelBudget != null) {
            return cachedRenderPixelBudget;
        }
        try {
            Class.forName("com.facebook.device.yearclass.YearClass");
            final int yearClass = YearClass.get(context);

            // Only xlarge screens may use the largest pixel budget.
            final boolean isXlarge = (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE;
            int pixelBudget;
            final DisplayMetrics metrics = context.getResources().getDisplayMetrics();
            // From 2014 on, the full screen area is used, except that xlarge screens at or above
            // 2048*2048 = 4,194,304 pixels are capped there. Non-xlarge screens are never capped.
            if (yearClass >= 2014) {
                if (isXlarge && (metrics.widthPixels * metrics.heightPixels >= 2048 * 2048)) {
                    pixelBudget = 2048 * 2048;
                } else {
                    pixelBudget = metrics.widthPixels * metrics.heightPixels;
                }
            } else if (yearClass >= 2013) {
                pixelBudget = metrics.widthPixels * metrics.heightPixels;
                // For example, 1080x1920 = 2,073,600 stays under 1536*1536 = 2,359,296 and is
                // kept, while 1440x2560 = 3,686,400 is capped to 2,359,296.
                if (pixelBudget >= 1536 * 1536) {
                    pixelBudget = 1536 * 1536;
                }
            } else if (yearClass >= 2012) {
                pixelBudget = metrics.widthPixels * metrics.heightPixels;
                // For example, 1080x1920 = 2,073,600 is capped to 1,048,576.
                if (pixelBudget >= 1024 * 1024) {
                    pixelBudget = 1024 * 1024;
                }
            } else {
                // Lower year classes get a fixed budget of 262,144 pixels.
                pixelBudget = 512 * 512;
            }
            cachedRenderPixelBudget = pixelBudget;
            return cachedRenderPixelBudget;
        } catch (Throwable ignored) {
            // Without the library the 1024*1024 default is cached, so later calls skip the probe
            // as well.
            return cachedRenderPixelBudget = DEFAULT_RENDER_PIXEL_BUDGET;
        }
    }
}
