/*
 * A base class for document metadata holders. At construction it captures a native metadata handle
 * and the native document's metadata map, and it keeps an editing flag and an unsaved-changes flag
 * for subclasses. Both captured values are fixed for the object's lifetime.
 */
package com.pspdfkit.framework

import com.pspdfkit.framework.jni.NativeDocumentMetadata

abstract class DocumentMetadataBase(document: DocumentHolder, allowsEditing: Boolean) {

    private val allowsEditing: Boolean
    private val metadata: NativeDocumentMetadata
    private val metadataMap: Map<String, String>

    private var unsavedChanges = false

    protected val isAllowsEditing: Boolean
        get() = this@DocumentMetadataBase.allowsEditing

    protected val isDirty: Boolean
        get() = this@DocumentMetadataBase.unsavedChanges

    init {
        this.allowsEditing = allowsEditing
        this.metadata = NativeDocumentMetadata.create(document.nativeDocument)
        // The map is read once here, and getMetadataMap always returns this same reference.
        this.metadataMap = document.nativeDocument.metadata
    }

    /**
     * Subclasses raise or reset the flag through this setter, which does not take a lock. The two
     * public methods below read and clear the flag while locking on this instance.
     */
    protected fun setUnsavedChanges(value: Boolean) {
        unsavedChanges = value
    }

    fun clearUnsavedChanges() {
        synchronized(this) {
            unsavedChanges = false
        }
    }

    fun hasUnsavedChanges(): Boolean {
        return synchronized(this) {
            unsavedChanges
        }
    }

    protected fun getNativeMetadata(): NativeDocumentMetadata {
        return metadata
    }

    protected fun getMetadataMap(): Map<String, String> {
        return metadataMap
    }
}
