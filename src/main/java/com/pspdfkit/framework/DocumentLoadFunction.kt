package com.pspdfkit.framework

import com.pspdfkit.document.PdfDocument
import com.pspdfkit.document.PdfDocumentLoader

import io.reactivex.Single
import io.reactivex.functions.Function

/**
 * Opens the document sources of the given document once the upstream emits.
 */
internal class DocumentLoadFunction(
        private val fragment: PdfUiPresenter,
        private val documentSource: DocumentHolder
) : Function<Boolean, Single<PdfDocument>> {

    /**
     * The granted flag is never read, so any upstream emission opens all sources held by the
     * holder.
     */
    override fun apply(granted: Boolean): Single<PdfDocument> {
        return PdfDocumentLoader.openDocumentsAsync(fragment.requireContext(), documentSource.documentSources)
    }
}
