/*
 * An Rx consumer that takes a screen annotation, finds the page view for its page and hands the
 * held rendition action to that page's media player.
 */
package com.pspdfkit.framework

import com.pspdfkit.annotations.ScreenAnnotation
import com.pspdfkit.annotations.actions.RenditionAction
import com.pspdfkit.framework.views.document.DocumentView

import io.reactivex.functions.Consumer

internal class RenditionActionConsumer<T>(private val owner: RenditionActionExecutor, private val action: RenditionAction) : Consumer<T> {

    override fun accept(annotation: T) {
        // The cast makes getPageIndex available below; a value that is not a ScreenAnnotation
        // throws ClassCastException here.
        annotation as ScreenAnnotation

        val documentView: DocumentView = owner.documentView
        val pageView = documentView.getPageView(annotation.getPageIndex())

        // When the document view has no view for that page, the action is dropped.
        if (pageView == null) return

        val mediaPlayer = pageView.mediaPlayer
        // A page without a media player also ignores the action.
        mediaPlayer?.onRenditionAction(action)
    }
}
