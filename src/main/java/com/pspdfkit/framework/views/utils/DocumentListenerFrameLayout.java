/*
 * Gives a FrameLayout empty default versions of every DocumentListener callback, so a subclass can
 * act as a document listener and override only the events it needs. Void callbacks do nothing, the
 * two click callbacks return false and onDocumentSave returns true. The class holds no state, and
 * its constructors only pass their arguments to FrameLayout.
 */
package com.pspdfkit.framework.views.utils;

import android.content.Context;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.pspdfkit.annotations.Annotation;
import com.pspdfkit.document.DocumentSaveOptions;
import com.pspdfkit.document.PdfDocument;
import com.pspdfkit.listeners.DocumentListener;

public class DocumentListenerFrameLayout extends FrameLayout implements DocumentListener {
    /**
     * The four constructors match FrameLayout's, so the view can be created in code or inflated
     * from XML with or without style attributes.
     */
    public DocumentListenerFrameLayout(Context context) {
        super(context);
    }

    public DocumentListenerFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DocumentListenerFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * The four-argument FrameLayout constructor exists only from Android API level 21, so this one
     * can be used only there.
     */
    public DocumentListenerFrameLayout(Context context, AttributeSet attrs, int defStyleAttr, int defResStyle) {
        super(context, attrs, defStyleAttr, defResStyle);
    }

    @Override // com.pspdfkit.listeners.DocumentListener
    public void onPageUpdated(PdfDocument document, int pageIndex) {
    }

    @Override // com.pspdfkit.listeners.DocumentListener
    public void onPageChanged(PdfDocument document, int pageIndex) {
    }

    @Override // com.pspdfkit.listeners.DocumentListener
    public void onDocumentLoaded(PdfDocument document) {
    }

    @Override // com.pspdfkit.listeners.DocumentListener
    public void onDocumentLoadFailed(Throwable t) {
    }

    /**
     * Always answers false; a subclass that reacts to taps on the document overrides this to give
     * its own answer.
     */
    @Override // com.pspdfkit.listeners.DocumentListener
    public boolean onDocumentClick() {
        return false;
    }

    /**
     * Like onDocumentClick this answers false for every page, position and annotation unless a
     * subclass overrides it.
     */
    @Override // com.pspdfkit.listeners.DocumentListener
    public boolean onPageClick(PdfDocument document, int pageIndex, MotionEvent event, PointF pagePosition, Annotation clickedAnnotation) {
        return false;
    }

    @Override // com.pspdfkit.listeners.DocumentListener
    public void onDocumentZoomed(PdfDocument document, int pageIndex, float scale) {
    }

    /**
     * The only callback here that answers true by default; a subclass overriding it decides the
     * answer given for each save request.
     */
    @Override // com.pspdfkit.listeners.DocumentListener
    public boolean onDocumentSave(PdfDocument document, DocumentSaveOptions documentSaveOptions) {
        return true;
    }

    @Override // com.pspdfkit.listeners.DocumentListener
    public void onDocumentSaved(PdfDocument document) {
    }

    @Override // com.pspdfkit.listeners.DocumentListener
    public void onDocumentSaveFailed(PdfDocument document, Throwable t) {
    }

    @Override // com.pspdfkit.listeners.DocumentListener
    public void onDocumentSaveCancelled(PdfDocument document) {
    }
}
