/*
 * Writes a string to a file as UTF-8, overwriting it, and reports success as a boolean instead of
 * throwing.
 */
package com.ixtazo.twpublishing.utils;

import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;

public class FileUtility {
    private static final String TAG = "FileUtility";

    /**
     * Writes the text as UTF-8 to the file (replacing it), creating its folders; returns false when
     * that fails.
     */
    public static boolean writeFileToSDCard(String content, File file) {
        File parent = file.getParentFile();
        if (parent != null) {
            // The mkdirs result is ignored; if the folders can't be made, opening the stream fails
            // and the method returns false.
            parent.mkdirs();
        }
        try (Writer writer = new OutputStreamWriter(new FileOutputStream(file), "UTF-8")) {
            // Null content yields an empty file rather than a failure.
            writer.write(content != null ? content : "");
            return true;
        } catch (IOException e) {
            Log.e(TAG, "writing " + file + " failed: " + e.getMessage());
            return false;
        }
    }
}
