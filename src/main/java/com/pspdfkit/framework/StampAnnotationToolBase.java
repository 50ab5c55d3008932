/*
 * Lets a user place a stamp on a PDF page by tapping it. Touch events go to a gesture handler,
 * which passes them to the tap listener; the listener checks the tap, makes this the only active
 * stamp tool and hands the view-local point to the subclass's onTapAt. onAttach binds the tool to
 * a page view, its document and its page index, which subclasses read as shared state. onExit and
 * onCancel report back to the tool manager. Subclasses add the stamp through addStampAnnotation,
 * which has the fragment put it on the page and then records the addition with the manager's
 * change recorder.
 */
package com.pspdfkit.framework;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Point;
import android.view.MotionEvent;

import com.pspdfkit.R;
import com.pspdfkit.annotations.StampAnnotation;
import com.pspdfkit.document.PdfDocument;
import com.pspdfkit.framework.utilities.LocalizationUtils;
import com.pspdfkit.framework.utilities.ViewUtils;
import com.pspdfkit.ui.special_mode.controller.AnnotationToolVariant;

public abstract class StampAnnotationToolBase implements AnnotationToolHandler2 {
    /**
     * Built in the constructor with only a tap listener registered.
     */
    private final GestureHandler gestureHandler;
    private final AnnotationToolVariant toolVariant;
    /**
     * Null whenever no dialog is showing; showLoadingDialog and hideLoadingDialog keep it that
     * way.
     */
    private LoadingDialog loadingDialog;
    protected final AnnotationToolManager toolManager;
    protected Context context;
    /**
     * pageIndex, pdfDocument and parentView are set only in onAttach and stay 0 or null until
     * then; subclasses read them when handling a tap.
     */
    protected int pageIndex;
    protected PdfDocument pdfDocument;
    protected PageView parentView;

    /**
     * Turns a press followed by a confirmed tap into one call to onTapAt; downPoint carries the
     * press position from one callback to the next.
     */
    protected class TapGestureListener extends GestureListenerBase {
        /**
         * Raw screen position of the last press; null when no press is pending.
         */
        private Point downPoint;

        @Override
        public boolean onTapConfirmed(MotionEvent event) {
            // A tap counts only if a down point was recorded, the finger stayed within touch slop
            // in raw screen coordinates, and the page editor is not handling the event itself.
            if (this.downPoint != null && !ViewUtils.isBeyondTouchSlop(StampAnnotationToolBase.this.context, this.downPoint.x, this.downPoint.y, (int) event.getRawX(), (int) event.getRawY()) && !StampAnnotationToolBase.this.parentView.getPageEditor().handlesTouchEvent(event)) {
                // Only this tool stays active; every other tool of the same kind is deactivated.
                for (AnnotationToolHandler2 tool : StampAnnotationToolBase.this.toolManager.getTools()) {
                    if (tool instanceof StampAnnotationToolBase) {
                        ((StampAnnotationToolBase) tool).setActive(tool == StampAnnotationToolBase.this);
                    }
                }
                // Slop is checked on raw screen coordinates, but the tap position passed on is
                // view-local.
                StampAnnotationToolBase.this.onTapAt(event.getX(), event.getY());
                // Clearing the down point means a single press cannot confirm a second tap.
                this.downPoint = null;
                return true;
            }
            return false;
        }

        /**
         * Returns true for every single tap-up without acting on it; the tool acts only in
         * onTapConfirmed.
         */
        @Override
        public boolean onSingleTapUp(MotionEvent event) {
            return true;
        }

        @Override
        public void onUp(MotionEvent event) {
            this.downPoint = null;
        }

        /**
         * Records the press in raw screen coordinates, the same space the slop check in
         * onTapConfirmed compares against.
         */
        @Override
        public void onDown(MotionEvent event) {
            this.downPoint = new Point((int) event.getRawX(), (int) event.getRawY());
        }
    }

