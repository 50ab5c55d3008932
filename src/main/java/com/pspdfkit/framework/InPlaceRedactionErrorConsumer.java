/*
 * Handles a failed in-place redaction by logging the error under the redaction tag, then lets the
 * presenter's subscribeAttachment step run anyway.
 */
package com.pspdfkit.framework;

import com.pspdfkit.utils.PdfLog;

import io.reactivex.functions.Consumer;

final class InPlaceRedactionErrorConsumer<T> implements Consumer {
    /**
     * The presenter given at construction, passed to the static subscribeAttachment on every
     * error.
     */
    final PdfUiPresenter task;

    @Override
    public void accept(Object throwable) {
        // The error is only logged as a warning, then subscribeAttachment is called on the
        // presenter. A value that is not a Throwable makes the cast throw.
        PdfLog.w("PSPDFKit.Redaction", (Throwable) throwable, "Document couldn't be redacted.");
        PdfUiPresenter.subscribeAttachment(this.task);
    }

    InPlaceRedactionErrorConsumer(PdfUiPresenter task) {
        super();
        this.task = task;
    }
}
