/*
 * Loads asset fonts once and shares each Typeface through a process-wide map keyed by asset path.
 */
package com.ixtazo.twpublishing.utils;

import android.content.Context;
import android.graphics.Typeface;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

/**
 * Fonts from the app's assets, each loaded once and then kept (creating a Typeface per view leaks
 * memory on older platforms).
 */
public class Typefaces {
    private static final Map<String, Typeface> CACHE = new HashMap<String, Typeface>();

    /**
     * The font at that asset path, or null when the app has no such font.
     */
    public static Typeface get(Context context, String assetPath) {
        // Lookups and loads are serialised on the map, so concurrent callers load a new path only
        // once.
        synchronized (CACHE) {
            if (!CACHE.containsKey(assetPath)) {
                Typeface typeface = null;
                try {
                    typeface = Typeface.createFromAsset(context.getAssets(), assetPath);
                } catch (RuntimeException e) {
                    Log.w("Typefaces", "font not loaded: " + assetPath + ": " + e.getMessage());
                }
                // A failed load caches null, so later calls return null at once without retrying
                // the asset.
                CACHE.put(assetPath, typeface);
            }
            return CACHE.get(assetPath);
        }
    }
}
