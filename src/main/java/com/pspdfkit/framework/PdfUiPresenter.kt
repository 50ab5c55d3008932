/*
 * Runs redaction inside a fragment added under a fixed tag. The companion's start methods create
 * the fragment, set the document and an optional target URI, and add it. onCreate then either
 * writes the redacted result to the target URI or saves the document in place with redactions
 * applied, both off the main thread. onStart and onStop push true and false into a behavior
 * subject that tracks whether a PDF UI host is attached, and the attachment helpers deliver their
 * results on the main thread. removeProcessor clears the state, removes the fragment and can
 * dismiss the progress dialog.
 */
package com.pspdfkit.framework

import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.pspdfkit.R
import com.pspdfkit.document.PdfDocument
import com.pspdfkit.ui.PdfActivity
import com.pspdfkit.ui.PdfUiFragment
import com.pspdfkit.ui.document.editor.DocumentEditorProgressDialog
import io.reactivex.Completable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.BehaviorSubject

/**
 * Retained headless fragment that applies redactions to a document while showing a progress dialog.
 */
internal class PdfUiPresenter : Fragment() {
    /**
     * The host UI is found in onStart and cleared in onStop, so a stopped host is not kept.
     */
    private var pdfUi: InternalPdfUi? = null
    private var document: DocumentHolder? = null
    private var targetUri: Uri? = null
    /**
     * Receives true from onStart and false from onStop; as a BehaviorSubject it replays the latest
     * value to late subscribers.
     */
    private val attachedSubject: BehaviorSubject<Boolean> = BehaviorSubject.create()
    private val progressDialog = DocumentEditorProgressDialog()

    /**
     * Starts applying redactions, either into the target URI if one was given or into the document itself.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Keeps this instance across configuration changes, so the running save and these fields
        // survive activity recreation.
        retainInstance = true
        val documentHolder = document
        // document is set only by the companion before the fragment is added; an instance the
        // framework recreates starts with empty fields, so it removes itself.
        if (documentHolder == null) {
            removeProcessor(true)
            return
        }

        // With a target URI, the redaction work is built lazily by the task factory and runs on
        // the IO scheduler.
        if (targetUri != null) {
            Completable.defer(RedactionTaskFactory(this, targetUri!!, documentHolder))
                .subscribeOn(Schedulers.io())
                .subscribe(DocumentUriAction(this, documentHolder, targetUri!!), RedactionSetupErrorHandler(this))
        } else {
            // Without a target, the default save options get redactions enabled and the document
            // is saved in place; the result then passes through the load function and the result
            // mapper.
            val saveOptions = documentHolder.getDefaultDocumentSaveOptions(false)
            saveOptions.setApplyRedactions(true)
            documentHolder.saveDocument(saveOptions)
                .flatMap(DocumentLoadFunction(this, documentHolder))
                .flatMap(RedactionResultMapper)
                .subscribeOn(Schedulers.io())
                .subscribe(RedactionResultHandler(this), InPlaceRedactionErrorConsumer(this))
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Shows an indeterminate dialog while redacting; super returns no view for a plain
        // Fragment, so nothing is inflated.
        progressDialog.showIndeterminateProgressDialog(requireContext(), R.string.pspdf__redaction_redacting)
        return super.onCreateView(inflater, container, savedInstanceState)
    }

    override fun onStart() {
        super.onStart()

        // The cast throws if the host context is not a FragmentActivity.
        val fragmentActivity = context as FragmentActivity
        // A PdfActivity host is itself the UI; any other host must hold a PdfUiFragment.
        if (fragmentActivity is PdfActivity) {
            pdfUi = fragmentActivity as InternalPdfUi
            attachedSubject.onNext(true)
        }

        if (pdfUi == null) {
            // first throws NoSuchElementException if the activity has no PdfUiFragment.
            pdfUi = fragmentActivity.supportFragmentManager.fragments
                .first { fragment: Fragment -> fragment is PdfUiFragment } as InternalPdfUi

            attachedSubject.onNext(true)
        }

        // Without a document there is nothing to process, so remove this fragment.
        if (document == null) {
            removeProcessor(true)
        }
    }

    override fun onStop() {
        super.onStop()

        // Pushes false so that subscribers of the subject see that the host is gone before pdfUi
        // is cleared.
        attachedSubject.onNext(false)
        pdfUi = null
    }

    /**
     * Clears document and target, then commits removal of this fragment (commit runs
     * asynchronously); the dialog is dismissed only when asked.
     */
    private fun removeProcessor(dismissDialog: Boolean = true) {
        document = null
        targetUri = null
        fragmentManager?.beginTransaction()?.remove(this)?.commit()
        if (dismissDialog) {
            progressDialog.dismiss()
        }
    }

    companion object {
        fun start(activity: AppCompatActivity, document: DocumentHolder) {
            startProcessor(activity, document, null)
        }

        fun start(activity: AppCompatActivity, document: DocumentHolder, targetUri: Uri) {
            startProcessor(activity, document, targetUri)
        }

        private fun startProcessor(activity: AppCompatActivity, document: DocumentHolder, targetUri: Uri?) {
            // Only one processor may exist per activity; a start call made while one is tagged
            // does nothing.
            if (activity.supportFragmentManager.findFragmentByTag("RedactionProcessorFragment") != null) {
                return
            }

            val pdfUiPresenter = PdfUiPresenter()
            // Fields are set before the add transaction, so onCreate finds them.
            pdfUiPresenter.setDocument(document)
            pdfUiPresenter.setTargetUri(targetUri)

            activity.supportFragmentManager
                .beginTransaction()
                .add(pdfUiPresenter, "RedactionProcessorFragment")
                .commit()
        }

        /**
         * These extensions give code with companion scope access to the private fields and to
         * removeProcessor.
         */
        fun PdfUiPresenter.setDocument(document: DocumentHolder) {
            this.document = document
        }

        fun PdfUiPresenter.setTargetUri(targetUri: Uri?) {
            this.targetUri = targetUri
        }

        fun PdfUiPresenter.finishProcessing(dismissDialog: Boolean) {
            this.removeProcessor(dismissDialog)
        }

        /**
         * Each of these helpers takes the first subject value that passes its predicate,
         * subscribes on the computation scheduler and calls its handlers on the main thread; if
         * the subject completes first, only the completion handler runs.
         */
        fun PdfUiPresenter.subscribeAttachment() {
            this.attachedSubject
                .filter(TruthPredicate)
                .firstElement()
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(ProcessorSuccessHandler(this), ProcessorErrorHandler(this), ProcessorCompleteHandler(this))
        }

        fun PdfUiPresenter.saveWhenAttached(pdfDocument: PdfDocument, targetUri: Uri) {
            this.attachedSubject
                .filter(BooleanPredicate)
                .firstElement()
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(DocumentReadyConsumer(this, targetUri, pdfDocument), RedactionErrorConsumer(this), SaveCompleteHandler(this))
        }

        fun PdfUiPresenter.processWhenAttached(document: DocumentHolder) {
            this.attachedSubject
                .filter(UnboxBooleanPredicate)
                .firstElement()
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    DocumentDescriptorConsumer(this, document),
                    ProcessErrorHandler(this),
                    ProcessCompleteHandler(this)
                )
        }
    }
}
