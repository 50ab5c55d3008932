/*
 * Turns a rectangle drawn by a ShapeBorderDrawer into a square or circle annotation, and keeps the
 * two in sync afterwards. createAnnotation and updateAnnotation map the drawer's rect out to
 * annotation bounds by scaling it with the zoom and then applying the transformation matrix.
 * updateAnnotationAndNotify goes the other way and reads the annotation's bounding box back into
 * the drawer. Style values live in the drawer and are copied to annotations through
 * applyToAnnotation.
 */
package com.pspdfkit.framework;

import android.graphics.Matrix;
import android.graphics.RectF;

import com.pspdfkit.annotations.Annotation;
import com.pspdfkit.annotations.CircleAnnotation;
import com.pspdfkit.annotations.ShapeAnnotation;
import com.pspdfkit.annotations.SquareAnnotation;
import com.pspdfkit.framework.utilities.MatrixUtils;
import com.pspdfkit.ui.inspector.views.BorderStylePreset;

public class ShapeAnnotationCreator extends AnnotationDelegateBase<ShapeBorderDrawer> {

    public ShapeAnnotationCreator(ShapeBorderDrawer.ShapeType shapeType) {
        // Defaults are zero outline and fill colors, thickness 1, opacity 1 and a solid border.
        super(new ShapeBorderDrawer(0, 0, 1.0f, 1.0f, BorderStylePreset.SOLID, shapeType));
    }

    public ShapeAnnotationCreator(int outlineColor, int fillColor, float thickness, float opacity, BorderStylePreset preset, ShapeBorderDrawer.ShapeType shapeType) {
        super(new ShapeBorderDrawer(outlineColor, fillColor, thickness, opacity, preset, shapeType));
    }

    @Override
    public Annotation createAnnotation(int pageIndex, Matrix transformationMatrix, float zoomScale) {
        // A null result means the drawer's rect has no area, so nothing is created.
        final RectF transformedBounds = computeTransformedBounds(transformationMatrix, zoomScale);
        if (transformedBounds == null) {
            return null;
        }

        ShapeAnnotation shapeAnnotation;
        if (drawer.getShapeType() == ShapeBorderDrawer.ShapeType.SQUARE) {
            shapeAnnotation = new SquareAnnotation(pageIndex, transformedBounds);
        } else if (drawer.getShapeType() == ShapeBorderDrawer.ShapeType.CIRCLE) {
            shapeAnnotation = new CircleAnnotation(pageIndex, transformedBounds);
        } else {
            // Drawer has an unknown shape type and can't properly init the returned annotation.
            return null;
        }

        applyToAnnotation(shapeAnnotation);

        return shapeAnnotation;
    }

    @Override
    public boolean updateAnnotation(Annotation annotation, Matrix transformationMatrix, float zoomScale) {
        // The drawer's shape type must match the annotation's class; a mismatch throws
        // IllegalArgumentException.
        if (drawer.getShapeType() == ShapeBorderDrawer.ShapeType.SQUARE && !(annotation instanceof SquareAnnotation)) {
            throw new IllegalArgumentException("You need to pass a SquareAnnotation to this shape.");
        }

        if (drawer.getShapeType() == ShapeBorderDrawer.ShapeType.CIRCLE && !(annotation instanceof CircleAnnotation)) {
            throw new IllegalArgumentException("You need to pass a CircleAnnotation to this shape.");
        }

        boolean updated = false;
        RectF transformedBounds = computeTransformedBounds(transformationMatrix, zoomScale);

        // The bounding box is written only when it differs, so updated reports a real change. An
        // empty drawer rect leaves the box untouched.
        if (transformedBounds != null && !transformedBounds.equals(annotation.getBoundingBox())) {
            updated = true;
            annotation.setBoundingBox(transformedBounds);
        }

        // Apply settings to the annotation.
        updated |= applyToAnnotation(annotation);
        return updated;
    }

    @Override
    public boolean updateAnnotationAndNotify(Annotation annotation, Matrix transformationMatrix, float zoomScale, boolean notify) {
        // Map the annotation's bounding box with the zoom removed and copy it into the drawer's rect.
        boolean updated = false;
        // Copying keeps postScale from changing the caller's matrix. The scale then divides the
        // mapped box by zoomScale, so at zoom 2 a mapped width of 80 becomes 40.
        final Matrix matrix = new Matrix(transformationMatrix);
        matrix.postScale(1.0f / zoomScale, 1.0f / zoomScale);
        RectF transformedRect = new RectF();
        RectF boundingBox = annotation.getBoundingBox();

        MatrixUtils.transformRect(boundingBox, transformedRect, matrix);

        // DONE is set only when the rect changed and notify is true; the base class result is ORed
        // in afterwards.
        if (!transformedRect.equals(drawer.getRect())) {
            updated = true;
            drawer.setRect(transformedRect);
            if (notify) {
                setState(AnnotationHitTester.ShapeChangeListener.DONE);
            }
        }

        updated |= super.updateAnnotationAndNotify(annotation, transformationMatrix, zoomScale, notify);

        return updated;
    }

    private RectF computeTransformedBounds(Matrix transformationMatrix, float zoomScale) {
        final RectF boxRect = drawer.getRect();
        // A rect with zero or negative width or height yields null, which callers treat as nothing
        // to create or set.
        if (boxRect.width() <= 0 || boxRect.height() <= 0) {
            return null;
        }

        // Each edge is multiplied by zoomScale before mapping; for example, left 10 and right 30
        // at zoom 2 become 20 and 60.
        RectF boxRectPageSpace = new RectF(boxRect);
        boxRectPageSpace.left *= zoomScale;
        boxRectPageSpace.right *= zoomScale;
        boxRectPageSpace.top *= zoomScale;
        boxRectPageSpace.bottom *= zoomScale;
        RectF transformedBounds = new RectF();
        MatrixUtils.mapRect(boxRectPageSpace, transformedBounds, transformationMatrix);
        return transformedBounds;
    }

    @Override
    public void setState(AnnotationHitTester.ShapeChangeListener state) {
        drawer.setState(state);
    }
}
