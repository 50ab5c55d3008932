/*
 * Lets a host show a publication's page PDFs through a Controller: Controller.control links the
 * controller and the component, and displayPublication stores the pages, mode, start index, icons,
 * enrichments and config. Once the view exists, showPublication builds a fresh
 * ReplicaReaderFragment with documentListener attached and puts it in the page frame. When that
 * document loads, the listener builds the enrichment drawables, opens the stored start index and
 * then tells the controller. Later page changes and taps are turned from PDF page indexes into
 * component indexes before they reach the controller. A display call made before the view exists
 * is held in the fields until onViewCreated.
 */
package be.minolix.pdfreader

import android.graphics.Bitmap
import android.graphics.PointF
import android.graphics.RectF
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

import androidx.fragment.app.Fragment

import com.pspdfkit.configuration.PdfConfiguration
import com.pspdfkit.configuration.page.PageLayoutMode
import com.pspdfkit.ui.PdfFragment

import java.io.File

import org.json.JSONException
import org.json.JSONObject

/**
 * The replica reader component: shows the pages of a publication in a [ReplicaReaderFragment], one
 * page or a spread at a time, draws the enrichments of each page with [EnrichmentDrawable] and
 * reports loads, page changes and taps to its [Controller].
 *
 * In the double page mode the component numbers its pages one ahead of the publication: index 0 is
 * the empty slot beside the cover, so the cover stands alone and page p has index p + 1. A spread is
 * reported by the index of its left slot.
 */
class ReplicaReaderComponentFragment : Fragment() {

    /**
     * Set by Controller.control; while it is null, loads, page changes and taps reach no one, and
     * onPageClick answers false.
     */
    private var controller: Controller? = null
    /**
     * The child fragment showing the pages; replaced on each showPublication and cleared in
     * onDestroyView, so callbacks that need it do nothing while there is no view.
     */
    private var reader: ReplicaReaderFragment? = null
    private var uris: List<Uri> = emptyList()
    private var pageMode = Controller.PageMode.SINGLE_PAGE
    /**
     * Component index opened when a document finishes loading; openPage keeps it current, so a
     * rebuilt reader comes back to the last page asked for.
     */
    private var startIndex = 0
    private var icons: Map<String, Bitmap?> = emptyMap()
    /**
     * Keyed by component index; addEnrichments reads only JSONObject values and skips the others.
     */
    private var enrichments: Map<Int, Any> = emptyMap()
    private var config = JSONObject()
    private var publicationSet = false
    /**
     * Drawables per PDF page index, not component index, so onPageClick can hit-test with the page
     * index the listener gives; rebuilt on every load.
     */
    private val drawables = HashMap<Int, MutableList<EnrichmentDrawable>>()
    private var openingStartPage = false

