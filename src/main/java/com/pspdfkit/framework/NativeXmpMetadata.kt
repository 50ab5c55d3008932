/*
 * Reads and writes XMP metadata entries through the native metadata object from the base class,
 * and turns native records into PdfValue trees on read. Writes are refused when editing is off,
 * and each accepted write marks the metadata as having unsaved changes.
 */
package com.pspdfkit.framework

import com.pspdfkit.document.PdfValue
import com.pspdfkit.document.metadata.DocumentXmpMetadata
import com.pspdfkit.framework.jni.NativeXMPMetadataRecord

class NativeXmpMetadata(document: DocumentHolder, allowsEditing: Boolean) : DocumentMetadataBase(document, allowsEditing), DocumentXmpMetadata {

    override fun set(key: String, value: String?, namespace: String, namespacePrefix: String) {
        // The check runs before locking, so a read-only instance throws
        // UnsupportedOperationException without touching native state.
        if (!isAllowsEditing) {
            throw UnsupportedOperationException("Document metadata are read-only!")
        }
        // The lock keeps the native write and the unsaved flag update together.
        synchronized(this) {
            nativeMetadata.setInXMP(key, NativeXMPMetadataRecord(value, null), namespace, namespacePrefix, 0)
            unsavedChanges = true
        }
    }

    override fun get(key: String, xmlNamespace: String): PdfValue? {
        val fromXMP = nativeMetadata.getFromXMP(key, xmlNamespace, 0) ?: return null
        // A single value takes precedence when a record has both kinds.
        if (fromXMP.singleValue != null) {
            return PdfValue(fromXMP.singleValue)
        }
        if (fromXMP.multipleValues != null) {
            // Each native map becomes a dictionary PdfValue, and these are collected into one
            // array PdfValue; for example, two maps yield an array of two dictionaries.
            val multipleValues = fromXMP.multipleValues
            val arrayList = ArrayList<PdfValue?>()
            for (hashMap in multipleValues) {
                val hashMap2 = HashMap<String?, PdfValue?>()
                for (entry in hashMap.entries) {
                    hashMap2[entry.key] = PdfValue(entry.value)
                }
                arrayList.add(PdfValue(hashMap2))
            }
            return PdfValue(arrayList)
        }
        // Also returns null for a record that holds neither a single value nor multiple values.
        return null
    }
}
