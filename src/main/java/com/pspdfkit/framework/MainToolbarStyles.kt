/*
 * Resolves the main toolbar's styled attributes from the context theme, through the toolbar style
 * attribute with a default style as fallback. Callers of obtainToolbarAttributes receive the
 * TypedArray and must recycle it themselves.
 */
package com.pspdfkit.framework

import android.content.Context
import android.content.res.TypedArray
import com.pspdfkit.R

object MainToolbarStyles {

    @JvmStatic
    fun obtainToolbarAttributes(context: Context): TypedArray {
        return obtainThemedToolbarAttributes(context)
    }

    @JvmStatic
    fun getToolbarTheme(context: Context): Int {
        val attributes = obtainThemedToolbarAttributes(context)
        // Falls back to the dark action bar overlay when the style sets no toolbarTheme.
        val theme = attributes.getResourceId(R.styleable.pspdf__MainToolbar_pspdf__toolbarTheme, R.style.ThemeOverlay_AppCompat_Dark_ActionBar)
        // Recycled here because only the resource id leaves this method.
        attributes.recycle()
        return theme
    }

    private fun obtainThemedToolbarAttributes(context: Context): TypedArray {
        return context.theme.obtainStyledAttributes(null, R.styleable.pspdf__MainToolbar, R.attr.pspdf__mainToolbarStyle, R.style.PSPDFKit_MainToolbar)
    }
}
