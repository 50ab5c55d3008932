/*
 * Implements DocumentCallbacks on top of a PdfUiImpl. Only addAnnotation does any work; every
 * other callback returns false or null.
 */
package com.pspdfkit.framework

import com.pspdfkit.ui.PdfUiImpl

class PdfUiJsBridge(private val pdfUiImpl: PdfUiImpl) : DocumentCallbacks {

    override fun hasAnnotationAt(page: Int, index: Int): Boolean {
        return false
    }

    override fun openDocument(title: String, message: String): DocumentHandle? {
        return null
    }

    override fun removeItem(jsMailParams: JsMailParams): Boolean {
        return false
    }

    override fun addAnnotation(jsPrintParams: AnnotationItem): Boolean {
        // The flag chooses between showing the print dialog and printing straight away with the
        // given print options. Either way the call returns true.
        if (jsPrintParams.isShowPrintDialog) {
            pdfUiImpl.showPrintDialog()
        } else {
            pdfUiImpl.performPrint(jsPrintParams.printOptions)
        }
        return true
    }

    override fun hasPermission(url: String): Boolean {
        return false
    }

    override fun getVersion(): Int? {
        return null
    }

    override fun isValidPage(page: Int): Boolean {
        return false
    }
}
