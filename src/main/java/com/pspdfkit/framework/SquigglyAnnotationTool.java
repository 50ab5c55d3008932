/*
 * Binds the squiggly annotation tool and squiggly annotation mode to the annotation tool handler
 * base, producing squiggly annotations from a list of display rectangles.
 */
package com.pspdfkit.framework;

import android.graphics.RectF;

import com.pspdfkit.annotations.BaseRectsAnnotation;
import com.pspdfkit.annotations.SquigglyAnnotation;
import com.pspdfkit.ui.special_mode.controller.AnnotationTool;
import com.pspdfkit.ui.special_mode.controller.AnnotationToolVariant;

import java.util.ArrayList;
import java.util.List;

public class SquigglyAnnotationTool extends AnnotationToolHandler {

    public SquigglyAnnotationTool(AnnotationToolManager manager, AnnotationToolVariant variant) {
        super(manager, variant);
    }

    // Annotation creation.

    @Override
    protected BaseRectsAnnotation createAnnotation(final List<RectF> displayRects) {
        // An empty rectangle list yields null; otherwise a squiggly annotation is created on the
        // handler's pageIndex with an empty rectangle list.
        if (!displayRects.isEmpty()) {
            return new SquigglyAnnotation(pageIndex, new ArrayList<>());
        }
        return null;
    }

    @Override
    public AnnotationTool getTool() {
        return AnnotationTool.SQUIGGLY;
    }

    @Override
    public AnnotationMode getMode() {
        return AnnotationMode.SQUIGGLY_ANNOTATIONS;
    }
}
