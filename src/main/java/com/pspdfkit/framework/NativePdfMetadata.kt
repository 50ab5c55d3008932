/*
 * Exposes a PDF's document metadata through the native layer and keeps the standard string keys in
 * a cached map for the typed getters. Writes go through set, which updates the PDF, mirrors
 * standard keys into metadataMap and marks unsaved changes, while get and getMetadata read the PDF
 * directly. Typed setters wrap their strings or dates into PdfValue and route through set, so the
 * editing check and the cache update apply to all of them.
 */
package com.pspdfkit.framework

import android.text.TextUtils
import com.pspdfkit.document.PdfValue
import com.pspdfkit.document.metadata.DocumentPdfMetadata
import com.pspdfkit.framework.jni.NativeDateUtilities
import java.util.Arrays
import java.util.Date

class NativePdfMetadata(document: DocumentHolder, allowsEditing: Boolean) : DocumentMetadataBase(document, allowsEditing), DocumentPdfMetadata {

    /**
     * Throws when editing is not allowed. The write goes to the PDF first, then the cached map is
     * updated for standard keys only, so the typed getters stay in line with it.
     */
    override fun set(key: String, value: PdfValue?) {
        // The check runs before the lock is taken, so a read-only instance throws without touching
        // the PDF or the map.
        if (!isAllowsEditing) {
            throw UnsupportedOperationException("Document metadata are read-only!")
        }
        // Locking this keeps the PDF write, the map update and the unsaved flag together, and
        // getMetadata locks the same object.
        synchronized(this) {
            nativeMetadata.setInPDF(key, PdfValueConverter.toNative(value), 0)
            // Non-standard keys are not cached here; they are read back from the PDF through get.
            if (Companion.standardKeys.contains(key)) {
                // A null value removes the key from the cached map rather than storing null.
                if (value == null) {
                    metadataMap.remove(key)
                } else {
                    metadataMap[key] = value.string
                }
            }
            // The flag is set even when the value is null or equals the old one, so any set call
            // counts as a change.
            unsavedChanges = true
        }
    }

    /**
     * Goes to the PDF on every call, so it also returns keys that set never cached.
     */
    override fun get(key: String): PdfValue? {
        return PdfValueConverter.fromNative(nativeMetadata.getFromPDF(key, 0))
    }

    /**
     * Values that do not convert are left out, so the map can hold fewer entries than there are
     * top-level keys.
     */
    override fun getMetadata(): Map<String, PdfValue>? {
        val hashMap: MutableMap<String, PdfValue>
        synchronized(this) {
            hashMap = HashMap()
            val it = nativeMetadata.getTopLevelKeysFromPDF(0).iterator()
            while (it.hasNext()) {
                // The cast throws if the key list holds anything other than strings.
                val str = it.next() as String
                val fromNative = PdfValueConverter.fromNative(nativeMetadata.getFromPDF(str, 0))
                fromNative ?: continue
                hashMap[str] = fromNative
            }
        }
        return hashMap
    }

    /**
     * Typed getters read the cached map, not the PDF, so only keys written through set or held in
     * the map show up here.
     */
    override fun getAuthor(): String? {
        return metadataMap["Author"] as String?
    }

    override fun setAuthor(author: String?) {
        set("Author", if (author != null) PdfValue(author) else null)
    }

    override fun getTitle(): String? {
        return metadataMap["Title"] as String?
    }

    override fun setTitle(title: String?) {
        set("Title", if (title != null) PdfValue(title) else null)
    }

    override fun getSubject(): String? {
        return metadataMap["Subject"] as String?
    }

    override fun setSubject(subject: String?) {
        set("Subject", if (subject != null) PdfValue(subject) else null)
    }

    /**
     * For example "a , b,,c" gives [a, b, c]: whitespace around commas is ignored and empty
     * entries are skipped. An empty stored string gives null, not an empty list.
     */
    override fun getKeywords(): List<String?>? {
        val str = metadataMap["Keywords"] as String?
        if (str == null) return null
        val arrayList = ArrayList<String>()
        // Trailing empty entries are dropped, remaining empty ones are skipped below.
        val split = str.split("\\s*,\\s*".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
        for (split2 in split) {
            if (!TextUtils.isEmpty(split2)) {
                arrayList.add(split2)
            }
        }
        // The ends of the whole string are not trimmed: " a,b " gives [" a", "b "], and " " gives
        // [" "].
        return if (str.isEmpty()) null else arrayList
    }

    /**
     * A null or empty list removes the key. Empty entries are skipped, but a comma is still added
     * after any non-empty entry that is not last, so a trailing empty entry leaves a trailing
     * comma.
     */
    override fun setKeywords(keywords: List<String?>?) {
        // Entries are joined with a bare comma, e.g. ["a", null, "b"] gives "a,b"; a list of only
        // empty entries stores "", which getKeywords reads back as null.
        if (keywords != null && !keywords.isEmpty()) {
            val sb = StringBuilder()
            for (i in keywords.indices) {
                if (!TextUtils.isEmpty(keywords.get(i))) {
                    sb.append(keywords.get(i))
                    if (i < keywords.size - 1) {
                        sb.append(",")
                    }
                }
            }
            set("Keywords", PdfValue(sb.toString()))
            return
        }
        set("Keywords", null)
    }

    /**
     * The date is stored as a PDF date string and converted on every read.
     */
    override fun getCreationDate(): Date? {
        val str = metadataMap["CreationDate"] as String?
        return if (str != null) NativeDateUtilities.stringToPdfDate(str) else null
    }

    /**
     * A null date removes the key; otherwise pdfDateToString turns the date into the string form
     * that getCreationDate parses back.
     */
    override fun setCreationDate(creationDate: Date?) {
        if (creationDate == null) {
            set("CreationDate", null)
        } else {
            set("CreationDate", PdfValue(NativeDateUtilities.pdfDateToString(creationDate)))
        }
    }

    override fun getModificationDate(): Date? {
        // Read from the PDF key ModDate, the same name listed in standardKeys.
        val str = metadataMap["ModDate"] as String?
        return if (str != null) NativeDateUtilities.stringToPdfDate(str) else null
    }

    override fun setModificationDate(modificationDate: Date?) {
        if (modificationDate == null) {
            set("ModDate", null)
        } else {
            set("ModDate", PdfValue(NativeDateUtilities.pdfDateToString(modificationDate)))
        }
    }

    override fun getCreator(): String? {
        return metadataMap["Creator"] as String?
    }

    override fun setCreator(creator: String?) {
        set("Creator", if (creator != null) PdfValue(creator) else null)
    }

    override fun getProducer(): String? {
        return metadataMap["Producer"] as String?
    }

    override fun setProducer(producer: String?) {
        set("Producer", if (producer != null) PdfValue(producer) else null)
    }

    companion object {

        /**
         * Only these keys are mirrored into the cached map that the typed getters use.
         */
        private val standardKeys = Arrays.asList("Title", "Author", "Subject", "Keywords", "Creator", "Producer", "CreationDate", "ModDate")
    }
}
