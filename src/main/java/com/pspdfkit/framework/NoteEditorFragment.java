/*
 * Shows a note editor dialog for one annotation, pairing a NoteEditorView with a NotePresenter
 * across the fragment lifecycle. The presenter is built once an annotation and a context exist,
 * attached only after the view is created, and detached and dropped in onStop with its state kept
 * in savedState. That saved state, or one restored from the bundle, is handed to the next attach
 * and then cleared.
 */
package com.pspdfkit.framework;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import com.pspdfkit.annotations.Annotation;
import com.pspdfkit.ui.special_mode.controller.AnnotationToolVariant;

public class NoteEditorFragment extends BaseDialogFragment implements NoteEditorView.DismissListener, NoteEditorView.StatusBarColorCallback {

    private NotePresenter presenter;
    private NoteEditorView noteEditorView;
    private Annotation annotation;
    private ParcelableMarker savedState;

    /**
     * Does nothing while a presenter exists or no annotation is set, so onAttach, onStart and
     * onAnnotationChanged can all call it; after onStop clears the presenter, the next call builds
     * a new one.
     */
    private void updatePresenter() {
        // Create the presenter only once.
        if (presenter == null && annotation != null) {
            AnnotationToolVariant inspectedAnnotationVariant = null;
            // Prefer the active annotation tool variant of the fragment.
            if (pdfFragment != null) {
                inspectedAnnotationVariant = pdfFragment.getActiveAnnotationToolVariant();
            }

            // Fall back to the annotation's own variant.
            AnnotationToolVariant variant = inspectedAnnotationVariant != null ?
                    inspectedAnnotationVariant : annotation.getInternal().getVariant();
            final Context context = getContext();
            // The context is null while the fragment is detached; the presenter then stays null
            // and onAttach retries.
            if (annotation != null && context != null) {
                final NotePresenterConfig config = new NotePresenterConfig(context, annotation, variant, getColorSet(), getThicknessSet(), getFragment().getAnnotationProvider(), editable, getSettings());
                presenter = new NotePresenter(config);
                attachPresenterView();
            }
        }
    }

    /**
     * Before onCreateView the view is null, so a presenter built early stays unattached until
     * onStart calls this again.
     */
    private void attachPresenterView() {
        if (presenter != null && !presenter.isAttached()) {
            if (noteEditorView != null) {
                presenter.attach(noteEditorView, savedState);
                // Clear savedState, no longer needed.
                savedState = null;
            }
        }
    }

    @Override
    protected void onAnnotationChanged(Annotation annotation) {
        this.annotation = annotation;
        updatePresenter();
    }

    @Override
    public void onAttach(final Context context) {
        super.onAttach(context);
        updatePresenter();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        noteEditorView = new NoteEditorView(getContext());
        noteEditorView.setOnDismissViewListener(this);
        noteEditorView.setStatusBarColorCallback(this);
        noteEditorView.setFragmentManager(requireFragmentManager());

        // Only a BooleanParcelable is accepted as presenter state; anything else stored under the
        // key is ignored.
        if (savedInstanceState != null) {
            final Parcelable previouslySavedState = savedInstanceState.getParcelable("NoteEditorFragment.PresenterState");
            if (previouslySavedState instanceof BooleanParcelable) {
                savedState = (BooleanParcelable) previouslySavedState;
            }
        }

        return noteEditorView;
    }

    @Override
    public void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);

        // Hide the soft keyboard.
        Context context = getContext();
        Dialog dialog = getDialog();
        if (context != null && dialog != null && dialog.getCurrentFocus() != null) {
            final InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(dialog.getCurrentFocus().getWindowToken(), 0);
        }

        // Save the presenter state if available.
        if (savedState == null && presenter != null && presenter.isAttached()) {
            savedState = presenter.getState();
        }

        if (savedState instanceof BooleanParcelable) {
            outState.putParcelable("NoteEditorFragment.PresenterState", (BooleanParcelable) savedState);
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        // Attaching first picks up a presenter built before the view existed; updatePresenter then
        // rebuilds one dropped in onStop, which attaches itself.
        attachPresenterView();
        updatePresenter();
    }

    @Override
    public void onStop() {
        super.onStop();

        // Keep the state of the attached presenter, then detach and drop it.
        if (presenter != null && presenter.isAttached()) {
            savedState = presenter.getState();
            presenter.detach();
            presenter = null;
        }
    }
}
