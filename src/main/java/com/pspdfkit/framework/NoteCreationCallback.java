/*
 * Reacts to the result of creating a note annotation. On success it records the creation as an
 * edit, refreshes the page's annotations, notifies the fragment, opens the note in the annotation
 * editor and sends a create_annotation analytics event. On failure it only logs the error.
 */
package com.pspdfkit.framework;

import com.pspdfkit.annotations.Annotation;
import com.pspdfkit.annotations.NoteAnnotation;
import com.pspdfkit.utils.PdfLog;

class NoteCreationCallback
    extends ActionObserver {

    final AnnotationEditorHost outer;

    final NoteAnnotation annotation;

    NoteCreationCallback(AnnotationEditorHost outer, NoteAnnotation annotation) {
        this.outer = outer;
        this.annotation = annotation;
    }

    @Override
    public void onComplete() {
        outer.controller.getEditRecorder().record(AnnotationEdits.forCreation(this.annotation));
        outer.pageView.getPageEditor().updateAnnotations(false, new Annotation[]{this.annotation});
        outer.controller.getFragment().notifyAnnotationHasChanged(this.annotation);

        outer.controller.getFragment().enterAnnotationEditingMode(this.annotation);
        outer.controller.showAnnotationEditor(this.annotation);

        Analytics.getInstance()
                .event("create_annotation")
                .addAnnotationData(this.annotation)
                .send();
    }

    @Override
    public void onError(Throwable e) {
        // When creation fails, no edit is recorded and the editor is not opened.
        PdfLog.e("PSPDFKit.NoteAnnotations", e, "Failed to create note annotation.");
    }
}
