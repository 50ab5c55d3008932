/*
 * Keeps a list of at most 18 colors in the library preferences, newest first. Each add reads the
 * stored list, reorders it and writes it back.
 */
package com.pspdfkit.framework

import android.content.Context
import android.graphics.Color
import com.pspdfkit.preferences.PSPDFKitPreferences

class RecentColorsStore(private val context: Context) {

    private val preferences: PSPDFKitPreferences

    val recentlyUsedColors: MutableList<Int>
        get() = preferences.recentlyUsedColors

    init {
        preferences = PSPDFKitPreferences.get(context)
    }

    fun addRecentlyUsedColor(color: Int) {
        // Fully transparent colors are never recorded.
        if (Color.alpha(color) == 0) {
            return
        }
        val colors = preferences.recentlyUsedColors
        // Removing an existing entry before inserting it at the front moves it to the top instead
        // of adding a duplicate.
        if (colors.contains(color)) {
            colors.remove(color)
        }
        colors.add(0, color)
        // Drops entries from the end until 18 remain, then saves; for example, 19 entries after an
        // add lose the oldest one.
        while (true) {
            if (colors.size <= 18) {
                preferences.recentlyUsedColors = colors
                return
            }
            colors.removeAt(colors.size - 1)
        }
    }
}
