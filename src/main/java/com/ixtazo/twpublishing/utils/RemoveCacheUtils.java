/*
 * Deletes everything inside the internal and external cache folders. A file that can't be deleted
 * is logged and skipped, so the remaining files are still removed.
 */
package com.ixtazo.twpublishing.utils;

import android.content.Context;

import com.ixtazo.twpublishing.api.TWApiException;

import java.io.File;

public class RemoveCacheUtils {

    /**
     * Empties the app's cache folders (internal and external), keeping the folders themselves.
     */
    public static void removeCacheFolderFiles(Context context) {
        for (File dir : new File[]{context.getCacheDir(), context.getExternalCacheDir()}) {
            // The external cache folder can be null when external storage is unavailable, and
            // listFiles returns null on an I/O error; both cases skip that folder.
            File[] files = dir != null ? dir.listFiles() : null;
            if (files == null) {
                continue;
            }
            for (File file : files) {
                try {
                    // deleteRecursive stops at the first failure within this entry, but the catch
                    // lets the loop continue with its siblings.
                    TWUtils.deleteRecursive(file);
                } catch (TWApiException e) {
                    TWUtils.log(context, "Cache file not removed", RemoveCacheUtils.class, "removeCacheFolderFiles", e.getMessage());
                }
            }
        }
    }
}
