/*
 * An Rx function that adds a fixed offset to an incoming z-index and asks the document's
 * annotation provider to move one annotation to that position.
 */
package com.pspdfkit.framework

import com.pspdfkit.annotations.Annotation
import com.pspdfkit.document.PdfDocument
import io.reactivex.functions.Function

internal class AnnotationZIndexMover<T, R> (
    private val document: PdfDocument,
    private val annotation: Annotation,
    session: AnnotationSession,
    toolbarItem: ToolbarItem,
    toolbarItem1: ToolbarItem,
    private val zIndexOffset: Int
) : Function<T, R> {
    override fun apply(zIndex: T): R {
        return document.annotationProvider.moveAnnotationAsync(annotation, (zIndex as Int) + zIndexOffset) as R
    }
}
