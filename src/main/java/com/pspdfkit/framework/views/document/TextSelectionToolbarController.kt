/*
 * Decides which popup toolbar is shown over a PDF fragment: the text selection toolbar or a
 * one-item paste toolbar. The one last shown is kept in currentToolbar, so showing one toolbar
 * dismisses the other. Handle drag callbacks hide the selection toolbar during a drag and show it
 * again on release, and dragStatus stops showTextSelectionToolbar from showing it mid-drag.
 * scheduleShowToolbar shows the current toolbar again after a 150 ms timer that runs on the main
 * looper. A nested listener, carrying the tapped page and point, performs the paste.
 */
package com.pspdfkit.framework.views.document

import android.graphics.PointF
import android.os.Handler
import android.os.Looper
import com.pspdfkit.R
import com.pspdfkit.framework.PasteManager
import com.pspdfkit.framework.TextSelectionHandles
import com.pspdfkit.framework.TextSelectionSpecialModeHandler
import com.pspdfkit.framework.disposeWithOptionalAction
import com.pspdfkit.listeners.OnPreparePopupToolbarListener
import com.pspdfkit.ui.PdfFragment
import com.pspdfkit.ui.PopupToolbar
import com.pspdfkit.ui.toolbar.popup.PdfTextSelectionPopupToolbar
import com.pspdfkit.ui.toolbar.popup.PopupToolbarMenuItem
import io.reactivex.Completable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit

/**
 * Encapsulates text selection toolbar(s).
 *
 * Reacts to handle drag status changes so that the text selection popup toolbar is hidden while
 * a selection handle is dragged and shown again afterwards.
 *
 * Also manages the paste toolbar.
 */
class TextSelectionToolbarController(private val pdfFragment: PdfFragment) : TextSelectionHandles.OnHandleDragStatusChangedListener {

    /**
     * Pending delayed re-show, disposed before each new schedule and in dismissPasteToolbar so an
     * old timer cannot bring a toolbar back.
     */
    private var showToolbarDisposable: Disposable? = null
    private var currentToolbar: PopupToolbar? = null
    private var popupToolbarListener: OnPreparePopupToolbarListener? = null

    /**
     * Only NO_DRAG, DRAGGING_LEFT or DRAGGING_RIGHT is ever stored, since every other status is
     * collapsed to NO_DRAG.
     */
    private var dragStatus = TextSelectionHandles.HandleDragStatus.NO_DRAG

    // Paste toolbar.
    private val pasteToolbar: PopupToolbar by lazy {
        PopupToolbar(pdfFragment).apply {
            // Its single item id is the one PasteItemClickListener matches on.
            menuItems = listOf(PopupToolbarMenuItem(R.id.pspdf__text_selection_toolbar_item_paste_annotation, R.string.pspdf__paste))
        }
    }

    // Text selection popup toolbar, null when disabled in the configuration.
    private val textSelectionPopupToolbar: PdfTextSelectionPopupToolbar? by lazy {
        // Being lazy, the configuration flag is read once, on first access.
        if (pdfFragment.configuration.isTextSelectionPopupToolbarEnabled) {
            PdfTextSelectionPopupToolbar(pdfFragment)
        } else null
    }

    override fun onHandleDragStatusChanged(handleDragStatus: TextSelectionHandles.HandleDragStatus) {
        // With the toolbar disabled, drag status is not recorded either and stays NO_DRAG.
        val toolbar = textSelectionPopupToolbar ?: return
        dragStatus = when (handleDragStatus) {
            TextSelectionHandles.HandleDragStatus.DRAGGING_LEFT, TextSelectionHandles.HandleDragStatus.DRAGGING_RIGHT -> {
                toolbar.dismiss()
                handleDragStatus
            }
            else -> {
                // Any non-drag status, such as a drag ending, shows the toolbar for the selection
                // again and resets the state.
                toolbar.showForSelectedText()
                TextSelectionHandles.HandleDragStatus.NO_DRAG
            }
        }
    }

    /**
     * Dismisses the current toolbar; it is only forgotten if it is the paste toolbar.
     */
    fun dismissPasteToolbar() {
        showToolbarDisposable.disposeWithOptionalAction()

        currentToolbar?.let {
            it.dismiss()
            // A selection toolbar stays current, so scheduleShowToolbar can still bring it back.
            if (it == pasteToolbar) {
                currentToolbar = null
            }
        }
    }

    /**
     * Shows the current toolbar again after a short delay.
     */
    fun scheduleShowToolbar() {
        showToolbarDisposable.disposeWithOptionalAction()
        // The scheduler posts each task to a main-thread Handler, and the action reads
        // currentToolbar when the timer fires, not when it was scheduled.
        showToolbarDisposable = Completable.timer(150, TimeUnit.MILLISECONDS, Schedulers.from { Handler(Looper.getMainLooper()).post(it) }).andThen(Completable.fromAction {
            currentToolbar?.let {
                // The selection toolbar is placed from the current selection; other toolbars reuse
                // their last position through showAgain.
                if (it is PdfTextSelectionPopupToolbar) {
                    it.showForSelectedText()
                } else {
                    it.showAgain()
                }
            }
        }).subscribe()
    }

    fun showTextSelectionToolbar(textSelectionSpecialModeHandler: TextSelectionSpecialModeHandler) {
        textSelectionPopupToolbar?.let {
            it.bindController(textSelectionSpecialModeHandler)
            // The listener runs before the toolbar is shown, so it can adjust the toolbar first.
            popupToolbarListener?.onPrepareTextSelectionPopupToolbar(it)
            currentToolbar?.dismiss()

            // Mid-drag the toolbar is bound but neither shown nor made current; the drag-end
            // callback shows it.
            if (dragStatus == TextSelectionHandles.HandleDragStatus.NO_DRAG) {
                it.showForSelectedText()
                currentToolbar = it
            }
        }
    }

    fun setPopupToolbarListener(listener: OnPreparePopupToolbarListener?) {
        popupToolbarListener = listener
    }

    /**
     * Show the paste toolbar.
     */
    fun showPasteToolbar(pageIndex: Int, x: Float, y: Float) {
        val pasteManager = pdfFragment.pasteManager
        // With no paste manager or nothing to paste, the method returns and the current toolbar is
        // left as it is.
        if (pasteManager?.canPaste() != true) return

        // A new listener per call captures this call's page and coordinates.
        pasteToolbar.onPopupToolbarItemClickedListener = PasteItemClickListener(pasteManager, this, x, y, pageIndex)
        currentToolbar?.dismiss()
        pasteToolbar.show(pageIndex, x, y)
        currentToolbar = pasteToolbar
    }

    fun dismissToolbar() {
        currentToolbar?.dismiss()
        currentToolbar = null
    }

    private class PasteItemClickListener constructor(
            private val pasteManager: PasteManager,
            private val controller: TextSelectionToolbarController,
            private val x: Float,
            private val y: Float,
            private val pageIndex: Int) : PopupToolbar.OnPopupToolbarItemClickedListener {

        override fun onItemClicked(popupToolbarMenuItem: PopupToolbarMenuItem): Boolean {
            if (popupToolbarMenuItem.id == R.id.pspdf__text_selection_toolbar_item_paste_annotation) {
                if (pasteManager.canPaste()) {
                    // The paste result is subscribed with no success or error handling.
                    pasteManager.paste(pageIndex, PointF(x, y)).subscribe()
                }
                // This dismisses directly, so currentToolbar still refers to the paste toolbar.
                controller.pasteToolbar.dismiss()
            }
            // Every item click is reported as handled.
            return true
        }
    }
}
