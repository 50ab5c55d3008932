package com.pspdfkit.framework

import android.content.Context
import android.graphics.Bitmap
import android.util.SparseArray
import com.pspdfkit.annotations.AnnotationType
import com.pspdfkit.bookmarks.Bookmark
import com.pspdfkit.configuration.PdfConfiguration
import com.pspdfkit.configuration.rendering.PageRenderConfiguration
import com.pspdfkit.framework.utilities.ConfigurationUtils
import com.pspdfkit.ui.drawable.PdfDrawable
import com.pspdfkit.ui.drawable.PdfDrawableProvider
import com.pspdfkit.utils.Size
import io.reactivex.Maybe

/**
 * Loads page texts and renders page thumbnails for bookmarks.
 */
internal class BookmarkRenderer(private val pdfDocument: DocumentHolder, private val context: Context, configuration: PdfConfiguration) {
    private val renderConfiguration: PageRenderConfiguration = ConfigurationUtils.getPageRenderConfiguration(configuration, pdfDocument)
    private val excludedAnnotationTypes: ArrayList<AnnotationType> = configuration.excludedAnnotationTypes
    private val drawableProviders = ArrayList<PdfDrawableProvider>()
    private val pageTextCache = SparseArray<String?>()
    /**
     * Every assignment bumps revision, even one that leaves the value unchanged, so callers
     * comparing revisions see earlier thumbnails as stale.
     */
    var isDirty = false
        set(value) {
            field = value
            revision++
        }
    var revision: Int = 0
        private set

    /**
     * Replaces the drawable providers used for thumbnail rendering.
     *
     * @param drawableProviders The list of PdfDrawableProviders to use.
     */
    fun setDrawableProviders(drawableProviders: List<PdfDrawableProvider>) {
        this.drawableProviders.clear()
        this.drawableProviders.addAll(drawableProviders)
        // New providers change what thumbnails draw, so the revision moves on here too.
        revision++
    }

    /**
     * Returns the bookmark text for a bookmark synchronously, if has been cached already (or loaded before).
     *
     * @return The bookmark text or null if the bookmark text hasn't been loaded yet.
     */
    fun getPageText(bookmark: Bookmark): String? {
        val pageIndex = bookmark.pageIndex ?: return null
        // Only pages already loaded through loadPageText are cached, so any other page gives null.
        return pageTextCache[pageIndex]
    }

    /**
     * Loads the text for a bookmark and stores it in a cache for later access.
     *
     * @return Maybe with bookmark text or nothing if the bookmark has no page.
     */
    fun loadPageText(bookmark: Bookmark): Maybe<String> {
        return Maybe.fromCallable {
            // Returning null from fromCallable makes the Maybe complete empty instead of emitting.
            val pageIndex = bookmark.pageIndex ?: return@fromCallable null
            // Example: "a\r\nb" becomes "a\r • b", then "a • b"; "x \ny" becomes "x  • y", then "x
            // • y".
            val pageText = pdfDocument.getPageText(pageIndex)
                .replace("\n", " \u2022 ") // Replace newlines with a bullet separator.
                .replace("\r", "") // Remove carriage returns.
                .replace("  ", " ") // Collapse double spaces.
            pageTextCache.put(pageIndex, pageText)
            pageText
        }
    }

    /**
     * Renders a thumbnail of the bookmark's page, using the configured drawable providers.
     *
     * @return Maybe with the rendered Bitmap, or empty if the bookmark has no page.
     */
    fun renderThumbnail(bookmark: Bookmark, thumbnailSize: Size): Maybe<Bitmap> {
        // Deferred so that isDirty, the drawable providers and the page size are read when
        // subscribed, not when this method is called.
        return Maybe.defer {
            val pageIndex = bookmark.pageIndex
            if (pageIndex != null) {
                val pageSize = pdfDocument.getPageSize(pageIndex)
                // A single scale keeps the page's aspect ratio inside thumbnailSize. A 600x800
                // page in 150x150 gives min(0.25, 0.1875) = 0.1875, so 112x150 after truncation.
                val scale = minOf(thumbnailSize.width / pageSize.width, thumbnailSize.height / pageSize.height)
                val scaledWidth = (pageSize.width * scale).toInt()
                val scaledHeight = (pageSize.height * scale).toInt()

                // Build options for bookmark thumbnail rendering.
                val renderOptions = FullPageRenderOptions.Builder(pdfDocument, pageIndex)
                    .renderFlags(10)
                    .renderConfiguration(renderConfiguration)
                    .width(scaledWidth)
                    .height(scaledHeight)
                    .backgroundColor(0)
                    .excludedAnnotationTypes(excludedAnnotationTypes)
                    .drawables(collectPageDrawables(context, pageIndex))
                    .dirty(isDirty)
                    .build()

                return@defer PageRenderer.render(renderOptions).toMaybe()
            }
            return@defer Maybe.empty<Bitmap>()
        }
    }

    private fun collectPageDrawables(context: Context, pageIndex: Int): List<PdfDrawable> {
        val drawables = ArrayList<PdfDrawable>()
        for (drawableProvider in drawableProviders) {
            val providedDrawables = drawableProvider.getDrawablesForPage(context, pdfDocument, pageIndex)
            // Providers may return null or an empty list, and both add nothing.
            if (providedDrawables != null && !providedDrawables.isEmpty()) {
                drawables.addAll(providedDrawables)
            }
        }
        return drawables
    }
}
