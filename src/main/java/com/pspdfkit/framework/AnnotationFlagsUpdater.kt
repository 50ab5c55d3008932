package com.pspdfkit.framework

import com.pspdfkit.annotations.Annotation
import com.pspdfkit.annotations.AnnotationFlags
import com.pspdfkit.annotations.actions.HideAction

import io.reactivex.functions.Consumer

/**
 * Takes in a list of annotations and updates them with the given hide action before sending each
 * to the annotation store.
 */
internal class AnnotationFlagsUpdater(
        private val annotationProvider: AnnotationProvider,
        private val hideAction: HideAction
) : Consumer<List<Annotation>> {

    override fun accept(annotations: List<Annotation>) {
        for (annotation in annotations) {
            var annotationFlags = annotation.flags

            // INVISIBLE and NOVIEW are cleared first, so afterwards HIDDEN alone decides whether
            // the annotation shows.
            annotationFlags.remove(AnnotationFlags.INVISIBLE)
            annotationFlags.remove(AnnotationFlags.NOVIEW)
            // Both branches leave INVISIBLE and NOVIEW cleared, so a show action also undoes those
            // flags.
            if (hideAction.shouldHide()) {
                annotationFlags.add(AnnotationFlags.HIDDEN)
            } else {
                annotationFlags.remove(AnnotationFlags.HIDDEN)
            }

            annotation.flags = annotationFlags

            // Each annotation is written to the store on its own, one update per list entry.
            annotationProvider.store.updateAnnotation(annotation)

        }
    }
}
