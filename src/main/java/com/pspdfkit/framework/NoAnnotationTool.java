/*
 * Handles the state with no annotation tool: it reports AnnotationTool.NONE, the default variant
 * and NONE_ANNOTATIONS mode. Selection and interaction start and end are forwarded to the manager,
 * while touches, matrix changes and overlay drawing are ignored.
 */
package com.pspdfkit.framework;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.view.MotionEvent;

import com.pspdfkit.ui.special_mode.controller.AnnotationTool;
import com.pspdfkit.ui.special_mode.controller.AnnotationToolVariant;

public class NoAnnotationTool implements AnnotationToolHandler2 {

    private final AnnotationToolManager annotationManager;

    public NoAnnotationTool(AnnotationToolManager annotationManager) {
        this.annotationManager = annotationManager;
    }

    @Override
    public void onToolSelected(ToolSession newSession) {
        // Only tells the manager this handler is selected; the new session is not stored.
        annotationManager.notifyToolSelected(this);
    }

    @Override
    public AnnotationTool getTool() {
        return AnnotationTool.NONE;
    }

    @Override
    public AnnotationToolVariant getToolVariant() {
        return AnnotationToolVariant.defaultVariant();
    }

    @Override
    public AnnotationMode getAnnotationMode() {
        return AnnotationMode.NONE_ANNOTATIONS;
    }

    @Override
    public boolean onTouchEvent(MotionEvent motionEvent) {
        // Returning false leaves every touch to other handlers, matching consumesTouches.
        return false;
    }

    @Override
    public boolean onInteractionStart() {
        annotationManager.notifyInteractionStarted(this);
        // The manager is still notified so listeners see the interaction, but false is returned.
        return false;
    }

    @Override
    public boolean onInteractionEnd() {
        annotationManager.notifyInteractionEnded(this);
        return false;
    }

    @Override
    public boolean consumesTouches() {
        return false;
    }

    @Override
    public void onMatrixChanged(Matrix pageMatrix) {

    }

    @Override
    public void drawOverlay(Canvas canvas) {

    }

}
