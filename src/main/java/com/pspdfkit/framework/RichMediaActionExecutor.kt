/*
 * Runs a rich media action for a DocumentView by loading the action's annotation asynchronously.
 * The result is handed to a RichMediaActionSubscriber on the main thread, and errors go to
 * RichMediaErrorHandler.
 */
package com.pspdfkit.framework

import com.pspdfkit.annotations.actions.Action
import com.pspdfkit.annotations.actions.ActionSender
import com.pspdfkit.annotations.actions.RichMediaExecuteAction
import com.pspdfkit.framework.views.document.DocumentView

import io.reactivex.android.schedulers.AndroidSchedulers

class RichMediaActionExecutor(private val documentView: DocumentView) :
    ActionExecutor {

    override fun executeAction(action: Action, sender: ActionSender?): Boolean {
        // The cast assumes a RichMediaExecuteAction; any other Action type throws a
        // ClassCastException.
        val richMediaAction = action as RichMediaExecuteAction

        // We can't execute the action without a document.
        val document = documentView.document ?: return false

        richMediaAction.getRichMediaAnnotationAsync(document)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(RichMediaActionSubscriber(this, richMediaAction), RichMediaErrorHandler)

        // True means the action was accepted, not that it finished; the annotation arrives later.
        return true
    }
}