    private val documentListener = object : PdfFragment.DocumentListener {
        override fun onDocumentLoaded() {
            addEnrichments()
            // the start page is shown before the load is told; it is no page change of its own
            openingStartPage = true
            // pageForIndex turns the stored component index into a PDF page: in double page mode
            // index 5 opens page 4, and index 0, the empty slot, opens the cover.
            reader?.setPageIndex(pageForIndex(startIndex))
            openingStartPage = false
            controller?.onDocumentLoaded()
        }

        override fun onDocumentLoadFailed(error: Throwable) {
            Log.e(TAG, "document failed", error)
            controller?.onDocumentFailed()
        }

        override fun onPageChanged(pageIndex: Int) {
            if (!openingStartPage) {
                val index = indexForPage(pageIndex)
                // In double page mode page 2 gives index 3, and 3 - 3 % 2 reports 2, the left slot
                // of the spread with pages 1 and 2; the cover, page 0, reports 0.
                controller?.onPageIndexOpened(if (pageMode == Controller.PageMode.DOUBLE_PAGE) index - index % 2 else index)
            }
        }

        override fun onPageClick(pageIndex: Int, pagePoint: PointF): Boolean {
            val reader = reader ?: return false
            // Drawables are tried in the order they were added; the first whose rectangle holds
            // the point takes the tap, even when the controller answers false.
            for (drawable in drawables[pageIndex].orEmpty()) {
                // the icon's area is known once it has been drawn
                if (drawable.iconWidth > 0 &&
                    drawable.getPageCoordRectangle().contains(pagePoint.x, pagePoint.y)) {
                    return controller?.onEnrichmentClicked(drawable.contentId) ?: false
                }
            }
            // the listener takes the point from the page's top left corner
            val size = reader.getPageSize(pageIndex)
            // Flips the vertical axis: on a page 842 points high, a tap at y 800 is passed on as y
            // 42.
            val location = PointF(pagePoint.x, size.height - pagePoint.y)
            // Page taps report the plain component index, not the spread's left slot, together
            // with the page size as a point.
            return controller?.onPageClicked(indexForPage(pageIndex), location, PointF(size.width, size.height)) ?: false
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // The frame's id is the container that showPublication replaces the reader into.
        return FrameLayout(inflater.context).apply { id = R.id.replica_reader_pages }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A publication handed over before the view existed is shown now.
        if (publicationSet) {
            showPublication()
        }
    }

    override fun onDestroyView() {
        // Detaching the listener keeps a reader that outlives the view from calling back into this
        // component.
        reader?.removeDocumentListener(documentListener)
        reader = null
        super.onDestroyView()
    }

    private fun display(uris: List<Uri>, pageMode: Controller.PageMode, startIndex: Int, icons: Map<String, Bitmap?>,
                        enrichments: Map<Int, Any>, config: JSONObject, replicaReadingMode: Boolean) {
        // Copied, so later changes to the caller's list do not touch the shown pages;
        // showPublication may replace entries of this copy.
        this.uris = ArrayList(uris)
        // the replica reading mode keeps single pages whatever the orientation
        this.pageMode = if (replicaReadingMode) Controller.PageMode.SINGLE_PAGE else pageMode
        this.startIndex = startIndex
        this.icons = icons
        this.enrichments = enrichments
        this.config = config
        publicationSet = true
        // Without a view there is no container yet; onViewCreated shows the stored publication
        // later.
        if (view != null) {
            showPublication()
        }
    }

    private fun showPublication() {
        // a page whose PDF is not on the device (an ad page) shows as a blank page
        val missing = uris.filter { it.scheme == "file" && !File(it.path!!).exists() }
        if (missing.isNotEmpty()) {
            val blankPage = blankPage()
            // Every missing page points at the same blank file.
            uris = uris.map { if (it in missing) blankPage else it }
        }
        // firstPageAlwaysSingle keeps the cover alone, which the one-ahead component numbering of
        // the double page mode relies on.
        val configuration = PdfConfiguration.Builder()
            .layoutMode(if (pageMode == Controller.PageMode.DOUBLE_PAGE) PageLayoutMode.DOUBLE else PageLayoutMode.SINGLE)
            .firstPageAlwaysSingle(true)
            .build()
        // The old reader loses the listener and the new one gets it before the transaction, so the
        // old document no longer calls back and the new load is heard.
        reader?.removeDocumentListener(documentListener)
        val newReader = ReplicaReaderFragment.newInstance(configuration, uris)
        newReader.addDocumentListener(documentListener)
        reader = newReader
        // commitAllowingStateLoss lets the swap happen even after the host's state has been saved,
        // where commit would throw.
        childFragmentManager.beginTransaction().replace(R.id.replica_reader_pages, newReader).commitAllowingStateLoss()
    }

    /** A one-page PDF without content, the size of the publication's first page (or A4). */
    private fun blankPage(): Uri {
        // The first existing page file whose text holds a media box gives the size; ISO-8859-1
        // maps each byte to one character, so binary PDF data reads without decoding errors.
        val mediaBox = uris.asSequence()
            .filter { it.scheme == "file" && File(it.path!!).exists() }
            .mapNotNull { MEDIA_BOX.find(File(it.path!!).readText(Charsets.ISO_8859_1))?.value }
            .firstOrNull() ?: "/MediaBox [0 0 595 842]"
        // One fixed cache file, rewritten on every call, serves all missing pages.
        val file = File(requireContext().cacheDir, "replica_blank_page.pdf")
        // A catalog, a page tree with one kid and one page carrying only the media box; the page
        // has no content stream, so it renders empty.
        file.writeText("%PDF-1.4\n1 0 obj << /Type /Catalog /Pages 2 0 R >> endobj\n" +
            "2 0 obj << /Type /Pages /Kids [3 0 R] /Count 1 >> endobj\n" +
            "3 0 obj << /Type /Page /Parent 2 0 R $mediaBox >> endobj\n" +
            "trailer << /Root 1 0 R >>\n%%EOF\n", Charsets.ISO_8859_1)
        return Uri.fromFile(file)
    }

    private fun openPage(index: Int) {
        startIndex = index
        // With no reader yet only startIndex changes; the next document load opens it.
        reader?.setPageIndex(pageForIndex(index))
    }

    /**
     * Double page mode: indexes 0 and 1 both give page 0, index 4 gives page 3. Single page mode
     * keeps the index.
     */
    private fun pageForIndex(index: Int): Int =
        if (pageMode == Controller.PageMode.DOUBLE_PAGE) maxOf(index - 1, 0) else index

    /**
     * Double page mode: page 0, the cover, is index 1, and page 3 is index 4.
     */
    private fun indexForPage(page: Int): Int =
        if (pageMode == Controller.PageMode.DOUBLE_PAGE) page + 1 else page

    /**
     * Each enrichments entry is the JSON of a page's enrichment list, keyed by component index:
     * {"enrichments": [{"publicationPageContentId", "startX", "startY", "width", "height",
     * "contentItems": [{"ContentType", ...}]}]}. The area is in the newspaper's points (config
     * "width" and "height"), measured from the page's bottom left corner.
     */
    private fun addEnrichments() {
        val reader = reader ?: return
        // Cleared first so a reload does not stack a second set of drawables on the pages.
        reader.clearDrawables()
        drawables.clear()
        for ((index, value) in enrichments) {
            // Index 0, the empty slot beside the cover, gives page -1 and is skipped like indexes
            // past the last page.
            val page = if (pageMode == Controller.PageMode.DOUBLE_PAGE) index - 1 else index
            if (page < 0 || page >= reader.pageCount || value !is JSONObject) {
                continue
            }
            val list = value.optJSONArray("enrichments") ?: continue
            val size = reader.getPageSize(page)
            for (i in 0 until list.length()) {
                try {
                    val enrichment = list.getJSONObject(i)
                    val items = enrichment.optJSONArray("contentItems")
                    val count = items?.length() ?: 0
                    // An enrichment without content items gets no drawable.
                    if (count == 0) {
                        continue
                    }
                    // With config width 1000 and a page 500 points wide, scaleX is 0.5, so startX
                    // 200 becomes left 100 and width 100 ends at 150. A missing config key throws
                    // JSONException and leaves this enrichment out.
                    val scaleX = size.width / config.getInt("width")
                    val scaleY = size.height / config.getInt("height")
                    val left = enrichment.getInt("startX") * scaleX
                    val bottom = enrichment.getInt("startY") * scaleY
                    // Top lies above bottom because y grows upward from the page's bottom: startY
                    // 300 and height 200 at scaleY 0.5 give bottom 150 and top 250.
                    val area = RectF(left, bottom + enrichment.getInt("height") * scaleY,
                        left + enrichment.getInt("width") * scaleX, bottom)
                    // Parsing config's text makes a separate object per drawable, so the added
                    // keys never land in the shared config.
                    val data = JSONObject(config.toString())
                        .put("enrichmentNumber", count)
                        .put("ContentID", enrichment.getInt("publicationPageContentId"))
                    // The icon for the items' own type is used when the map has one, else the
                    // mixed icon; either lookup may give null.
                    val drawable = EnrichmentDrawable(area, icons[iconKey(items!!)] ?: icons[MIXED], data)
                    drawables.getOrPut(page) { ArrayList() }.add(drawable)
                    reader.addDrawable(page, drawable)
                } catch (e: JSONException) {
                    Log.e(TAG, "enrichment left out", e)
                }
            }
        }
    }

    /** The icon of the items' type; images online or in the package share one icon. */
    private fun iconKey(items: org.json.JSONArray): String {
        // "image/url" and IMAGE both become IMAGE, so items of those two types form one type and
        // get the image icon, while an image beside any other type gives MIXED.
        val types = (0 until items.length()).map {
            val type = items.getJSONObject(it).optString("ContentType")
            if (type.equals("image/url", ignoreCase = true)) IMAGE else type
        }.toSet()
        return if (types.size == 1) types.first() else MIXED
    }

    /**
     * Binds a reader component to the code using it. The callbacks do nothing here; a subclass
     * overrides those it needs.
     */
    open class Controller : ReplicaReaderComponentListener {

        enum class PageMode {
            SINGLE_PAGE, DOUBLE_PAGE
        }

        private var component: ReplicaReaderComponentFragment? = null

        fun control(component: ReplicaReaderComponentFragment) {
            // Both links are set: the controller calls into the component, and the component's
            // listener calls back through its controller field.
            this.component = component
            component.controller = this
        }

        /** True once a publication was handed to the controlled component. */
        fun isInitialized(): Boolean = component?.publicationSet == true

        /** The page mode shown: single pages in the replica reading mode. */
        fun getPageMode(): PageMode = component?.pageMode ?: PageMode.SINGLE_PAGE

        /** Opens the page with that component index. */
        fun openPage(index: Int) {
            component?.openPage(index)
        }

        fun displayPublication(uris: List<Uri>, pageMode: PageMode, startIndex: Int, icons: Map<String, Bitmap?>,
                               enrichments: Map<Int, Any>, config: JSONObject, replicaReadingMode: Boolean) {
            // Before control is called, component is null and the call does nothing.
            component?.display(uris, pageMode, startIndex, icons, enrichments, config, replicaReadingMode)
        }

        /**
         * Its result is what onPageClick returns for a tap on an enrichment icon.
         */
        override fun onEnrichmentClicked(contentID: Int): Boolean = false

        /**
         * Gets the component index, the tap measured from the top left and the page size; its
         * result is onPageClick's result.
         */
        override fun onPageClicked(page: Int, location: PointF, pageSize: PointF): Boolean = false

        override fun onPageClicked() {}

        override fun onPageIndexOpened(page: Int) {}

        override fun onZoomChanged(zoom: Float) {}

        override fun onDocumentLoaded() {}

        override fun onDocumentFailed() {}
    }

    private companion object {
        const val TAG = "ReplicaReaderComponent"
        const val IMAGE = "ContentItemImageEnrichment"
        const val MIXED = "mixed"
        /**
         * Matches /MediaBox and its bracketed numbers, up to the first closing bracket.
         */
        val MEDIA_BOX = Regex("/MediaBox\\s*\\[[^\\]]*\\]")
    }
}
