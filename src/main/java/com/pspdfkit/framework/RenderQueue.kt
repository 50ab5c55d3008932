package com.pspdfkit.framework

import android.graphics.Bitmap

import com.pspdfkit.document.PdfDocument

import java.util.Locale

/**
 * Caches rendered page bitmaps together with the render options used to create them.
 *
 * Entries are keyed by document and page index. Entries which are no longer needed can be
 * dropped by a call to [removeDocumentPage].
 */
class RenderQueue {
    /**
     * The cache for images we already rendered.
     */
    private val bitmapCache = ResourceLruCache(10, 10)

    /**
     * Stores an image along with its [FullPageRenderOptions] into the [bitmapCache].
     *
     * @param renderOptions The options used to render the bitmap.
     * @param bitmap        The rendered bitmap itself.
     */
    fun putBitmap(renderOptions: FullPageRenderOptions, bitmap: ManagedBitmap) {
        // This replaces any earlier entry for the same document page, so only the latest options
        // per page are kept.
        bitmapCache.put(getCacheKey(renderOptions.document, renderOptions.pageIndex), CachedResource(bitmap, renderOptions))
    }

    fun getBitmap(renderOptions: FullPageRenderOptions): Bitmap? {
        val resource = bitmapCache.get(getCacheKey(renderOptions.document, renderOptions.pageIndex))
        if (resource != null) {
            synchronized(resource.bitmap) {
                // The entry stays cached even on a mismatch. The caller simply gets null and must
                // render again.
                return if (!resource.matchesRenderOptions(renderOptions)) {
                    null
                } else resource.bitmap
            }
        }

        // Nothing was found.
        return null
    }

    fun clear() {
        bitmapCache.evictAll()
    }

    /**
     * Builds the cache key for the given document at the given page index.
     */
    private fun getCacheKey(document: PdfDocument, pageIndex: Int): String {
        // For example, page 3 of a document with uid "abc" gives "d[abc]p[3]".
        return String.format(Locale.getDefault(), "d[%s]p[%d]", document.uid, pageIndex)
    }

    fun removeDocumentPage(document: PdfDocument, pageIndex: Int) {
        // Only this document page is removed. Other pages stay until evicted or cleared.
        bitmapCache.remove(getCacheKey(document, pageIndex))
    }
}
