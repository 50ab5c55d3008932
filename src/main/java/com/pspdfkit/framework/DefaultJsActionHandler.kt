/*
 * Implements DocumentCallbacks by refusing everything: each callback returns null or false. The
 * class is open, so subclasses can override only the callbacks they support.
 */
package com.pspdfkit.framework

open class DefaultJsActionHandler : DocumentCallbacks {
    override fun openDocument(name: String, uri: String): DocumentHandle? = null

    override fun getVersion(): Int? = null

    override fun isValidPage(pageIndex: Int) = false

    override fun hasAnnotationAt(pageIndex: Int, index: Int) = false

    override fun hasPermission(url: String) = false

    override fun removeItem(jsMailParams: JsMailParams) = false

    override fun addAnnotation(jsPrintParams: AnnotationItem) = false
}
