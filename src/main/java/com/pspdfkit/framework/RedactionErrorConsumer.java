/*
 * Logs a failed redaction as a warning and then calls the owning presenter's failure handler.
 * accept casts its raw argument to Throwable.
 */
package com.pspdfkit.framework;

import com.pspdfkit.utils.PdfLog;

import io.reactivex.functions.Consumer;

final class RedactionErrorConsumer<T> implements Consumer {
   final PdfUiPresenter owner;

   @Override
   public void accept(Object error) {
      PdfLog.w("PSPDFKit.Redaction", (Throwable)error, "Document couldn't be redacted.");
      PdfUiPresenter.handleRedactionFailure(this.owner);
   }

   RedactionErrorConsumer(PdfUiPresenter owner) {
      this.owner = owner;
   }
}
