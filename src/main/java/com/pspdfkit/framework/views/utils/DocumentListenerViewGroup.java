/*
 * Gives a ViewGroup the same empty DocumentListener defaults, but leaves the page callbacks
 * abstract. Subclasses must implement onPageUpdated and onPageChanged, and, as with any ViewGroup,
 * onLayout; every other callback does nothing or returns a fixed answer. The class keeps no state,
 * and its constructors only forward to ViewGroup.
 */
package com.pspdfkit.framework.views.utils;

import android.content.Context;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.pspdfkit.annotations.Annotation;
import com.pspdfkit.document.DocumentSaveOptions;
import com.pspdfkit.document.PdfDocument;
import com.pspdfkit.listeners.DocumentListener;

/**
 * Abstract both because ViewGroup leaves onLayout to subclasses and because the two page callbacks
 * below have no default.
 */
public abstract class DocumentListenerViewGroup extends ViewGroup implements DocumentListener {
    public DocumentListenerViewGroup(Context context) {
        super(context);
    }

    public DocumentListenerViewGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DocumentListenerViewGroup(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * The four-argument ViewGroup constructor exists only from Android API level 21.
     */
    public DocumentListenerViewGroup(Context context, AttributeSet attrs, int defStyleAttr, int defResStyle) {
        super(context, attrs, defStyleAttr, defResStyle);
    }

    /**
     * Redeclared abstract so every concrete subclass must handle page updates instead of
     * inheriting a silent no-op.
     */
    @Override // com.pspdfkit.listeners.DocumentListener
    public abstract void onPageUpdated(PdfDocument pdfDocument, int pageIndex);

    /**
     * Also abstract, so each subclass must respond when the current page changes.
     */
    @Override // com.pspdfkit.listeners.DocumentListener
    public abstract void onPageChanged(PdfDocument pdfDocument, int pageIndex);

    @Override // com.pspdfkit.listeners.DocumentListener
    public void onDocumentLoaded(PdfDocument document) {
    }

    @Override // com.pspdfkit.listeners.DocumentListener
    public void onDocumentLoadFailed(Throwable t) {
    }

    /**
     * Answers false unless a subclass overrides it.
     */
    @Override // com.pspdfkit.listeners.DocumentListener
    public boolean onDocumentClick() {
        return false;
    }

    /**
     * Answers false for every page and annotation unless a subclass overrides it.
     */
    @Override // com.pspdfkit.listeners.DocumentListener
    public boolean onPageClick(PdfDocument document, int pageIndex, MotionEvent event, PointF pagePosition, Annotation clickedAnnotation) {
        return false;
    }

    @Override // com.pspdfkit.listeners.DocumentListener
    public void onDocumentZoomed(PdfDocument document, int pageIndex, float scale) {
    }

    /**
     * Answers true by default, unlike the click callbacks.
     */
    @Override // com.pspdfkit.listeners.DocumentListener
    public boolean onDocumentSave(PdfDocument document, DocumentSaveOptions documentSaveOptions) {
        return true;
    }

    @Override // com.pspdfkit.listeners.DocumentListener
    public void onDocumentSaved(PdfDocument document) {
    }

    @Override // com.pspdfkit.listeners.DocumentListener
    public void onDocumentSaveFailed(PdfDocument document, Throwable throwable) {
    }

    @Override // com.pspdfkit.listeners.DocumentListener
    public void onDocumentSaveCancelled(PdfDocument document) {
    }
}
