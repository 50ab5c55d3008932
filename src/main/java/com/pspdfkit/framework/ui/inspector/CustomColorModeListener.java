/*
 * Switches the custom color picker between HSL, RGB and hex input as the matching radio button
 * becomes checked. Any other checked id, including the -1 a cleared RadioGroup reports, leaves the
 * picker unchanged.
 */
package com.pspdfkit.framework.ui.inspector;

import android.widget.RadioGroup;

import androidx.annotation.NonNull;

import com.pspdfkit.R;

final class CustomColorModeListener implements RadioGroup.OnCheckedChangeListener {
    @NonNull final CustomColorPickerView picker;

    CustomColorModeListener(@NonNull CustomColorPickerView picker) {
        this.picker = picker;
    }

    @Override
    public final void onCheckedChanged(RadioGroup group, int checkedId) {
        if (checkedId == R.id.pspdf__custom_color_picker_hsl) {
            picker.showHslMode();
        } else if (checkedId == R.id.pspdf__custom_color_picker_rgb) {
            picker.showRgbMode();
        } else if (checkedId == R.id.pspdf__custom_color_picker_hex) {
            picker.showHexMode();
        }
    }
}
