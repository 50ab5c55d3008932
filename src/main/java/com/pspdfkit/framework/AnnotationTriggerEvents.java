/*
 * Holds one shared, fixed list of the annotation trigger events, created once when the class loads
 * and returned by a static getter.
 */
package com.pspdfkit.framework;

import com.pspdfkit.annotations.actions.AnnotationTriggerEvent;

import java.util.List;

import kotlin.collections.CollectionsKt;

public final class AnnotationTriggerEvents {
    /**
     * Each call returns the same list instance. The list is declared without a type argument, so
     * callers cast its elements.
     */
    public static final List getTriggerEvents() {
        return triggerEvents;
    }

    private static final List<AnnotationTriggerEvent> triggerEvents;

    static {
        // Seven events in a fixed order, built with Kotlin's listOf, which returns a read-only
        // list.
        triggerEvents = CollectionsKt.listOf(AnnotationTriggerEvent.MOUSE_UP, AnnotationTriggerEvent.MOUSE_DOWN, AnnotationTriggerEvent.RECEIVE_FOCUS, AnnotationTriggerEvent.LOOSE_FOCUS, AnnotationTriggerEvent.CURSOR_ENTERS, AnnotationTriggerEvent.CURSOR_EXITS, AnnotationTriggerEvent.FIELD_FORMAT);
    }
}
