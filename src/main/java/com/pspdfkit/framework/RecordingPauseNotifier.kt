package com.pspdfkit.framework

import com.pspdfkit.ui.audio.AudioRecordingController

/**
 * Notifies the listeners of the controller that recording was paused, passing the controller as the sender.
 */
internal class RecordingPauseNotifier(
        private val controller: AudioRecordingControllerImpl
) : Function0<Unit> {

    override fun invoke() {
        // Each listener is cast to AudioRecordingListener, so a listener of any other type fails
        // with a ClassCastException.
        controller.listeners().forEach { (it as AudioRecordingController.AudioRecordingListener).onPause(controller) }
    }
}
