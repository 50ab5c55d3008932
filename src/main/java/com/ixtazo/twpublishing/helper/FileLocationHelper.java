/*
 * Resolves the app's base storage directory from the first external files directory and marks it
 * with a .nomedia file. The splash advertise image path and the free-space check both derive from
 * that directory. minolixBaseDirectory runs its .nomedia check on every lookup. Free space is
 * computed from StatFs block counts in whole megabytes.
 */
package com.ixtazo.twpublishing.helper;

import android.content.Context;
import android.os.StatFs;
import android.util.Log;

import androidx.core.content.ContextCompat;

import java.io.File;
import java.io.IOException;

/**
 * Single point of lookup to store applications data
 */
public class FileLocationHelper {

    private final static String TAG = "FileLocationHelper";

    public static File minolixBaseDirectory(Context context) {
        java.io.File location;
        // Index 0 of getExternalFilesDirs is the primary shared storage location; any secondary
        // volumes are ignored.
        location = ContextCompat.getExternalFilesDirs(context, null)[0];
        // Ensure media files are not picked up by MediaStore
        File noMedia = new File(location, ".nomedia");
        if (!noMedia.exists()) {
            try {
                // createNewFile returns false without error if the file already exists. An
                // IOException is only printed, and the directory is still returned.
                noMedia.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return location;
    }

    public static File splashAdvertiseImage(Context context) {
        File twipebasedir = com.ixtazo.twpublishing.helper.FileLocationHelper.minolixBaseDirectory(context);
        File file = new File(twipebasedir, "splash_advertise.png");
        return file;
    }

    public static boolean freeMemoryAvailable(Context context) {
        Log.e(TAG,"getAvailableSpaceInMB " + getAvailableSpaceInMB(context));
        // The comparison is strictly greater than 40 MB, so the -1 error result also yields false.
        // The log line computes the value a second time.
        return getAvailableSpaceInMB(context) > 40L;
    }

    /**
     * Returns the number of free MB's in the disk
     * @param context The Context
     */
    public static long getAvailableSpaceInMB(Context context) {
        final long SIZE_KB = 1024L;
        final long SIZE_MB = SIZE_KB * SIZE_KB;
        long availableSpace = -1L;
        try {
            StatFs stat = new StatFs(minolixBaseDirectory(context).getPath());
            long availableBlocks = stat.getAvailableBlocks();
            // getBlockSize is an int, but multiplying it by the long block count gives a long. For
            // example, 4096-byte blocks × 25600 available blocks = 104857600 bytes, which is 100
            // MB after the division.
            availableSpace = stat.getBlockSize() * availableBlocks;
            return availableSpace / SIZE_MB;
        } catch (Exception e) {
            Log.w(TAG, "getAvailableSpaceInMB() exception: " + e.getMessage());
        }
        // Reached only when StatFs throws, so the result is -1.
        return availableSpace;
    }

}
