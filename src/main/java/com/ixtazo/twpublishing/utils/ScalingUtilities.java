/*
 * Makes a downscaled copy of an image file in two passes: it reads the bounds, picks a
 * power-of-two sample size, decodes at that size and then scales precisely. The result is
 * compressed to the target file in the requested format.
 */
package com.ixtazo.twpublishing.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class ScalingUtilities {

    /**
     * Writes a thumbnail of the image to the target file: the image scaled to fit within width x
     * height, keeping its proportions, decoded at the smallest power-of-two sample that still fits.
     */
    public static void saveThumbnailToFile(String sourcePath, String targetPath, int width, int height,
                                           Bitmap.CompressFormat format) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // A bounds-only decode reads the dimensions without allocating pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(sourcePath, options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            throw new IOException("not an image: " + sourcePath);
        }
        int sample = 1;
        // Doubles the sample while the halved size still covers both target sides. Example: a
        // 4000x3000 image into 500x500 gives 2, then 4, and stops at 8 because 3000/8 = 375 is
        // less than 500, so it decodes at about 1000x750.
        while (options.outWidth / (sample * 2) >= width && options.outHeight / (sample * 2) >= height) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        Bitmap decoded = BitmapFactory.decodeFile(sourcePath, options);
        if (decoded == null) {
            throw new IOException("cannot decode " + sourcePath);
        }

        // Uses the bitmap's real decoded size, since the decoder may not apply the sample exactly.
        // In the example, min(0.5, 0.667) = 0.5 gives 500x375.
        float scale = Math.min((float) width / decoded.getWidth(), (float) height / decoded.getHeight());
        // Images already within the bounds are written unscaled, never enlarged; Math.max keeps
        // each side at least 1 pixel.
        Bitmap thumbnail = scale < 1f
                ? Bitmap.createScaledBitmap(decoded, Math.max(1, Math.round(decoded.getWidth() * scale)),
                        Math.max(1, Math.round(decoded.getHeight() * scale)), true)
                : decoded;

        File target = new File(targetPath);
        if (target.getParentFile() != null) {
            target.getParentFile().mkdirs();
        }
        try (OutputStream out = new FileOutputStream(target)) {
            // Quality 90 applies to lossy formats.
            thumbnail.compress(format, 90, out);
        } finally {
            // Both bitmaps are recycled even when writing fails; the scaled copy only when it
            // differs from the decoded one.
            if (thumbnail != decoded) {
                thumbnail.recycle();
            }
            decoded.recycle();
        }
    }
}
