/*
 * Resolves the contextual toolbar's four colors once, at construction, from the context theme. It
 * reads the toolbar's styleable attributes using the library's toolbar style attribute and default
 * style. The properties stay fixed afterwards, so a later theme change is not seen by an existing
 * instance.
 */
package com.pspdfkit.framework

import android.content.Context
import android.content.res.TypedArray

import com.pspdfkit.R

class ContextualToolbarStyle(private val context: Context) {

    val backgroundColor: Int
    val submenuBackgroundColor: Int
    val iconsColor: Int
    val iconsColorActivated: Int

    init {
        val theme = context.theme

        val arr: TypedArray?
        if (theme != null) {
            // The attributes come from the style attribute first and then from the default style
            // resource. When the theme is null, the else branch below is taken and no attributes
            // are read.
            arr = theme.obtainStyledAttributes(null, R.styleable.pspdf__ContextualToolbar,
                    R.attr.pspdf__contextualToolbarStyle, R.style.PSPDFKit_ContextualToolbar)
        } else {
            arr = null
        }

        if (arr != null) {
            // The two background colors fall back first to a theme attribute and then to a color
            // resource when the styleable entry is absent.
            backgroundColor = FrameworkHelpers.getColorWithResolvedFallback(arr, context,
                    R.styleable.pspdf__ContextualToolbar_pspdf__backgroundColor, R.attr.colorPrimaryDark,
                    R.color.pspdf__color_dark)
            submenuBackgroundColor = FrameworkHelpers.getColorWithResolvedFallback(arr, context,
                    R.styleable.pspdf__ContextualToolbar_pspdf__submenuBackgroundColor, R.attr.colorPrimary,
                    R.color.pspdf__color)
            // The icon colors have only a color resource as their fallback, with no theme
            // attribute step.
            iconsColor = FrameworkHelpers.getColorOrDefault(arr, context,
                    R.styleable.pspdf__ContextualToolbar_pspdf__iconsColor, R.color.pspdf__color_white)
            iconsColorActivated = FrameworkHelpers.getColorOrDefault(arr, context,
                    R.styleable.pspdf__ContextualToolbar_pspdf__iconsColorActivated, R.color.pspdf__color_white)
            // Recycling happens only after all four reads, because the TypedArray must not be read
            // once it has been recycled.
            arr.recycle()
        } else {
            backgroundColor = R.color.pspdf__color_dark
            submenuBackgroundColor = R.color.pspdf__color
            iconsColorActivated = R.color.pspdf__color_white
            iconsColor = R.color.pspdf__color_white
        }
    }
}
