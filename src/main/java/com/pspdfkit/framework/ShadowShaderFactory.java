/*
 * Builds a repeating bitmap shader that paints a checkerboard of the base color and a translucent
 * dark tint, with the square size chosen from the target width. The three sizes are converted from
 * dp to pixels once in the constructor and reused by every call.
 */
package com.pspdfkit.framework;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;

import com.pspdfkit.framework.utilities.ViewUtils;

class ShadowShaderFactory {
    private final int threshold;
    private final int smallSize;
    private final int largeSize;

    public ShadowShaderFactory(Context context) {
        threshold = ViewUtils.dipToPx(context, 36);
        smallSize = ViewUtils.dipToPx(context, 3);
        largeSize = ViewUtils.dipToPx(context, 8);
    }

    public BitmapShader createShadowShader(int width, int baseColor) {
        // create shadow for base color
        int shadowSize;
        // Widths below the 36 dp threshold get 3 dp squares and wider ones get 8 dp squares, so an
        // 8 dp square gives a 16 dp tile.
        if (width < threshold) {
            shadowSize = smallSize;
        } else {
            shadowSize = largeSize;
        }
        int fullSize = shadowSize * 2;

        Bitmap sadowBitmap = Bitmap.createBitmap(fullSize, fullSize, Bitmap.Config.ARGB_8888);
        Paint shadowPainter = new Paint(Paint.ANTI_ALIAS_FLAG);
        shadowPainter.setStyle(Paint.Style.FILL);
        Canvas shadowCanvas = new Canvas(sadowBitmap);

        // paint base color
        Rect shadowRect = new Rect(0, 0, fullSize, fullSize);
        shadowPainter.setColor(baseColor);
        shadowCanvas.drawRect(shadowRect, shadowPainter);

        shadowPainter.setColor(0x22000000);

        // draw shadow square in the upper left corner
        shadowRect.set(0, 0, shadowSize, shadowSize);
        shadowCanvas.drawRect(shadowRect, shadowPainter);

        // draw shadow square in the lower right corner
        shadowRect.offset(shadowSize, shadowSize);
        shadowCanvas.drawRect(shadowRect, shadowPainter);

        return new BitmapShader(sadowBitmap, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
    }
}
