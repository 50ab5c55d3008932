/*
 * Callbacks a host implements to learn of enrichment and page taps, page changes, zoom changes and
 * the outcome of document loading.
 */
package be.minolix.pdfreader

import android.graphics.PointF

interface ReplicaReaderComponentListener {

    fun onEnrichmentClicked(contentID: Int): Boolean
    fun onPageClicked(page: Int, location: PointF, pageSize: PointF): Boolean
    fun onPageClicked()
    fun onPageIndexOpened(page: Int)
    fun onZoomChanged(zoom: Float)
    fun onDocumentLoaded()
    fun onDocumentFailed()
}
