/*
 * A zero-argument callback that calls onStop on each listener of its owner, passing that owner.
 */
package com.pspdfkit.framework

import kotlin.jvm.functions.Function0
import kotlin.jvm.internal.Lambda

internal class AudioStopNotifier(private val owner: AudioPlaybackControllerImpl) : Lambda<Unit>(0), Function0<Unit> {
    override fun invoke() {
        for (listener in owner.listeners) {
            listener.onStop(owner)
        }
    }
}
