/*
 * Runs once the annotation-creating action completes: it sends a create_annotation analytics
 * event, records an add edit with the controller's edit recorder, selects the new annotation in
 * the owner's page editor, and notifies the fragment of the change.
 */
package com.pspdfkit.framework;

import com.pspdfkit.annotations.Annotation;

class CreateAnnotationCallback extends ActionObserver {
    final AnnotationOwner owner;
    final Annotation annotation;

    CreateAnnotationCallback(AnnotationOwner annotationOwner, Annotation annotation2) {
        owner = annotationOwner;
        annotation = annotation2;
    }

    @Override
    public void onComplete() {
        SchedulerFactory.getAnalytics().event("create_annotation").addAnnotationData(annotation).send();
        owner.controller.getEditRecorder().record(AnnotationEdits.createAddEdit(annotation));
        owner.pageView.getPageEditor().selectAnnotations(true, new Annotation[]{annotation});
        owner.controller.getFragment().notifyAnnotationHasChanged(annotation);
    }
}
