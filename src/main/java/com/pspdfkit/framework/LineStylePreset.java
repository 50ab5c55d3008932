/*
 * A preset of line style settings; the no-argument form starts both ints at 0, both floats at 1.0,
 * with a solid border and no line ends on either side.
 */
package com.pspdfkit.framework;

import androidx.core.util.Pair;

import com.pspdfkit.annotations.LineEndType;
import com.pspdfkit.ui.inspector.views.BorderStylePreset;

public class LineStylePreset extends PresetBase<LineStyleSettings> {
    public LineStylePreset() {
        super(new LineStyleSettings(0, 0, 1.0f, 1.0f, BorderStylePreset.SOLID, Pair.create(LineEndType.NONE, LineEndType.NONE)));
    }

    public LineStylePreset(int i, int i2, float f, float f2, BorderStylePreset borderStylePreset, Pair<LineEndType, LineEndType> pair) {
        super(new LineStyleSettings(i, i2, f, f2, borderStylePreset, pair));
    }
}
