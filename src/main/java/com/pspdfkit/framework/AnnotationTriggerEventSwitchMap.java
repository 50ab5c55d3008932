/*
 * Builds a lookup from each AnnotationTriggerEvent ordinal to a case number from 1 to 7, filled
 * once in a static initializer, so a switch over trigger events can branch on small ints.
 */
package com.pspdfkit.framework;

import com.pspdfkit.annotations.actions.AnnotationTriggerEvent;

public final class AnnotationTriggerEventSwitchMap {
    /**
     * Sized by the enum's value count, so every ordinal is a valid index; any entry not set below
     * stays 0, which matches no numbered case.
     */
    public static final int[] $SwitchMap$com$pspdfkit$annotations$actions$AnnotationTriggerEvent = new int[AnnotationTriggerEvent.values().length];

    static {
        $SwitchMap$com$pspdfkit$annotations$actions$AnnotationTriggerEvent[AnnotationTriggerEvent.CURSOR_ENTERS.ordinal()] = 1;
        $SwitchMap$com$pspdfkit$annotations$actions$AnnotationTriggerEvent[AnnotationTriggerEvent.CURSOR_EXITS.ordinal()] = 2;
        $SwitchMap$com$pspdfkit$annotations$actions$AnnotationTriggerEvent[AnnotationTriggerEvent.MOUSE_DOWN.ordinal()] = 3;
        $SwitchMap$com$pspdfkit$annotations$actions$AnnotationTriggerEvent[AnnotationTriggerEvent.MOUSE_UP.ordinal()] = 4;
        $SwitchMap$com$pspdfkit$annotations$actions$AnnotationTriggerEvent[AnnotationTriggerEvent.RECEIVE_FOCUS.ordinal()] = 5;
        $SwitchMap$com$pspdfkit$annotations$actions$AnnotationTriggerEvent[AnnotationTriggerEvent.LOOSE_FOCUS.ordinal()] = 6;
        $SwitchMap$com$pspdfkit$annotations$actions$AnnotationTriggerEvent[AnnotationTriggerEvent.FIELD_FORMAT.ordinal()] = 7;
    }
}
