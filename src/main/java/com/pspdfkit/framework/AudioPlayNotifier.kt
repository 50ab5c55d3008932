/*
 * A zero-argument callback that calls onPlay on each listener of its owner, passing that owner.
 */
package com.pspdfkit.framework

import kotlin.jvm.functions.Function0
import kotlin.jvm.internal.Lambda

internal class AudioPlayNotifier(private val owner: AudioPlaybackControllerImpl) : Lambda<Unit>(0), Function0<Unit> {
    override fun invoke() {
        for (listener in owner.listeners) {
            listener.onPlay(owner)
        }
    }
}
