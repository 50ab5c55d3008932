/*
 * Undoes and redoes the attaching of embedded audio to a sound annotation. Each operation is cast
 * to SoundAnnotationEditData, and its annotation is found through the inherited getAnnotation.
 * Undo clears the audio source and redo sets the recorded data.audioSource again. Both use
 * applyAudioSource, which updates the annotation, pushes the change to its native object when
 * attached and sends an update notification. canUndo and canRedo report only whether the
 * annotation found is a sound annotation.
 */
package com.pspdfkit.framework;

import android.util.SparseIntArray;

import com.pspdfkit.annotations.Annotation;
import com.pspdfkit.annotations.SoundAnnotation;
import com.pspdfkit.annotations.sound.EmbeddedAudioSource;
import com.pspdfkit.undo.exceptions.RedoEditFailedException;
import com.pspdfkit.undo.exceptions.UndoEditFailedException;

public class SoundAnnotationEditAction extends AnnotationEditAction<SoundAnnotationEditData> {
    public SoundAnnotationEditAction(final AnnotationEditContext context, final SparseIntArray pageMap, final EditOperationFactory.EditListener<? super SoundAnnotationEditData> listener) {
        super(context, pageMap, SoundAnnotationEditData.class, listener);
    }

    @Override
    public boolean canUndo(final EditOperation operation) {
        // The cast sits outside the try, so a wrong operation type throws ClassCastException
        // instead of returning false.
        final SoundAnnotationEditData data = (SoundAnnotationEditData)operation;
        try {
            return this.isSoundAnnotation(data);
        }
        catch (Exception exception) {
            return false;
        }
    }

    @Override
    public boolean canRedo(final EditOperation operation) {
        final SoundAnnotationEditData data = (SoundAnnotationEditData)operation;
        try {
            return this.isSoundAnnotation(data);
        }
        catch (Exception exception) {
            return false;
        }
    }

    @Override
    public void redo(final EditOperation operation) throws RedoEditFailedException {
        final SoundAnnotationEditData data = (SoundAnnotationEditData)operation;
        try {
            final Annotation annotation = this.getAnnotation(data);
            // If the annotation found is not a sound annotation, redo does nothing and reports no
            // error.
            if (annotation instanceof SoundAnnotation) {
                this.applyAudioSource((SoundAnnotation) annotation, data.audioSource);
            }
        }
        catch (Exception exception) {
            // Every failure is wrapped with its cause kept, so callers only need to handle the
            // undo and redo exception types.
            throw new RedoEditFailedException("Could not perform redo operation.", exception);
        }
    }

    @Override
    public void undo(final EditOperation operation) throws UndoEditFailedException {
        final SoundAnnotationEditData data = (SoundAnnotationEditData)operation;
        try {
            final Annotation annotation = this.getAnnotation(data);
            if (annotation instanceof SoundAnnotation) {
                // Undo always sets no audio source, whatever the annotation held before the edit.
                this.applyAudioSource((SoundAnnotation) annotation, null);
            }
        }
        catch (Exception exception) {
            throw new UndoEditFailedException("Could not perform undo operation.", exception);
        }
    }

    private boolean isSoundAnnotation(final SoundAnnotationEditData data) {
        return this.getAnnotation(data) instanceof SoundAnnotation;
    }

    private void applyAudioSource(SoundAnnotation ann, EmbeddedAudioSource source) {
        // The source is set first, then synchronized to the native object, then announced, so
        // listeners are notified only after both updates.
        ann.setAudioSource(source);
        ann.getInternal().synchronizeToNativeObjectIfAttached();
        FrameworkHelpers.notifyAnnotationUpdated(ann);
    }
}
