/*
 * Handles reset-form actions. Their target form fields are resolved asynchronously, and each field
 * is reset on the Android main thread.
 */
package com.pspdfkit.framework

import com.pspdfkit.annotations.actions.AbstractFormAction
import com.pspdfkit.annotations.actions.Action
import com.pspdfkit.annotations.actions.ActionSender
import com.pspdfkit.annotations.actions.ResetFormAction
import com.pspdfkit.framework.views.document.DocumentView

import io.reactivex.android.schedulers.AndroidSchedulers

class ResetFormActionExecutor(private val documentView: DocumentView) : ActionExecutor {
    override fun executeAction(action: Action, sender: ActionSender): Boolean {
        // Any action that is not a ResetFormAction throws a ClassCastException here.
        val resetFormAction: AbstractFormAction = action as ResetFormAction
        if (documentView.document == null) {
            // Without a loaded document, the action is reported as not handled.
            return false
        }

        resetFormAction.getFormFieldsAsync(documentView.document!!)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ formFields ->
                for (formField in formFields) {
                    formField.reset()
                }
            }, {
            })
        // Returns before any field has been reset.
        return true
    }
}
