/*
 * An Rx consumer that, when it receives true and the presenter has a UI, puts the held document
 * into that UI.
 */
package com.pspdfkit.framework

import com.pspdfkit.ui.DocumentDescriptor

import io.reactivex.functions.Consumer

internal class DocumentDescriptorConsumer<T>(private val owner: PdfUiPresenter, private val document: DocumentHolder) : Consumer<T> {

    override fun accept(hasPdfUi: T) {
        val pdfUi = owner.getPdfUi()

        // The value is cast to Boolean, so a non-Boolean emission throws here and the
        // finishProcessing call below is not reached.
        if (hasPdfUi as Boolean && pdfUi != null) {
            // Keep the current page index when replacing the document.
            val lastReportedPageIndex = pdfUi.pageIndex

            pdfUi.documentCoordinator.setDocument(DocumentDescriptor.fromDocument(document))

            // The index is read before setDocument and written back afterwards, because replacing
            // the document may reset the page index.
            pdfUi.pageIndex = lastReportedPageIndex
        }
        // This runs whether or not the document was replaced.
        owner.finishProcessing(false, 1)
    }
}
