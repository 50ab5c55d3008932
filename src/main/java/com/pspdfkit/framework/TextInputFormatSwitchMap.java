/*
 * Maps the NUMBER, DATE and TIME input-format ordinals to 1, 2 and 3; every other constant keeps
 * 0.
 */
package com.pspdfkit.framework;

import com.pspdfkit.forms.TextInputFormat;

public final class TextInputFormatSwitchMap {
    /**
     * The array is sized to the number of constants, so every ordinal is in range.
     */
    public static final int[] $SwitchMap$com$pspdfkit$forms$TextInputFormat = new int[TextInputFormat.values().length];

    static {
        $SwitchMap$com$pspdfkit$forms$TextInputFormat[TextInputFormat.NUMBER.ordinal()] = 1;
        $SwitchMap$com$pspdfkit$forms$TextInputFormat[TextInputFormat.DATE.ordinal()] = 2;
        $SwitchMap$com$pspdfkit$forms$TextInputFormat[TextInputFormat.TIME.ordinal()] = 3;
    }
}
