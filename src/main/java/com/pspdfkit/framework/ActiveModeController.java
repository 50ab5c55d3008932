/*
 * Holds the context, document view and view state shared by an active mode's controller, and exits
 * the mode by delegating to the document view.
 */
package com.pspdfkit.framework;

import android.content.Context;

import com.pspdfkit.framework.views.document.DocumentView;

/**
 * Base class for interacting with an active mode.
 */
public abstract class ActiveModeController {

    protected Context context;
    protected DocumentView documentView;
    protected ViewState viewState;

    /**
     * Package-private, so only subclasses in this package can construct it.
     */
    ActiveModeController(Context context, DocumentView documentView, ViewState viewState) {
        this.context = context;
        this.documentView = documentView;
        this.viewState = viewState;
    }

    public ViewState getViewState() {
        return viewState;
    }

    /**
     * Programmatically exits the current active mode.
     */
    public void exitActiveMode() {
        documentView.exitCurrentlyActiveMode();
    }
}
