/*
 * Resolves the sizes, colors and flags the property inspector uses from the context's styled
 * attributes, theme and dimension resources, once per instance, and exposes them through getters.
 * Item height, text color and search visibility come from the inspector attribute array, with a
 * resource or fixed value as fallback. The accent color comes from the theme. Text size, preview
 * item height and both paddings come straight from dimension resources, so the inspector
 * attributes cannot restyle them. Instances are built only through create.
 */
package com.pspdfkit.framework;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;

import com.pspdfkit.R;
import com.pspdfkit.framework.utilities.ThemeUtils;

/**
 * Class for reading the style of the property inspector.
 */
public class PropertyInspectorStyle {

    private final int itemHeight;

    private final int previewItemHeight;

    private final int textColor;

    private final int verticalPadding;

    private final float textSize;

    private final int padding;

    private final boolean searchVisible;

    private int accentColor;

    private PropertyInspectorStyle(Context context) {
        final Resources resources = context.getResources();
        // The TypedArray must be recycled after use, so every read from it happens before the
        // recycle call below.
        final TypedArray inspectorArray = InspectorResources.obtainInspectorAttributes(context);

        int defaultItemHeight = resources.getDimensionPixelSize(R.dimen.pspdf__inspector_item_height);
        // When the style sets no item height, the dimension resource is used instead.
        itemHeight = inspectorArray.getDimensionPixelSize(R.styleable.pspdf__PropertyInspector_pspdf__itemHeight, defaultItemHeight);
        inspectorArray.getColor(R.styleable.pspdf__PropertyInspector_pspdf__backgroundColor, Color.WHITE);

        // Without a styled value, text is gray and the search field is hidden.
        textColor = inspectorArray.getColor(R.styleable.pspdf__PropertyInspector_pspdf__textColor, Color.GRAY);
        searchVisible = inspectorArray.getBoolean(R.styleable.pspdf__PropertyInspector_pspdf__searchVisible, false);

        inspectorArray.recycle();

        accentColor = ThemeUtils.getThemeColor(context, R.attr.colorAccent, R.color.pspdf__color_dark);
        // textSize stays a float from getDimension, while the other dimensions are rounded to
        // whole pixels by getDimensionPixelSize.
        textSize = resources.getDimension(R.dimen.pspdf__inspector_text_size);
        previewItemHeight = resources.getDimensionPixelSize(R.dimen.pspdf__inspector_preview_item_height);
        padding = resources.getDimensionPixelSize(R.dimen.pspdf__inspector_padding);
        verticalPadding = resources.getDimensionPixelSize(R.dimen.pspdf__inspector_vertical_padding);
    }

    /**
     * Each call reads the resources and theme again; nothing is cached between instances.
     */
    public static PropertyInspectorStyle create(Context context) {
        return new PropertyInspectorStyle(context);
    }

    public int getPadding() {
        return padding;
    }

    public int getItemHeight() {
        return itemHeight;
    }

    public int getPreviewItemHeight() {
        return previewItemHeight;
    }

    public int getTextColor() {
        return textColor;
    }

    public float getTextSize() {
        return textSize;
    }

    public int getVerticalPadding() {
        return verticalPadding;
    }

    public boolean isSearchVisible() {
        return searchVisible;
    }

    public int getAccentColor() {
        return accentColor;
    }
}
