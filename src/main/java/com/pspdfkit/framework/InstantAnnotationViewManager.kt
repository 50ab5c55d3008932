/*
 * Routes stamp annotations that carry a bitmap to pooled ImageStampAnnotationView instances and
 * hands every other annotation to the base manager. Views obtained from the pool on creation are
 * returned to it on recycling, and both paths keep attachedViews in step.
 */
package com.pspdfkit.framework

import android.content.Context
import com.pspdfkit.annotations.Annotation
import com.pspdfkit.annotations.AnnotationType
import com.pspdfkit.annotations.StampAnnotation
import com.pspdfkit.configuration.PdfConfiguration
import com.pspdfkit.instant.ui.InstantPdfFragment

/**
 * An AnnotationViewManager that supports image stamp annotations.
 */
class InstantAnnotationViewManager(context: Context, fragment: InstantPdfFragment, configuration: PdfConfiguration) : AnnotationViewManager(context, fragment, configuration) {

    private val stampViewPool = ViewPool<ImageStampAnnotationView>(3)

    override fun recycleAnnotationView(annotationView: AnnotationHolder<*>) {
        if (annotationView is ImageStampAnnotationView) {
            stampViewPool.recycle(annotationView)
            attachedViews.remove(annotationView)
        } else {
            super.recycleAnnotationView(annotationView)
        }
    }

    override fun createAnnotationView(annotation: Annotation): AnnotationHolder<*> {
        // Fails early because every new stamp view is built with the loaded document.
        val document = pdfFragment.document ?:
            throw IllegalStateException("Annotation view can be created only while document is loaded!")

        // The cast runs only after the STAMP check passes, since && short-circuits; stamps without
        // a bitmap fall through to the base manager.
        if (annotation.type == AnnotationType.STAMP && (annotation as StampAnnotation).hasBitmap()) {
            val stampView = stampViewPool.obtain(object : ViewPool.ViewFactory<ImageStampAnnotationView> {
                override fun create(): ImageStampAnnotationView {
                    return ImageStampAnnotationView(context, pdfConfiguration, document)
                }
            })
            stampView.setAnnotation(annotation)
            // Only views accepted here enter attachedViews, the same list recycleAnnotationView
            // removes them from.
            if (canAttachView(stampView)) {
                attachedViews.add(stampView)
            }
            return stampView
        }
        return super.createAnnotationView(annotation)
    }
}
