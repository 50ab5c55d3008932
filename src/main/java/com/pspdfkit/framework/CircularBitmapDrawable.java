/*
 * Shows an image as a hole cut into a round, almost opaque disc of a given color. The result is
 * baked once into a square bitmap in the constructor. The constructor turns any drawable into a
 * bitmap and centers it in a square with 8dp of padding on each side. It then paints the disc over
 * the image, so the disc survives only where the image is transparent. After that, draw, setAlpha
 * and setColorFilter only blit the cached bitmap through one shared paint, and the intrinsic size
 * is the side of the square.
 */
package com.pspdfkit.framework;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.pspdfkit.framework.utilities.ViewUtils;

/**
 * Creates a circular drawable with the given background color and cut-out image.
 */
public class CircularBitmapDrawable extends Drawable {
    private final Bitmap bitmap;
    private final Paint paint;

    public CircularBitmapDrawable(final Context context, final Drawable image, final int backgroundColor) {
        final Bitmap bitmap;
        // A bitmap drawable whose bitmap is null falls through to rendering, so the local bitmap
        // is never null below this point.
        if (image instanceof BitmapDrawable && ((BitmapDrawable)image).getBitmap() != null) {
            bitmap = ((BitmapDrawable)image).getBitmap();
        } else {
            // Draw the drawable on a bitmap.
            if (image.getIntrinsicWidth() > 0 && image.getIntrinsicHeight() > 0) {
                bitmap = Bitmap.createBitmap(image.getIntrinsicWidth(), image.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
            } else {
                // A drawable with no intrinsic size is rendered into a blank 1x1 bitmap, which
                // yields a plain disc with no visible hole.
                bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
            }
            Canvas canvas = new Canvas(bitmap);
            image.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            image.draw(canvas);
        }

        final int iconWidth = bitmap.getWidth();
        final int iconHeight = bitmap.getHeight();
        // The side of the square comes from the image width alone. For example, a 24px wide image
        // with 8dp equal to 16px gives 24 + 32 = 56 and halfWidth 28. An image taller than the
        // square is clipped at top and bottom.
        final int width = iconWidth + 2 * ViewUtils.dipToPx(context, 8); // 8dp padding.
        final float halfWidth = width / 2.0f;

        this.bitmap = Bitmap.createBitmap(width, width, Bitmap.Config.ARGB_8888);
        this.paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.setBounds(0, 0, width, width);

        final Paint eraserPaint = new Paint();
        eraserPaint.setAntiAlias(true);
        eraserPaint.setColor(Color.argb(240, Color.red(backgroundColor), Color.green(backgroundColor), Color.blue(backgroundColor))); // Background color with alpha.
        // SRC_OUT keeps the circle's color only where the destination, which is the image already
        // drawn, is transparent. This turns opaque image pixels into a cut-out.
        eraserPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OUT));
        final Canvas canvas = new Canvas(this.bitmap);
        // The image has to be drawn before the circle, because SRC_OUT reads it as the
        // destination. Reversing the order would give a full disc.
        canvas.drawBitmap(bitmap, (width - iconWidth) / 2.0f, (width - iconHeight) / 2.0f, null);
        canvas.drawCircle(halfWidth, halfWidth, halfWidth, eraserPaint);
    }

    @Override
    public void draw(Canvas canvas) {
        canvas.drawBitmap(this.bitmap, 0, 0, this.paint);
    }

    @Override
    public int getIntrinsicHeight() {
        return this.bitmap.getHeight();
    }

    @Override
    public int getIntrinsicWidth() {
        return this.bitmap.getWidth();
    }

    @Override
    public void setAlpha(int alpha) {
        this.paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
        this.paint.setColorFilter(cf);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
