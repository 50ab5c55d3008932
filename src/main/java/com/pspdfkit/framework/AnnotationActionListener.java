package com.pspdfkit.framework;

import com.pspdfkit.annotations.LinkAnnotation;
import com.pspdfkit.annotations.actions.AnnotationTriggerEvent;
import com.pspdfkit.forms.FormElement;

/**
 * Each callback returns true to consume the event and suppress its default action.
 */
public interface AnnotationActionListener {

    /**
     * Called back when a form was triggered.
     *
     * @param formElement  The form element being updated / changed.
     * @param triggerEvent The action event that triggered this form.
     *
     * @return If true this method consumed the event and the default action for this event should not be invoked, otherwise false.
     */
    boolean onFormTriggered(FormElement formElement, AnnotationTriggerEvent triggerEvent);

    /**
     * Called back when a link was tapped.
     *
     * @param linkAnnotation The clicked annotation.
     *
     * @return If true this method consumed the event and the default action for this event should not be invoked.
     */
    boolean onLinkTriggered(LinkAnnotation linkAnnotation);

    /**
     * Called back when a script action is triggered.
     *
     * @param script The script that was invoked by the action.
     *
     * @return If true this method consumed the event and the default action for this event should not be invoked.
     */
    boolean onScriptAction(String script);
}
