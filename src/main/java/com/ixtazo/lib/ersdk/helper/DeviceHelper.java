/*
 * Static lookups that read app and device facts from the Context passed in, keeping no state
 * between calls.
 */
package com.ixtazo.lib.ersdk.helper;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.provider.Settings;

/**
 * What the SDK tells the JavaScript side about the app and the device it runs on.
 */
public class DeviceHelper {

    public static String getAndroidID(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static String getAppName(Context context) {
        ApplicationInfo info = context.getApplicationInfo();
        // String.valueOf turns the label, a CharSequence, into a String.
        return String.valueOf(context.getPackageManager().getApplicationLabel(info));
    }

    public static String getAppVersion(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // Null when the package manager cannot find this app's own package.
            return null;
        }
    }

    public static String getDeviceType(Context context) {
        Configuration configuration = context.getResources().getConfiguration();
        // The smallest width in dp does not change with rotation: 600 gives tablet, 411 gives
        // phone.
        return configuration.smallestScreenWidthDp >= 600 ? "tablet" : "phone";
    }
}
