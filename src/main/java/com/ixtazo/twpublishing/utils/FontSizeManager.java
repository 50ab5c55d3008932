/*
 * Converts font sizes between list positions and stored values, using tablet or phone arrays and
 * preference getters depending on TWUtils.isTablet. setAndBroadcastFont turns a position into a
 * value, saves it under pref_fontsize and broadcasts an update intent; getSelectedFontIndex
 * reverses this by finding the stored size in the same array.
 */
package com.ixtazo.twpublishing.utils;

import android.content.Context;
import android.content.Intent;

import com.ixtazo.twpublishing.R;

public class FontSizeManager {
    private static String FONT_SIZE = "pref_fontsize";

    public static void setAndBroadcastFont(Context context, int fontSizeIndex) {
        String[] sizeValues = getSizeValues(context);

        // An out-of-range index re-saves the current size, e.g. index 5 with four values keeps the
        // existing setting; array entries must parse as integers or Integer.valueOf throws.
        int fontSizeValue = fontSizeIndex < sizeValues.length ? Integer.valueOf(sizeValues[fontSizeIndex])
            : TWUtils.isTablet(context) ? TWPreferencesHelper.getFontSizeTablet(context) : TWPreferencesHelper
                .getFontSize(context);

        TWPreferencesHelper.saveIntValue(context, fontSizeValue, FONT_SIZE);

        context.sendBroadcast(new Intent("com.ixtazo.twpublishing.ui.preferences.TWPreferenceFontSizeFragment.UPDATE_FONT_SIZE"));
    }

    public static int getSelectedFontSize(Context context) {
        boolean isTablet = TWUtils.isTablet(context);
        return isTablet ? TWPreferencesHelper.getFontSizeTablet(context) : TWPreferencesHelper.getFontSize(context);
    }

    public static String[] getSizeValues(Context context) {
        boolean isTablet = TWUtils.isTablet(context);
        return isTablet ? context.getResources().getStringArray(R.array.pref_lettergrootte_tablet_values) : context
            .getResources().getStringArray(R.array.pref_lettergrootte_values);
    }

    /**
     * Returns 0 when the array is empty or no entry matches the stored size as text; e.g. values
     * {"12","14","16"} with a stored size of 14 gives 1.
     */
    public static int getSelectedFontIndex(Context context) {
        int selectedIndex = 0;

        String[] values = FontSizeManager.getSizeValues(context);
        int fontSize = getSelectedFontSize(context);

        if (values != null && values.length > 0) {
            for (int i = 0; i < values.length; i++) {
                String size = values[i];
                if (size != null && size.equalsIgnoreCase("" + fontSize)) {
                    selectedIndex = i;
                    break;
                }
            }
        }
        return selectedIndex;
    }
}
