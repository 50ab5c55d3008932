/*
 * Runs go-to-embedded actions by asynchronously looking up the named embedded file in the
 * fragment's document and passing the result to an EmbeddedFileSubscriber that holds this handler.
 * shareEmbeddedFile prepares a file for sharing on a SchedulerFactory scheduler and hands the
 * result, with the sharing option, to a SharingSubscriber.
 */
package com.pspdfkit.framework

import android.text.TextUtils
import com.pspdfkit.annotations.actions.Action
import com.pspdfkit.annotations.actions.ActionSender
import com.pspdfkit.annotations.actions.GoToEmbeddedAction
import com.pspdfkit.document.files.EmbeddedFile
import com.pspdfkit.document.sharing.DocumentSharingProviderProcessor
import com.pspdfkit.ui.PdfFragment

internal class GoToEmbeddedActionHandler(val fragment: PdfFragment) : ActionExecutor {

    /**
     * The action is cast without a check, so anything other than a GoToEmbeddedAction throws. It
     * returns true once the lookup starts, not once a file is found, and false for an empty or
     * null path or a missing document.
     */
    override fun executeAction(action: Action, sender: ActionSender?): Boolean {
        val goToEmbeddedAction = action as GoToEmbeddedAction
        if (TextUtils.isEmpty(goToEmbeddedAction.pdfPath) || fragment.document == null) {
            return false
        }

        fragment.document!!.embeddedFilesProvider
            .getEmbeddedFileWithFileNameAsync(goToEmbeddedAction.pdfPath!!, true)
            .subscribe(EmbeddedFileSubscriber(this, goToEmbeddedAction))
        return true
    }

    fun shareEmbeddedFile(embeddedFile: EmbeddedFile, sharingOption: Int) {
        DocumentSharingProviderProcessor.prepareEmbeddedFileForSharing(
            fragment.requireContext(), embeddedFile
        ).subscribeOn(SchedulerFactory.getInstance().getScheduler(10))
            .subscribe(SharingSubscriber(this, sharingOption))
    }
}
