/*
 * Runs rendition actions by looking up their screen annotation asynchronously and handing it to a
 * consumer on the Android main thread.
 */
package com.pspdfkit.framework

import com.pspdfkit.annotations.actions.Action
import com.pspdfkit.annotations.actions.ActionSender
import com.pspdfkit.annotations.actions.RenditionAction
import com.pspdfkit.framework.views.document.DocumentView
import io.reactivex.android.schedulers.AndroidSchedulers

class RenditionActionExecutor(internal val documentView: DocumentView) : ActionExecutor {

    override fun executeAction(action: com.pspdfkit.annotations.actions.Action, actionSender: ActionSender?): Boolean {
        // Any other action type makes this cast throw.
        val renditionAction = action as RenditionAction
        // Does nothing and reports false while the view has no document.
        val document = documentView.document ?: return false
        renditionAction.getScreenAnnotationAsync(document).observeOn(AndroidSchedulers.mainThread()).subscribe(RenditionActionConsumer(this, renditionAction), ScreenAnnotationErrorConsumer.instance)
        // True only means that the lookup has started; lookup errors go to
        // ScreenAnnotationErrorConsumer.
        return true
    }
}
