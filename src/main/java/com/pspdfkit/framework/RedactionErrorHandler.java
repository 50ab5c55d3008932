/*
 * Logs a Throwable received as an RxJava error consumer as a failed document redaction; any other
 * argument fails the cast.
 */
package com.pspdfkit.framework;

import com.pspdfkit.utils.PdfLog;

import io.reactivex.functions.Consumer;

final class RedactionErrorHandler<T> implements Consumer {
    public static final RedactionErrorHandler INSTANCE = new RedactionErrorHandler<>();

    @Override
    public final void accept(Object obj) {
        PdfLog.e("PSPDFKit.Redaction", (Throwable) obj, "Document couldn't be redacted.");
    }
}
