package com.pspdfkit.framework;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;

import androidx.core.content.ContextCompat;

import com.pspdfkit.R;

/**
 * Class for reading the style of the scrollable thumbnail bar.
 */
public class ScrollableThumbnailBarStyle {

    /**
     * The color of the thumbnail border.
     */
    public int borderColor;

    /**
     * The color of the border of the selected thumbnail.
     */
    public int selectedBorderColor;

    /**
     * The width of the thumbnails.
     */
    public int thumbnailWidth;

    /**
     * The height of the thumbnails.
     */
    public int thumbnailHeight;

    /**
     * Indicates whether the page aspect ratio should be used instead of thumbnail width and height attributes values.
     */
    public boolean usePageAspectRatio;

    /**
     * The attributes used to style the scrollable thumbnail bar.
     */
    private final static int[] styleableAttrs = R.styleable.pspdf__ScrollableThumbnailBar;

    /**
     * The default style attribute used for the scrollable thumbnail bar.
     */
    private static final int styleAttr = R.attr.pspdf__scrollableThumbnailBarStyle;

    /**
     * The default style resource used for the scrollable thumbnail bar.
     */
    private static final int defaultStyleRes = R.style.PSPDFKit_ScrollableThumbnailBar;

    /**
     * Reads the bar's colors and sizes from the theme. Values set by the theme attribute win over
     * the default style, and each getter's fallback only applies when neither defines the
     * attribute.
     */
    public ScrollableThumbnailBarStyle(Context context) {
        final Resources resources = context.getResources();

        // No AttributeSet is passed, so only the theme and the default style resource can supply
        // values, never XML layout attributes.
        TypedArray array = context.getTheme().obtainStyledAttributes(null, styleableAttrs, styleAttr, defaultStyleRes);

        borderColor = array.getColor(R.styleable.pspdf__ScrollableThumbnailBar_pspdf__thumbnailBorderColor, ContextCompat.getColor(context, android.R.color.black));
        selectedBorderColor = array.getColor(R.styleable.pspdf__ScrollableThumbnailBar_pspdf__thumbnailSelectedBorderColor, ContextCompat.getColor(context, R.color.pspdf__color));
        thumbnailWidth = array.getDimensionPixelSize(R.styleable.pspdf__ScrollableThumbnailBar_pspdf__thumbnailWidth, resources.getDimensionPixelSize(R.dimen.pspdf__scrollable_thumbnail_width));
        thumbnailHeight = array.getDimensionPixelSize(R.styleable.pspdf__ScrollableThumbnailBar_pspdf__thumbnailHeight, resources.getDimensionPixelSize(R.dimen.pspdf__scrollable_thumbnail_height));
        // Defaults to true, so the page aspect ratio is used unless a style turns it off.
        usePageAspectRatio = array.getBoolean(R.styleable.pspdf__ScrollableThumbnailBar_pspdf__usePageAspectRatio, true);

        // The TypedArray must be recycled after the last read; reading from it afterwards is not
        // allowed.
        array.recycle();
    }
}
