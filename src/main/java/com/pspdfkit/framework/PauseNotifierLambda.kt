/*
 * Tells every listener of the playback controller that playback has paused.
 */
package com.pspdfkit.framework

internal class PauseNotifierLambda(private val publicRef: AudioPlaybackControllerImpl) : () -> Unit {
  override fun invoke() {
    for (listener in publicRef.listeners) {
      listener.onPause(publicRef)
    }
  }
}
