/*
 * Deferred RxJava action that announces a sound annotation through its handler's event dispatcher.
 * When startPlayback is set, it then puts the handler's audio mode manager into playback for that
 * annotation.
 */
package com.pspdfkit.framework;

import com.pspdfkit.annotations.SoundAnnotation;

import io.reactivex.functions.Action;

final class SoundPlaybackAction implements Action {
    final SoundAnnotationHandler controller;
    final SoundAnnotation annotation;
    final boolean startPlayback;

    SoundPlaybackAction(SoundAnnotationHandler controller, SoundAnnotation annotation, boolean startPlayback) {
        this.controller = controller;
        this.annotation = annotation;
        this.startPlayback = startPlayback;
    }

    @Override
    public final void run() {
        SoundAnnotationHandler.getEventDispatcher(controller).dispatch(new SoundAnnotationEvent(annotation));
        // The event is dispatched whether or not playback is requested.
        if (startPlayback) {
            SoundAnnotationHandler.getAudioModeManager(controller).enterAudioPlaybackMode(annotation);
        }
    }
}
