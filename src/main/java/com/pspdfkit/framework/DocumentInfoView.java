/*
 * Shows document metadata in a tab, with the content view bound to a presenter and adapter built
 * from the current document holder. Listeners for mode changes and saves are kept here as well as
 * on the presenter and adapter, so they survive setDocument replacing those objects and reach any
 * created later.
 */
package com.pspdfkit.framework;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.pspdfkit.R;
import com.pspdfkit.configuration.PdfConfiguration;
import com.pspdfkit.framework.ui.documentinfo.DocumentInfoItem;
import com.pspdfkit.framework.utilities.ListenerSet;
import com.pspdfkit.framework.utilities.LocalizationUtils;
import com.pspdfkit.ui.documentinfo.OnDocumentInfoViewModeChangeListener;
import com.pspdfkit.ui.documentinfo.OnDocumentInfoViewSaveListener;

/**
 * A view that allows the user to view and modify the document meta data.
 */
public class DocumentInfoView extends TabContentView<DocumentInfoItem> {

    private final DocumentInfoPresenterView contentView;

    private DocumentInfoPresenter documentInfoPresenter;
    private DocumentInfoAdapter documentInfoAdapter;

    /**
     * Registered listeners are kept here so each new presenter or adapter built in setDocument
     * gets all of them; the presenter takes mode-change listeners and the adapter takes save
     * listeners.
     */
    private final ListenerSet<OnDocumentInfoViewModeChangeListener> modeChangeListeners = new ListenerSet<>();
    private final ListenerSet<OnDocumentInfoViewSaveListener> saveListeners = new ListenerSet<>();

    public DocumentInfoView(Context context) {
        super(context);

        // Setup the contents of this view.
        contentView = new DocumentInfoPresenterView(context);

        final LinearLayout.LayoutParams contentViewLayout = new LinearLayout.LayoutParams(
                                                ViewGroup.LayoutParams.MATCH_PARENT,
                                                ViewGroup.LayoutParams.MATCH_PARENT);
        addView(contentView, contentViewLayout);
    }

    @Override
    public int getTabButtonId() {
        return R.id.pspdf__menu_pdf_outline_view_document_info;
    }

    @Override
    public String getTitle() {
        return LocalizationUtils.getString(getContext(), R.string.pspdf__document_info);
    }

    @Override
    public void onPageEvent(final PageEvent pageEvent) {
        // Forward page events to the content view.
        contentView.onPageEvent(pageEvent);
    }

    /**
     * Builds a fresh adapter and presenter for each non-null holder and replays the stored
     * listeners onto them; a null holder drops both, and the content view then receives a null
     * presenter.
     */
    @Override
    public void setDocument(DocumentHolder documentHolder, PdfConfiguration configuration) {
        if (documentHolder != null) {
            // Setup new resources.
            documentInfoAdapter = new DocumentInfoAdapter(getContext(), documentHolder);
            documentInfoPresenter = new DocumentInfoPresenter(documentInfoAdapter);
            for (OnDocumentInfoViewModeChangeListener listener : modeChangeListeners) {
                documentInfoPresenter.addModeChangeListener(listener);
            }
            for (OnDocumentInfoViewSaveListener listener : saveListeners) {
                documentInfoAdapter.addSaveListener(listener);
            }
        } else {
            documentInfoAdapter = null;
            documentInfoPresenter = null;
        }

        contentView.setPresenter(documentInfoPresenter);
    }

    /**
     * Stored for future presenters and also added to the current one, so the listener takes effect
     * whether it is added before or after a document is set.
     */
    public void addModeChangeListener(OnDocumentInfoViewModeChangeListener listener) {
        modeChangeListeners.add(listener);
        if (documentInfoPresenter != null) {
            documentInfoPresenter.addModeChangeListener(listener);
        }
    }

    public void removeModeChangeListener(OnDocumentInfoViewModeChangeListener listener) {
        modeChangeListeners.remove(listener);
        if (documentInfoPresenter != null) {
            documentInfoPresenter.removeModeChangeListener(listener);
        }
    }

    public void addSaveListener(OnDocumentInfoViewSaveListener listener) {
        saveListeners.add(listener);
        if (documentInfoAdapter != null) {
            documentInfoAdapter.addSaveListener(listener);
        }
    }

    /**
     * Removed from the stored set as well as from the current adapter, if any, so adapters built
     * for later documents do not receive it either.
     */
    public void removeSaveListener(OnDocumentInfoViewSaveListener listener) {
        saveListeners.remove(listener);
        if (documentInfoAdapter != null) {
            documentInfoAdapter.removeSaveListener(listener);
        }
    }
}
