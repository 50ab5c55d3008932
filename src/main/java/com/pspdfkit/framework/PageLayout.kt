package com.pspdfkit.framework

import com.pspdfkit.configuration.PdfConfiguration
import com.pspdfkit.configuration.page.PageScrollDirection
import com.pspdfkit.document.PageBinding
import com.pspdfkit.document.PdfDocument

/**
 * Manages the layout of the pages.
 * This class can be used to map from page indices of a [PdfDocument]
 * to display indices and back.
 */
interface PageLayout {

    /**
     * Converts the page index into a display index.
     *
     * @param pageIndex the index of the page in its document
     * @return the display index of the page
     */
    fun toDisplayIndex(pageIndex: Int): Int

    /**
     * Converts the display index into a page index.
     *
     * @param displayIndex the display index of the page
     * @return the index of the page in its document
     */
    fun toPageIndex(displayIndex: Int): Int

    companion object Factory {
        /**
         * Creates an appropriate layout based on the given parameters.
         *
         * @param document            The PdfDocument to be used
         * @param pdfConfiguration    The current configuration
         * @param needsRtlWorkaround  whether right-edge bound pages need a workaround when scrolling vertically
         * @return the PageLayout to use
         */
        @JvmStatic
        fun create(
                document: PdfDocument,
                pdfConfiguration: PdfConfiguration,
                needsRtlWorkaround: Boolean
        ): PageLayout {
            // Each right-edge binding case gets its own layout. Left-edge binding, and vertical
            // scrolling without the workaround, map indices directly.
            return when {
                document.pageBinding == PageBinding.RIGHT_EDGE &&
                        pdfConfiguration.scrollDirection == PageScrollDirection.HORIZONTAL -> RightEdgeHorizontalPageLayout(document.pageCount)
                document.pageBinding == PageBinding.RIGHT_EDGE &&
                        pdfConfiguration.scrollDirection == PageScrollDirection.VERTICAL &&
                        needsRtlWorkaround -> RightEdgeVerticalPageLayout(document.pageCount, pdfConfiguration.isFirstPageAlwaysSingle)
                else -> DefaultPageLayout()
            }
        }
    }
}
