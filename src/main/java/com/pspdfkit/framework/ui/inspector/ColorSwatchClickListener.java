/*
 * Handles a click on one palette swatch by asking the palette to select its index. Only when
 * selectColor returns true does it notify the palette's color-picked listener, and then only if
 * one is set.
 */
package com.pspdfkit.framework.ui.inspector;

import android.view.View;

import androidx.annotation.NonNull;

final class ColorSwatchClickListener implements View.OnClickListener {
    @NonNull final ColorPaletteView palette;
    final int index;

    ColorSwatchClickListener(@NonNull ColorPaletteView palette, int index) {
        this.palette = palette;
        this.index = index;
    }

    @Override public final void onClick(View view) {
        if (palette.selectColor(index)) {
            final ColorPaletteView.OnColorPickedListener listener = palette.getOnColorPickedListener();
            if (listener != null) listener.onColorPicked(palette, index);
        }
    }
}
