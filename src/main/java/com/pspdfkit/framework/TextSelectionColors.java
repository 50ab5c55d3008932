/*
 * Reads the text selection highlight and handle colors from the current theme once at construction
 * and exposes them as mutable public fields.
 */
package com.pspdfkit.framework;

import android.content.Context;
import android.content.res.TypedArray;

import androidx.core.content.ContextCompat;

import com.pspdfkit.R;

public final class TextSelectionColors {

    public int highlightColor;
    public int leftHandleColor;
    public int rightHandleColor;

    public TextSelectionColors(Context context) {
        context.getResources();
        // Values come from the style named by the theme's text selection style attribute, or from
        // the default text selection style when the theme sets none.
        TypedArray a = context.getTheme().obtainStyledAttributes(null, R.styleable.pspdf__TextSelection,
                R.attr.pspdf__textSelectionStyle, R.style.PSPDFKit_TextSelection);
        // Each color falls back to its color resource when the resolved style does not define that
        // attribute.
        this.highlightColor = a.getColor(R.styleable.pspdf__TextSelection_pspdf__highlightColor, ContextCompat
                .getColor(context, R.color.pspdf__text_selection_highlight_color));
        this.leftHandleColor = a.getColor(R.styleable.pspdf__TextSelection_pspdf__leftHandleColor, ContextCompat
                .getColor(context, R.color.pspdf__text_selection_left_handle_color));
        this.rightHandleColor = a.getColor(R.styleable.pspdf__TextSelection_pspdf__rightHandleColor, ContextCompat
                .getColor(context, R.color.pspdf__text_selection_right_handle_color));
        // The TypedArray must be recycled only after all reads, since it cannot be used
        // afterwards.
        a.recycle();
    }
}
