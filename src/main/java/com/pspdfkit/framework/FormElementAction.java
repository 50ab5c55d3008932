/*
 * Adapts a Kotlin callback to an RxJava Action, calling it with the stored form element whenever
 * the action runs; the Unit result is discarded.
 */
package com.pspdfkit.framework;

import com.pspdfkit.forms.FormElement;

import io.reactivex.functions.Action;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

final class FormElementAction implements Action {

    final FormElement element;
    final Function1<FormElement, Unit> callback;

    FormElementAction(FormElement formElement, Function1<FormElement, Unit> callback) {
        this.element = formElement;
        this.callback = callback;
    }

    @Override
    public final void run() {
        callback.invoke(element);
    }
}
