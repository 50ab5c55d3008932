/*
 * Undoes and redoes a z-order change of one annotation by moving it within the edit context's
 * ordered annotation list for operation.active. Each ZIndexChangeEdit holds the old and new
 * positions. Redo moves the annotation from the old position to the new one, and undo moves it
 * back. canUndo and canRedo first check that the annotation is still in the list and that the list
 * is long enough for both positions; an exception during that check counts as not possible.
 * Failures while moving are rethrown as the undo or redo exception types.
 */
package com.pspdfkit.framework;

import android.util.SparseIntArray;

import com.pspdfkit.annotations.Annotation;
import com.pspdfkit.undo.exceptions.RedoEditFailedException;
import com.pspdfkit.undo.exceptions.UndoEditFailedException;

import java.util.List;

/**
 * Performs an undo and redo for annotation z-Index changes (used to bring an annotation to the front or back).
 */
public class ZIndexChangeOperation extends AnnotationEditAction {
    public ZIndexChangeOperation(AnnotationEditContext editContext,
                                 SparseIntArray selectedDocumentPages,
                                 EditOperationFactory.EditListener<? super ZIndexChangeEdit> listener) {
        super(editContext, selectedDocumentPages, ZIndexChangeEdit.class, listener);
    }

    @Override
    public boolean canUndo(EditOperation editOperation) {
        ZIndexChangeEdit operation = (ZIndexChangeEdit) editOperation;
        try {
            List<Annotation> annotations = editContext.getAnnotations(operation.active);
            // Both indices must be valid. With 3 annotations, a move between 0 and 2 passes, but
            // any move involving index 3 fails, because size 3 is not greater than 3.
            return annotations.contains(getAnnotation(operation)) && annotations.size() > Math.max(operation.oldZIndex, operation.newZIndex);
        } catch (Exception e) {
            return false;
        }
    }

    @Override
    public boolean canRedo(EditOperation editOperation) {
        ZIndexChangeEdit operation = (ZIndexChangeEdit) editOperation;
        try {
            List<Annotation> annotations = editContext.getAnnotations(operation.active);
            // This is the same check as canUndo, because redo touches the same two positions in
            // the other direction.
            return annotations.contains(getAnnotation(operation)) && annotations.size() > Math.max(operation.oldZIndex, operation.newZIndex);
        } catch (Exception e) {
            return false;
        }
    }

    @Override
    protected void performRedo(EditOperation editOperation) throws RedoEditFailedException {
        ZIndexChangeEdit operation = (ZIndexChangeEdit) editOperation;
        try {
            editContext.moveAnnotation(operation.active, operation.oldZIndex, operation.newZIndex);
        } catch (Exception e) {
            // Any failure from the edit context becomes the checked redo exception that
            // performRedo declares.
            throw new RedoEditFailedException("Could not perform redo action on z-index change.");
        }
    }

    @Override
    protected void performUndo(EditOperation editOperation) throws UndoEditFailedException {
        ZIndexChangeEdit operation = (ZIndexChangeEdit) editOperation;
        try {
            // The index arguments are swapped compared with performRedo, which moves the
            // annotation from newZIndex back to oldZIndex.
            editContext.moveAnnotation(operation.active, operation.newZIndex, operation.oldZIndex);
        } catch (Exception e) {
            throw new UndoEditFailedException("Could not perform undo action on z-index change.");
        }
    }
}
