/*
 * Connects Android's print framework to the document's processing task. Layout requests go to a
 * PrintProcessor, and LayoutCallbackAdapter converts its results into the framework's callback,
 * wrapping a success in a PrintDocumentInfo. Each write request builds a new PdfPrintWriter from
 * the processor's context, document holder, task and print options. When printing ends, the
 * optional FinishListener is told after the framework's own handling.
 */
package com.pspdfkit.framework;

import android.content.Context;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;
import android.print.PageRange;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintDocumentInfo;

import com.pspdfkit.document.printing.PrintOptions;
import com.pspdfkit.document.processor.PdfProcessorTask;

public class PdfPrintAdapter extends PrintDocumentAdapter {

    /**
     * Lets the creator learn when the print job's adapter lifecycle has finished.
     */
    public interface FinishListener {
        void onFinished();
    }

    private final PrintProcessor printProcessor;
    private final FinishListener finishListener;

    /**
     * Creates a new adapter for the given task.
     */
    public PdfPrintAdapter(Context context,
                           DocumentHolder documentHolder,
                           PrintOptions printOptions,
                           PdfProcessorTask task,
                           FinishListener finishListener) {
        this.finishListener = finishListener;
        // The processor keeps the inputs that onWrite later reads back, so layout and writing use
        // the same document, task and options.
        printProcessor = new PrintProcessor(context, documentHolder, printOptions, task);
    }

    @Override
    public void onFinish() {
        super.onFinish();
        // The listener may be null, in which case finishing notifies no one.
        if (finishListener != null) {
            finishListener.onFinished();
        }
    }

    @Override
    public void onLayout(final PrintAttributes oldAttributes,
                         PrintAttributes newAttributes,
                         CancellationSignal cancellationSignal,
                         final LayoutResultCallback callback,
                         Bundle extras) {
        // The framework's callback is wrapped so the processor only reports a file name, page
        // count and change flag.
        printProcessor.layout(oldAttributes, newAttributes, cancellationSignal, new LayoutCallbackAdapter(callback), extras);
    }

    static class LayoutCallbackAdapter implements PrintProcessor.Callback {

        private final LayoutResultCallback callback;

        public LayoutCallbackAdapter(LayoutResultCallback callback) {
            this.callback = callback;
        }

        @Override
        public void onLayoutSucceeded(String fileName, int pageCount, boolean contentChanged) {
            // Build a print document info object for the laid out document.
            // Note that we support only a single content type - a document.
            final PrintDocumentInfo info =
                new PrintDocumentInfo.Builder(fileName)
                                     .setContentType(PrintDocumentInfo.CONTENT_TYPE_DOCUMENT)
                                     .setPageCount(pageCount)
                                     .build();
            // contentChanged tells the framework whether earlier rendered pages can be reused.
            callback.onLayoutFinished(info, contentChanged);
        }

        @Override
        public void onLayoutFailed(CharSequence error) {
            // Failure and cancellation are forwarded unchanged.
            callback.onLayoutFailed(error);
        }

        @Override
        public void onLayoutCancelled() {
            callback.onLayoutCancelled();
        }
    }

    @Override
    public void onWrite(final PageRange[] pages, final ParcelFileDescriptor destination,
                        final CancellationSignal cancellationSignal,
                        final WriteResultCallback callback) {

        // Without a task there is nothing to render, so the write fails with a null error message.
        if (printProcessor.getTask() == null) {
            callback.onWriteFailed(null);
            return;
        }

        // A new writer is built for each write request from the state held by the processor.
        PdfPrintWriter writer = new PdfPrintWriter(
            printProcessor.getContext(),
            printProcessor.getDocumentHolder(),
            printProcessor.getTask(),
            printProcessor.getPrintOptions());
        writer.write(pages, destination, cancellationSignal, callback);
    }
}
