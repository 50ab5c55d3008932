/*
 * Static helpers that compare the running SDK level against named Android releases, read a whole
 * asset file as UTF-8 text, format dates as UTC timestamps, and check whether an intent resolves
 * to an activity.
 */
package com.ixtazo.lib.ersdk.helper;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

@SuppressWarnings({"WeakerAccess", "SameParameterValue", "unused"})
public class Utils {

    // The 'Z' is a literal letter, not a zone offset, so the text only means UTC because of the
    // time zone set below.
    private static final SimpleDateFormat UTCZ_FORMAT = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");

    static {
        // Without this the formatter would use the device's default zone but still append Z.
        UTCZ_FORMAT.setTimeZone(TimeZone.getTimeZone("UTC"));
    }

    public static boolean hasGingerbread() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD;
    }

    public static boolean hasHoneycomb() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
    }

    public static boolean hasHoneycombMR1() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1;
    }

    public static boolean hasICS() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH;
    }

    public static boolean hasJellyBean() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;
    }

    public static boolean hasKitkat() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
    }

    public static String loadAssetFile(final String assetFilePath, final Context context) throws IOException {
        // 0x10000 gives 65536 chars per read; the loop keeps reading until read returns -1 at end
        // of stream.
        char[] buffer = new char[0x10000];
        InputStream is = context.getResources().getAssets().open(assetFilePath);
        StringBuilder out = new StringBuilder();
        Reader in = new InputStreamReader(is, "UTF-8");
        int read;
        try {
            do {
                read = in.read(buffer, 0, buffer.length);
                // A read of 0 appends nothing and does not end the loop; only -1 ends it.
                if (read > 0) {
                    out.append(buffer, 0, read);
                }
            } while (read >= 0);
        } finally {

            // Closing the reader also closes the asset stream; if open() throws, it does so before
            // the try and nothing is open.
            in.close();
        }
        return out.toString();
    }

    public static String formatDateToUTCZ(Date date) {
        if (date != null) {
            return UTCZ_FORMAT.format(date);
        } else {
            // A null date gives the literal text "NULL" instead of throwing.
            return "NULL";
        }
    }

    public static boolean isActivityRegisteredInManifest(Context context, Intent intent) {
        // Check whether an activity resolving the intent is registered in the Manifest file.
        final PackageManager packageManager = context.getPackageManager();
        final List<ResolveInfo> resolveInfoList = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        // MATCH_DEFAULT_ONLY keeps only activities that accept the default category; an empty list
        // gives false.
        return resolveInfoList.size() > 0;
    }

}
