/*
 * Extends AnnotationHolder so the held annotations can be read as a list.
 */
package com.pspdfkit.framework;

import com.pspdfkit.annotations.Annotation;

import java.util.List;

public interface AnnotationContainer<T extends Annotation> extends AnnotationHolder<T> {
    List<T> getAnnotations();
}
