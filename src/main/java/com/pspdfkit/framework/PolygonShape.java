package com.pspdfkit.framework;

import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PointF;

import com.pspdfkit.annotations.Annotation;
import com.pspdfkit.annotations.PolygonAnnotation;
import com.pspdfkit.ui.inspector.views.BorderStylePreset;

import java.util.List;

/**
 * A polygon shape that creates and updates {@link PolygonAnnotation}s.
 */
public class PolygonShape extends AnnotationPointsBridge<ShapeConfig> {

    public PolygonShape() {
        super(new ShapeConfig(Color.TRANSPARENT, Color.TRANSPARENT, 1.0f, 1.0f, BorderStylePreset.SOLID));
    }

    public PolygonShape(final int borderColor, int fillColor, float thickness, float opacity, BorderStylePreset borderStyle) {
        super(new ShapeConfig(borderColor, fillColor, thickness, opacity, borderStyle));
    }

    /**
     * Creates a new {@link PolygonAnnotation} representing this shape.
     *
     * @param pageIndex The page index of the annotation.
     * @param matrix the matrix used to compute the points.
     *
     * @return the new annotation, or null if there are fewer than two points.
     */
    @Override
    public Annotation createAnnotation(int pageIndex, final Matrix matrix, float scaleFactor) {
        final List<PointF> viewPoints = getPointsInView(matrix, scaleFactor);

        // Do not create annotations with fewer than two points.
        if (viewPoints.size() < 2) {
            return null;
        }

        PolygonAnnotation annotation = new PolygonAnnotation(pageIndex, viewPoints);
        registerAnnotation(annotation);
        return annotation;
    }

    @Override
    public boolean updateFromAnnotation(final Annotation annotation, final Matrix matrix, float scaleFactor) {
        if (!(annotation instanceof PolygonAnnotation)) {
            throw new IllegalArgumentException("You need to pass a PolygonAnnotation to this shape.");
        }

        final List<PointF> viewPoints = getPointsInView(matrix, scaleFactor);

        // Avoid making dots.
        if (viewPoints.size() < 2) {
            return false;
        }

        boolean hasChanged = false;
        PolygonAnnotation polygon = (PolygonAnnotation) annotation;
        final List<PointF> currentPoints = polygon.getPoints();
        // Points are replaced only when they differ, so an unchanged shape reports no change from
        // this step.
        if (!currentPoints.equals(viewPoints)) {
            polygon.setPoints(viewPoints);
            hasChanged = true;
        }

        // Non-short-circuit OR so registerAnnotation always runs, even when the points already
        // changed.
        return hasChanged | registerAnnotation(annotation);
    }
}
