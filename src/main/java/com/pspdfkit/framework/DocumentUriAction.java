/*
 * An RxJava Action that, when run, passes its stored presenter, document and target Uri to
 * PdfUiPresenter.saveWhenAttached.
 */
package com.pspdfkit.framework;

import android.net.Uri;

import com.pspdfkit.document.PdfDocument;

import io.reactivex.functions.Action;

final class DocumentUriAction implements Action {
   final PdfUiPresenter host;
   final PdfDocument document;
   final Uri uri;

   @Override
   public final void run() {
      PdfUiPresenter.saveWhenAttached(this.host, this.document, this.uri);
   }

   DocumentUriAction(PdfUiPresenter host, PdfDocument document, Uri uri) {
      this.host = host;
      this.document = document;
      this.uri = uri;
   }
}
