/*
 * Runs undo and redo for one kind of edit operation, then tells an optional listener about each
 * finished step. Subclasses supply performUndo and performRedo. The final undo and redo methods
 * call these first, and they notify only when the call returns without throwing. Notification is
 * posted to the Android main thread, so the listener runs after undo or redo has returned. Any
 * exception the listener throws is logged rather than passed on.
 */
package com.pspdfkit.framework;

import com.pspdfkit.framework.utilities.PreconditionUtils;
import com.pspdfkit.undo.exceptions.RedoEditFailedException;
import com.pspdfkit.undo.exceptions.UndoEditFailedException;
import com.pspdfkit.utils.PdfLog;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;

public abstract class EditOperationFactory<T extends EditOperation> implements EditExecutor<T> {
    private final Class<T> editClass;
    private final EditListener<? super T> listener;

    public interface EditListener<T extends EditOperation> {
        void onEdit(EditOperationFactory<? extends T> editOperationFactory, T t);
    }

    protected abstract void performRedo(T t) throws RedoEditFailedException;

    protected abstract void performUndo(T t) throws UndoEditFailedException;

    /**
     * editClass must be non-null, while listener may be null, in which case no notification is
     * sent.
     */
    protected EditOperationFactory(Class<T> editClass, EditListener<? super T> listener) {
        PreconditionUtils.checkNotNull(editClass, "editClass");
        this.editClass = editClass;
        this.listener = listener;
    }

    private void notifyListener(T edit) {
        if (this.listener != null) {
            Observable.just(this.listener).observeOn(AndroidSchedulers.mainThread()).subscribe(editListener -> invokeListener(edit, editListener));
        }
    }

    private void invokeListener(EditOperation edit, EditListener editListener) throws Exception {
        try {
            editListener.onEdit(this, edit);
        } catch (Exception e) {
            PdfLog.e("PSPDFKit.UndoRedo", e, "UndoExecutorListener listener threw unexpected exception");
        }
    }

    public final Class<T> getEditClass() {
        return this.editClass;
    }

    public final void redo(T edit) throws RedoEditFailedException {
        performRedo(edit);
        notifyListener(edit);
    }

    public final void undo(T edit) throws UndoEditFailedException {
        performUndo(edit);
        notifyListener(edit);
    }
}
