/*
 * Base for drawable shapes that keeps a color, stroke width, alpha and a hit-test state. Both draw
 * entry points are final and follow the same order: return if isVisible is false, applyPaint, the
 * onTransform hook, then the subclass's onDraw. They differ only in the scaling given to onDraw,
 * which is 1 in drawScaled and the caller's scaling in drawFixedStroke. The caller owns the
 * paints, and each draw overwrites their color, alpha and stroke width. Subclasses must implement
 * onDraw and may override onTransform, applyPaint and isVisible.
 */
package com.pspdfkit.framework;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;

import com.pspdfkit.framework.utilities.MatrixUtils;

public abstract class PaintedShape implements AnnotationHitTesterBase {

    private float strokeWidth;
    private int color;
    private float alpha;
    /**
     * New shapes start as IN_PROGRESS until setState changes them.
     */
    private AnnotationHitTesterBase.ShapeChangeListener state = AnnotationHitTesterBase.ShapeChangeListener.IN_PROGRESS;

    PaintedShape(int color, float strokeWidth, float alpha) {
        this.color = color;
        this.strokeWidth = strokeWidth;
        this.alpha = alpha;
    }

    /**
     * Only smoothing and style are set here; applyPaint sets the color, alpha and width before
     * each draw.
     */
    public static Paint createFillPaint() {
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setDither(true);
        paint.setStyle(Paint.Style.FILL);
        return paint;
    }

    public static Paint createStrokePaint() {
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setDither(true);
        paint.setStyle(Paint.Style.STROKE);
        return paint;
    }

    @Override
    public AnnotationHitTesterBase.ShapeChangeListener getState() {
        return state;
    }

    @Override
    public final void drawScaled(final Canvas canvas,
                                 final Paint fillPaint,
                                 final Paint strokePaint,
                                 final Matrix transformation,
                                 final float scaling) {
        if (!isVisible()) {
            return;
        }
        applyPaint(fillPaint, strokePaint, transformation, scaling);
        onTransform(transformation, scaling);
        // Passes 1 rather than the scaling, unlike drawFixedStroke.
        onDraw(canvas, fillPaint, strokePaint, 1.0f);
    }

    @Override
    public final void drawFixedStroke(final Canvas canvas,
                                      final Paint fillPaint,
                                      final Paint strokePaint,
                                      final Matrix transformation,
                                      final float scaling) {
        if (!isVisible()) {
            return;
        }
        applyPaint(fillPaint, strokePaint, transformation, scaling);
        onTransform(transformation, scaling);
        // Passes the scaling so onDraw can keep the stroke fixed on screen.
        onDraw(canvas, fillPaint, strokePaint, scaling);
    }

    protected abstract void onDraw(Canvas canvas, Paint fillPaint, Paint strokePaint, float scaling);

    public int getColor() {
        return color;
    }

    public float getStrokeWidth() {
        return strokeWidth;
    }

    @Override
    public void setState(AnnotationHitTesterBase.ShapeChangeListener state) {
        this.state = state;
    }

    protected void applyPaint(Paint fillPaint, Paint strokePaint, Matrix transformation, float scaling) {
        // setColor also replaces the paint's alpha, so the alpha must be set after it or the
        // shape's alpha would be lost.
        fillPaint.setColor(color);
        strokePaint.setColor(color);
        // Alpha runs from 0 to 1 and maps to 0..255; 0.5 gives Math.round(127.5) = 128.
        fillPaint.setAlpha(Math.round(alpha * 255));
        strokePaint.setAlpha(Math.round(alpha * 255));

        // The width is set on both the fill paint and the stroke paint.
        float scaledStrokeWidth = MatrixUtils.transformValue(strokeWidth, transformation) / scaling;
        // The width goes through the transformation and is then divided by scaling. If the
        // transformation maps 2 to 6 and scaling is 3, the paint width is 2.
        fillPaint.setStrokeWidth(scaledStrokeWidth);
        strokePaint.setStrokeWidth(scaledStrokeWidth);
    }

    protected void onTransform(Matrix transformation, float scaling) {
        // Hook for subclasses; does nothing by default.
    }

    public void setColor(int color) {
        this.color = color;
    }

    public void setStrokeWidth(float strokeWidth) {
        this.strokeWidth = strokeWidth;
    }

    public float getAlpha() {
        return alpha;
    }

    public void setAlpha(float alpha) {
        this.alpha = alpha;
    }

    protected boolean isVisible() { return true; }
}
