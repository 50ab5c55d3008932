/*
 * Reads the main toolbar's background color, text color and popup theme once, at construction,
 * from the themed toolbar attributes. It keeps them as fixed values.
 */
package com.pspdfkit.framework

import android.content.Context
import com.pspdfkit.R

class MainToolbarStyle(private val context: Context) {

    val backgroundColor: Int
    val textColor: Int
    val popupTheme: Int

    init {
        val attributes = MainToolbarStyles.obtainToolbarAttributes(context)
        // Passes both a theme attribute and a color resource as fallbacks for the case where the
        // style sets no background color.
        backgroundColor = getColorWithResolvedFallback(attributes, context, R.styleable.pspdf__MainToolbar_pspdf__backgroundColor, R.attr.colorPrimary, R.color.pspdf__color)
        textColor = getColorOrDefault(attributes, context, R.styleable.pspdf__MainToolbar_pspdf__textColor, R.color.pspdf__color_white)
        popupTheme = attributes.getResourceId(R.styleable.pspdf__MainToolbar_pspdf__toolbarPopupTheme, R.style.ThemeOverlay_AppCompat_Light)
        // Recycled only after all three reads, because the values are already copied into the
        // fields.
        attributes.recycle()
    }
}
