/*
 * Declares how annotations are hit tested against a view matrix and scale. hitsAnnotation is a
 * default method that calls isAnnotationHitTest with the precise flag set to true, so implementers
 * supply only the abstract methods.
 */
package com.pspdfkit.framework;

import android.graphics.Matrix;

import com.pspdfkit.annotations.Annotation;

/**
 * Tests whether annotations are hit at a given position.
 */
public interface AnnotationHitTester extends AnnotationHitTesterBase {
   Annotation getAnnotationAt(int index, Matrix matrix, float scale);

   default boolean hitsAnnotation(Annotation annotation, Matrix matrix, float scale) {
      return this.isAnnotationHitTest(annotation, matrix, scale, true);
   }

   boolean isAnnotationHit(Annotation annotation, Matrix matrix, float scale);

   boolean isAnnotationHitTest(Annotation annotation, Matrix matrix, float scale, boolean precise);
}
