/*
 * Declares handlers that say which annotations they support, wrap them in holders, and accept a
 * holder listener.
 */
package com.pspdfkit.framework;

import androidx.annotation.NonNull;

import com.pspdfkit.annotations.Annotation;

public interface AnnotationHandler {
    boolean canHandle(Annotation annotation);
    AnnotationHolder createWrapper(Annotation annotation);
    void setListener(@NonNull final AnnotationHolder listener);
}