    /**
     * Hook for subclasses; it receives false on detach and whenever another tool takes the tap.
     */
    protected void setActive(boolean active) {
    }

    /**
     * The tool manager supplies the context and receives the tool's lifecycle reports; the variant
     * is only stored and handed back by getToolVariant.
     */
    public StampAnnotationToolBase(AnnotationToolManager toolManager, AnnotationToolVariant toolVariant) {
        // The context must be set before the gesture handler is built from it.
        this.context = toolManager.getContext();
        this.toolManager = toolManager;
        this.toolVariant = toolVariant;
        this.gestureHandler = new GestureHandler(this.context);
        this.gestureHandler.registerListener(GestureType.Tap, new TapGestureListener());
    }

    @Override
    public void onDraw(Canvas canvas) {
    }

    @Override
    public void onAttach(PageEditor pageEditor) {
        // Touch handling reads parentView, so onAttach must run before any touch event reaches
        // this tool.
        this.parentView = pageEditor.getParentView();
        this.pdfDocument = this.parentView.getState().getDocument();
        this.pageIndex = this.parentView.getState().getPageIndex();
        // The manager hears that the tool entered only after the page state has been read, so the
        // tool is fully bound by then.
        this.toolManager.onToolEntered(this);
    }

    /**
     * Only deactivates the tool and keeps the page fields set by onAttach; it returns false in
     * every case.
     */
    @Override
    public boolean onDetach() {
        setActive(false);
        return false;
    }

    @Override
    public AnnotationToolVariant getToolVariant() {
        return this.toolVariant;
    }

    /**
     * Reports cancellation to the manager without deactivating the tool, unlike onExit; always
     * returns false.
     */
    @Override
    public boolean onCancel() {
        this.toolManager.onToolCancelled(this);
        return false;
    }

    /**
     * Does nothing when no dialog is showing; otherwise it dismisses the dialog and clears the
     * field, so the next showLoadingDialog builds a new one.
     */
    protected void hideLoadingDialog() {
        if (this.loadingDialog != null) {
            this.loadingDialog.dismiss();
            this.loadingDialog = null;
        }
    }

    protected void showLoadingDialog() {
        // At most one dialog exists; repeated calls do nothing until hideLoadingDialog clears it.
        if (this.loadingDialog == null) {
            this.loadingDialog = new LoadingDialog(this.context);
            this.loadingDialog.setIndeterminate(true);
            // The user cannot dismiss it, so every path that shows it must call hideLoadingDialog.
            this.loadingDialog.setCancelable(false);
            this.loadingDialog.setCanceledOnTouchOutside(false);
            this.loadingDialog.setProgressStyle(0);
            this.loadingDialog.setMessage(LocalizationUtils.getString(this.context, R.string.pspdf__loading));
            this.loadingDialog.show();
        }
    }

    /**
     * Wraps the annotation in an addition change for the manager's change recorder; its only
     * caller is the callback in addStampAnnotation.
     */
    private void addStampToDocument(StampAnnotation annotation) {
        this.toolManager.getChangeRecorder().record(AnnotationChange.ofAddition(annotation));
    }

    /**
     * All touch input goes to the gesture handler, and its result is returned unchanged.
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return this.gestureHandler.onTouchEvent(ev);
    }

    @Override
    public boolean onExit() {
        // The tool is deactivated before the manager is told it exited.
        onDetach();
        this.toolManager.onToolExited(this);
        return false;
    }

    @Override
    public void onMatrixChanged(Matrix matrixValues) {
    }

    protected void addStampAnnotation(StampAnnotation annotation) {
        // The addition is recorded only after the fragment runs the callback.
        this.toolManager.getFragment().addAnnotationToPage(annotation, true, () -> addStampToDocument(annotation));
    }

    /**
     * Receives the view-local coordinates of a confirmed tap, after this tool has been made the
     * active stamp tool.
     */
    protected abstract void onTapAt(float x, float y);
}
