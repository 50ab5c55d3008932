/*
 * Passes each error item from an RxJava stream to the given controller's error reporting.
 */
package com.pspdfkit.framework

import io.reactivex.functions.Consumer

internal class ErrorConsumer<T>(private val errorReporter: AudioPlaybackControllerImpl) : Consumer<T> {
    override fun accept(t: T) {
        // Any item that is not a Throwable makes this cast throw.
        AudioPlaybackControllerImpl.reportError(errorReporter, t as Throwable)
    }
}
