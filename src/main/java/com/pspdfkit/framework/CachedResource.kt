/*
 * Pairs a retained page bitmap with a hash of the render options that produced it, so callers can
 * tell whether the cached bitmap fits a new render request.
 */
package com.pspdfkit.framework

import android.graphics.Bitmap

internal class CachedResource(val managedBitmap: ManagedBitmap, renderOptions: FullPageRenderOptions) {
    val bitmap: Bitmap
        get() = managedBitmap.bitmap
    private val renderOptionsKey: Int

    /**
     * Checks if the cached resource matches the given render options.
     */
    fun matchesRenderOptions(renderOptions: FullPageRenderOptions): Boolean {
        val key = RenderOptionsHasher.hash(renderOptions)
        return renderOptionsKey == key
    }

    init {
        managedBitmap.retain()
        renderOptionsKey = RenderOptionsHasher.hash(renderOptions)
    }
}
