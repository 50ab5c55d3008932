/*
 * Keeps a shape delegate's point list in sync with an annotation's line points, and converts those
 * points back into view coordinates. updateFromAnnotation first lets the base class update shared
 * properties. updatePoints then compares a hash of the annotation's points with the last seen
 * hash. When the hash has changed, it maps the points from PDF coordinates into
 * density-independent rendering-view coordinates and hands them to the delegate. getPointsInView
 * does the reverse by scaling by density and mapping with a PDF-to-view matrix, while the
 * remaining methods forward reset, flag, listener and commit calls to the delegate.
 */
package com.pspdfkit.framework;

import android.graphics.Matrix;
import android.graphics.PointF;

import androidx.core.util.Pair;

import com.pspdfkit.annotations.Annotation;
import com.pspdfkit.annotations.BorderEffect;
import com.pspdfkit.annotations.BorderStyle;
import com.pspdfkit.annotations.LineEndType;
import com.pspdfkit.framework.utilities.AnnotationUtils;
import com.pspdfkit.framework.utilities.MatrixUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * This class implements shared functionality between shape-like annotations that use points as geometry.
 */
public class AnnotationPointsBridge<T extends ShapeDelegate> extends AnnotationDelegateBase<T> {

    /** A hash of the annotation's points. Used for change detection. */
    private int pointsHash;

    AnnotationPointsBridge(T delegate) {
        super(delegate);
    }

    public final void reset() {
        delegate.reset();
    }

    @Override
    public void startTransform(PointF transformPoint, Matrix pdfToView, float viewScaleFactor) {
        // Clearing the stored hash makes the next updatePoints call re-read and re-apply the
        // annotation's points, unless their list hash happens to be zero.
        pointsHash = 0;

        super.startTransform(transformPoint, pdfToView, viewScaleFactor);
    }

    @Override
    public boolean updateFromAnnotation(Annotation annotation, Matrix pdfToView, float density, boolean commitChanges) {
        boolean updated = super.updateFromAnnotation(annotation, pdfToView, density, commitChanges);

        // The non-short-circuit |= makes updatePoints run even when the base class already
        // reported an update, and the result is true if either step changed something.
        updated |= updatePoints(annotation, pdfToView, density, commitChanges);

        return updated;
    }

    private boolean updatePoints(Annotation annotation, Matrix pdfToScaledRenderingViewMatrix, float density, boolean commitChanges) {
        // generate a hash
        List<PointF> annotationPoints = AnnotationUtils.getLinePoints(annotation);
        // List.hashCode combines each point's hash in order, so moving or reordering points
        // normally changes it; two different lists with equal hashes would skip the update.
        int hash = annotationPoints.hashCode();
        // if points weren't changed => exit
        if (pointsHash == hash) return false;

        pointsHash = hash;

        // scale points to fit the current view
        Matrix pdfToRenderingViewMatrix = new Matrix(pdfToScaledRenderingViewMatrix);
        // The matrix is copied so the caller's matrix stays untouched, and scaling by 1/density
        // removes the density factor: with density 2, a point mapped to (100, 40) is stored as
        // (50, 20).
        float inverseDensity = 1.0f / density;
        pdfToRenderingViewMatrix.postScale(inverseDensity, inverseDensity);
        List<PointF> pointsInRenderingView = new ArrayList<>(annotationPoints.size());
        for (PointF annotationPoint : annotationPoints) {
            PointF pointInRenderingView = new PointF();
            MatrixUtils.mapPoint(annotationPoint, pointInRenderingView, pdfToRenderingViewMatrix);
            pointsInRenderingView.add(pointInRenderingView);
        }

        // if the drawing has fewer than two points or the points are actually different,
        // put them from annotation instance to drawing instance
        boolean updated = false;
        List<PointF> drawingPoint = delegate.getPoints();
        // A drawing with fewer than two points is always overwritten, even when both lists are
        // equal.
        if (drawingPoint.size() < 2 || !pointsInRenderingView.equals(drawingPoint)) {
            delegate.setPoints(pointsInRenderingView);
            // Without commitChanges the new points are only set on the delegate; applyChanges can
            // commit them later.
            if (commitChanges) {
                delegate.commitChanges();
            }
            updated = true;
        }

        return updated;
    }

    protected List<PointF> getPointsInView(Matrix pdfToViewMatrix, float density) {
        List<PointF> viewScaledPoint = new ArrayList<>(delegate.getPoints().size());
        // scale every point by the density
        for (PointF point : delegate.getPoints()) {
            PointF newPoint = new PointF();
            // Multiplying by density undoes the 1/density scale from updatePoints before mapping,
            // so at density 2 the stored (50, 20) becomes (100, 40) and is then mapped with the
            // given matrix.
            newPoint.set(point.x * density, point.y * density);

            // then take this points and project them into the view
            com.pspdfkit.framework.utilities.MatrixUtils.mapPointInPlace(newPoint, pdfToViewMatrix);
            viewScaledPoint.add(newPoint);
        }
        return viewScaledPoint;
    }

    public final void setShapeFlag(boolean isOverlayedDrawableShape) {
        delegate.setShapeFlag(isOverlayedDrawableShape);
    }

    @Override
    public void setChangeListener(AnnotationHitTesterBase.ShapeChangeListener changeListener) {
        delegate.setChangeListener(changeListener);
    }

    /** Returns true if all properties match the given ones. The line ends are not compared. */
    public boolean matchesProperties(int borderColor, int fillColor, float borderWidth, BorderStyle borderStyle,
                                     BorderEffect borderEffect, float borderEffectIntensity,
                                     List<Integer> borderDashArray, float alpha,
                                     Pair<LineEndType, LineEndType> lineEnds) {
        // The lineEnds argument is never read, and width, intensity and alpha use exact float
        // equality, so any tiny difference counts as a mismatch.
        return delegate.getBorderColor() == borderColor &&
                delegate.getFillColor() == fillColor &&
                delegate.getBorderWidth() == borderWidth &&
                delegate.getBorderStyle() == borderStyle &&
                delegate.getBorderEffect() == borderEffect &&
                delegate.getBorderEffectIntensity() == borderEffectIntensity &&
                Objects.equals(delegate.getBorderDashArray(),borderDashArray) &&
                delegate.getAlpha() == alpha;
    }

    public final void applyChanges() {
        delegate.commitChanges();
    }
}
