/*
 * Reacts to a boolean signal saying whether a PdfUi is present. When it is, the loaded document is
 * registered and made visible. Processing is then finished either way.
 */
package com.pspdfkit.framework

import android.net.Uri

import com.pspdfkit.document.PdfDocument
import com.pspdfkit.ui.DocumentDescriptor

import io.reactivex.functions.Consumer

/**
 * Adds the document to the PdfUi's document coordinator and shows it when a PdfUi is available.
 */
internal class DocumentReadyConsumer<T> constructor(
    private val fragment: PdfUiPresenter,
    private val documentUri: Uri,
    private val document: PdfDocument
) : Consumer<Any> {
    override fun accept(value: Any) {
        // A non-Boolean value throws a ClassCastException here.
        val hasPdfUi = value as Boolean
        val pdfUiFragment = PdfUiPresenter.getPdfUi(fragment)
        if (hasPdfUi && pdfUiFragment != null) {
            val documentDescriptor = DocumentDescriptor.fromUri(
                documentUri, document.documentSource.password
            )
            pdfUiFragment.documentCoordinator.addDocument(documentDescriptor)
            // The descriptor is added before being made the visible document.
            pdfUiFragment.documentCoordinator.visibleDocument = documentDescriptor
        }
        // Runs even when no PdfUi was available, so processing always ends.
        PdfUiPresenter.finishProcessing(fragment, false, 1)
    }
}
