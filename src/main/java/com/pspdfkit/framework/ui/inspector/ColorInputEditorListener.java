/*
 * Commits the color typed into the custom color picker whenever an editor action fires, and
 * returns false so the event stays unconsumed and the text view's default handling still runs.
 */
package com.pspdfkit.framework.ui.inspector;

import android.view.KeyEvent;
import android.widget.TextView;

import androidx.annotation.NonNull;

final class ColorInputEditorListener implements TextView.OnEditorActionListener {
    @NonNull final CustomColorPickerView picker;

    ColorInputEditorListener(@NonNull CustomColorPickerView picker) {
        this.picker = picker;
    }

    @Override public final boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        CustomColorPickerView.commitColorFromMode(picker, true);
        return false;
    }
}
