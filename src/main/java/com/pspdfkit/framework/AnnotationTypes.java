/*
 * Decides which annotation types the framework shows and lets users edit, combining two fixed type
 * sets with runtime feature flags. supportedTypes limits every check, alwaysShownTypes (note,
 * file, sound) skips the feature flags, and isEnabledType reads the flags from
 * SchedulerFactory.getFeatures(): form editing for widgets, annotation editing for everything
 * else. The filter helpers build new sets or lists from these predicates and never change their
 * inputs. filterVisibleTypes always adds the always-shown types back, even when the caller left
 * them out.
 */
package com.pspdfkit.framework;

import com.pspdfkit.annotations.Annotation;
import com.pspdfkit.annotations.AnnotationType;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

/**
 * Metadata for the supported annotation types.
 */
public class AnnotationTypes {

    /**
     * Any type missing from this set is never enabled, whatever the feature flags say.
     */
    public static final EnumSet<AnnotationType> supportedTypes;
    public static final EnumSet<AnnotationType> alwaysShownTypes;

    static {
        supportedTypes = EnumSet.noneOf(AnnotationType.class);
        supportedTypes.add(AnnotationType.HIGHLIGHT);
        supportedTypes.add(AnnotationType.STRIKEOUT);
        supportedTypes.add(AnnotationType.UNDERLINE);
        supportedTypes.add(AnnotationType.SQUIGGLY);
        supportedTypes.add(AnnotationType.FREETEXT);
        supportedTypes.add(AnnotationType.NOTE);
        supportedTypes.add(AnnotationType.STAMP);
        supportedTypes.add(AnnotationType.INK);
        supportedTypes.add(AnnotationType.LINE);
        supportedTypes.add(AnnotationType.SQUARE);
        supportedTypes.add(AnnotationType.CIRCLE);
        supportedTypes.add(AnnotationType.POLYGON);
        supportedTypes.add(AnnotationType.POLYLINE);
        supportedTypes.add(AnnotationType.FILE);
        supportedTypes.add(AnnotationType.SOUND);
        supportedTypes.add(AnnotationType.WIDGET);
        supportedTypes.add(AnnotationType.REDACT);

        // These three are enabled whenever they are supported, even with annotation editing
        // switched off.
        alwaysShownTypes = EnumSet.of(AnnotationType.NOTE, AnnotationType.FILE, AnnotationType.SOUND);
    }

    /**
     * Keeps the enabled types from the input, then adds the always-shown ones. For example, {INK,
     * WIDGET} with both editing flags off gives {NOTE, FILE, SOUND}.
     */
    public static EnumSet<AnnotationType> filterVisibleTypes(EnumSet<AnnotationType> enabledAnnotations) {
        EnumSet<AnnotationType> annotations = EnumSet.noneOf(AnnotationType.class);
        for (AnnotationType type : enabledAnnotations) {
            if (isEnabledType(type)) annotations.add(type);
        }
        annotations.addAll(alwaysShownTypes);
        return annotations;
    }

    public static boolean isVisibleAnnotation(Annotation annotation) {
        // True only for enabled types among NOTE, FILE, FREETEXT and SOUND. FREETEXT still needs
        // annotation editing, while the other three pass on any flags.
        return AnnotationTypes.isEnabledType(annotation.getType()) && !AnnotationTypes.isInlineType(annotation.getType());
    }

    public static boolean isSupportedAnnotation(Annotation annotation) {
        return AnnotationTypes.isEnabledType(annotation.getType());
    }

    /**
     * Returns whether the type is none of note, file, free text and sound.
     */
    public static boolean isInlineType(AnnotationType type) {
        return type != AnnotationType.NOTE
                && type != AnnotationType.FILE
                && type != AnnotationType.FREETEXT
                && type != AnnotationType.SOUND;
    }

    /**
     * Checks if an annotation type is supported and enabled.
     */
    public static boolean isEnabledType(AnnotationType type) {
        // Only allow annotations that are supported by the framework.
        if (!AnnotationTypes.supportedTypes.contains(type)) return false;
        // For some annotations we always show them, even if disabled in the runtime.
        if (AnnotationTypes.alwaysShownTypes.contains(type)) return true;
        // Widgets follow the form editing flag; the remaining supported types follow the
        // annotation editing flag.
        return type == AnnotationType.WIDGET
                ? SchedulerFactory.getFeatures().isFormEditingEnabled()
                : SchedulerFactory.getFeatures().isAnnotationEditingEnabled();
    }

    /**
     * Keeps only NOTE, FILE, FREETEXT and SOUND from the input, without checking whether they are
     * enabled.
     */
    public static EnumSet<AnnotationType> retainExcludedTypes(EnumSet<AnnotationType> enabledAnnotations) {
        EnumSet<AnnotationType> annotations = EnumSet.noneOf(AnnotationType.class);
        for (AnnotationType type : enabledAnnotations) {
            if (!isInlineType(type)) {
                annotations.add(type);
            }
        }
        return annotations;
    }

    /**
     * Filters out all annotations whose type is not enabled.
     */
    public static List<Annotation> filterSupported(List<Annotation> annotations) {
        // Sized to the input, and it keeps the input order.
        List<Annotation> result = new ArrayList<>(annotations.size());

        for (Annotation annotation : annotations) {
            if (AnnotationTypes.isSupportedAnnotation(annotation)) {
                result.add(annotation);
            }
        }
        return result;
    }
}
