/*
 * Builds the dialog from the arguments stored by newInstance and makes its download button run
 * download(). download() settles the choice in a fixed order: without a publication it hands the
 * content package to the listener, a downloaded publication opens, and otherwise
 * TWDownloadInitializerHelper prepares a download that TWDownloadHelper then runs while the bar
 * shows progress. Every run ends in openPublication or downloadFailed, and both clear
 * mDownloading. The listener must be set with setNewEditionListener; without it the dialog still
 * closes but nothing opens.
 */
package com.ixtazo.twpublishing.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.ixtazo.twpublishing.R;
import com.ixtazo.twpublishing.TWApplication;
import com.ixtazo.twpublishing.api.TWApiException;
import com.ixtazo.twpublishing.api.TWAppManager;
import com.ixtazo.twpublishing.api.TWDownloadHelper;
import com.ixtazo.twpublishing.api.TWDownloadInitializerHelper;
import com.ixtazo.twpublishing.dao.ContentPackage;
import com.ixtazo.twpublishing.dao.ContentPackagePublication;
import com.ixtazo.twpublishing.helper.ContentPackageHelper;
import com.ixtazo.twpublishing.helper.PublicationHelper;
import com.ixtazo.twpublishing.utils.TWToastUtil;

/**
 * Offers an edition, or one of its publications, for download: its name, a description and a
 * download button, plus a "later" button when asked. A downloaded publication opens through the
 * listener; without a publication the listener is asked to open the content package.
 */
public class TWDownloadEditionDialogFragment extends DialogFragment {

    /**
     * All settings live in the arguments bundle, which the framework keeps across recreation,
     * unlike the fields below.
     */
    private static final String ARG_CONTENTPACKAGE_ID = "contentPackageId";
    private static final String ARG_PUBLICATION_ID = "publicationId";
    private static final String ARG_DESCRIPTION = "description";
    private static final String ARG_MODAL = "modal";
    private static final String ARG_OPEN_NEXTGEN = "openNextGen";
    private static final String ARG_SHOW_POSTPONE = "showPostpone";
    private static final String ARG_OPEN_CONTENTPACKAGE = "openContentPackage";

    /**
     * Null until setNewEditionListener is called; every step that reports a choice skips the
     * report when it is null.
     */
    private NewEditionListener mListener;
    private ProgressBar mProgressBar;
    /**
     * True from the start of initialization until downloadFailed or openPublication, so extra taps
     * during a running download are ignored.
     */
    private boolean mDownloading;

    /**
     * Told what the user chose.
     */
    public interface NewEditionListener {
        void onInAppPurchaseSuccess(ContentPackage contentPackage);

        void onOpenContentPackage(int contentPackageId);

        void openNextGenReader();

        void openReplicaReaderWithPublicationId(int publicationId);
    }

    /**
     * @param isModal            the dialog can't be dismissed by tapping beside it or going back
     * @param openNextGen        the downloaded publication opens in the nextgen reader
     * @param showPostponeButton a "later" button closes the dialog
     * @param openContentPackage the content package opens once downloaded, not the publication
     */
    public static TWDownloadEditionDialogFragment newInstance(int contentPackageId, int publicationId, String description,
                                                              boolean isModal, boolean openNextGen, boolean showPostponeButton,
                                                              boolean openContentPackage) {
        TWDownloadEditionDialogFragment fragment = new TWDownloadEditionDialogFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_CONTENTPACKAGE_ID, contentPackageId);
        args.putInt(ARG_PUBLICATION_ID, publicationId);
        args.putString(ARG_DESCRIPTION, description);
        args.putBoolean(ARG_MODAL, isModal);
        args.putBoolean(ARG_OPEN_NEXTGEN, openNextGen);
        args.putBoolean(ARG_SHOW_POSTPONE, showPostponeButton);
        args.putBoolean(ARG_OPEN_CONTENTPACKAGE, openContentPackage);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Call after newInstance and before the user can tap; a fragment recreated by the framework
     * starts with this field null again.
     */
    public void setNewEditionListener(NewEditionListener listener) {
        mListener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = getArguments();
        // A modal dialog ignores back and taps beside it, so only its buttons can close it.
        setCancelable(!args.getBoolean(ARG_MODAL));

        View view = getActivity().getLayoutInflater().inflate(R.layout.download_edition_dialog_layout, null);
        TextView title = (TextView) view.findViewById(R.id.txtDownloadEditionTitle);
        ContentPackage contentPackage = getContentPackage();
        // The title is hidden when no content package is found for the ids, or when the app
        // configuration asks to hide the package name.
        if (contentPackage == null || TWAppManager.hideCPNameInDownloadEditionScreen(getActivity())) {
            title.setVisibility(View.GONE);
        } else {
            title.setText(contentPackage.getContentPackageName());
        }
        ((TextView) view.findViewById(R.id.txtDownloadEditionDescription)).setText(args.getString(ARG_DESCRIPTION));
        mProgressBar = (ProgressBar) view.findViewById(R.id.downloadEditionProgress);

        // The positive button gets a null listener here and its real one in onStart. The "later"
        // button keeps its null listener, so the dialog's default click handling closes the dialog
        // and nothing is reported.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                .setView(view)
                .setPositiveButton(R.string.download, null);
        if (args.getBoolean(ARG_SHOW_POSTPONE)) {
            builder.setNegativeButton(R.string.download_edition_later, null);
        }
        return builder.create();
    }

    /**
     * getButton only returns the button once the dialog is shown, which has happened by onStart,
     * so the listener is attached here rather than in onCreateDialog.
     */
    @Override
    public void onStart() {
        super.onStart();
        // set here so that a tap starts the download without closing the dialog
        ((AlertDialog) getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                download();
            }
        });
    }

    /**
     * Falls back to the publication's package when no package id was given: with contentPackageId
     * 0 and a publication whose content package id is 7, package 7 is looked up.
     */
    private ContentPackage getContentPackage() {
        int contentPackageId = getArguments().getInt(ARG_CONTENTPACKAGE_ID);
        ContentPackagePublication publication = getPublication();
        if (contentPackageId == 0 && publication != null) {
            contentPackageId = (int) publication.getContentPackageID();
        }
        return ContentPackageHelper.contentPackageForContentPackageId(contentPackageId, getActivity());
    }

    /**
     * Looked up again on every call, so the downloaded flag read in download() is the stored value
     * at that moment.
     */
    private ContentPackagePublication getPublication() {
        return PublicationHelper.publicationForPublicationId(getArguments().getInt(ARG_PUBLICATION_ID), getActivity());
    }

    /**
     * Each tap walks these checks in order; only the last path starts work, and that path runs
     * asynchronously.
     */
    private void download() {
        final ContentPackagePublication publication = getPublication();
        // This path passes the content package id argument as given, without the fallback to the
        // publication's package that getContentPackage uses.
        if (publication == null) {
            dismissAllowingStateLoss();
            if (mListener != null) {
                mListener.onOpenContentPackage(getArguments().getInt(ARG_CONTENTPACKAGE_ID));
            }
            return;
        }
        // getDownloaded is a Boolean; Boolean.TRUE.equals treats null like false, so an unknown
        // state leads to a download.
        if (Boolean.TRUE.equals(publication.getDownloaded())) {
            openPublication(publication);
            return;
        }
        // A download started from this dialog is still running.
        if (mDownloading) {
            return;
        }
        // Only one download may run in the application, so one started elsewhere blocks this one
        // with a toast.
        if (((TWApplication) getActivity().getApplicationContext()).isDownloading()) {
            TWToastUtil.showTWToast(getActivity(), R.string.downloading_only1);
            return;
        }
        // Set before the asynchronous initializer starts, so taps during initialization are
        // ignored too.
        mDownloading = true;
        // The initializer works on the publication's content package; an API error in it ends in
        // downloadFailed(null), which shows the generic failure text.
        TWDownloadInitializerHelper initializerHelper = new TWDownloadInitializerHelper(getActivity(), (int) publication.getContentPackageID());
        initializerHelper.setOnDownloadInitializerListener(new TWDownloadInitializerHelper.onDownloadInitializerHelperListener() {
            @Override
            public void onInitizalierDidSucceed() {
                startDownload(publication);
            }

            @Override
            public void onApiException(TWApiException apiException) {
                downloadFailed(null);
            }
        });
        initializerHelper.prepareDownload();
    }

    private void startDownload(final ContentPackagePublication publication) {
        // The bar stays visible until the download fails or the dialog is dismissed.
        mProgressBar.setVisibility(View.VISIBLE);
        // The helper listener receives this fragment and its callbacks reach the fragment through
        // getParent. Each callback runs only after TWDownloadHelper has received this listener in
        // startDownloadPublication.
        TWDownloadHelper.getInstance(getActivity().getApplicationContext()).startDownloadPublication(publication,
                new TWDownloadHelper.onDownloadHelperListener<TWDownloadEditionDialogFragment>(this) {
                    // The bar's maximum becomes the reported total and its progress the value
                    // truncated to int: value 37.8 with total 120 shows 37 of 120.
                    @Override
                    public void onDownloadProgress(float value, int total, String message) {
                        ((TWDownloadEditionDialogFragment) getParent()).mProgressBar.setMax(total);
                        ((TWDownloadEditionDialogFragment) getParent()).mProgressBar.setProgress((int) value);
                    }

                    // Marking the publication downloaded and storing it makes a later download()
                    // on the same publication open it straight away.
                    @Override
                    public void onDownloadCompleted() {
                        publication.setDownloaded(true);
                        publication.update();
                        ((TWDownloadEditionDialogFragment) getParent()).openPublication(publication);
                    }

                    // Only full completion matters to this dialog, so the partial completions are
                    // ignored.
                    @Override
                    public void onPdfDownloadComplete() {
                    }

                    @Override
                    public void onToDownloadComplete() {
                    }

                    @Override
                    public void onDownloadFailed(TWApiException apiException) {
                        ((TWDownloadEditionDialogFragment) getParent()).downloadFailed(apiException);
                    }
                });
    }

    /**
     * Clearing mDownloading lets the user tap again to retry. The exception's message is shown
     * when it has one, otherwise the generic text.
     */
    private void downloadFailed(TWApiException apiException) {
        mDownloading = false;
        mProgressBar.setVisibility(View.GONE);
        // The callback can arrive after the fragment left its activity, and then no toast can be
        // shown.
        if (getActivity() != null) {
            TWToastUtil.showTWToast(getActivity(), apiException != null && apiException.getMessage() != null
                    ? apiException.getMessage() : getString(R.string.download_failed));
        }
    }

    /**
     * Clears the busy flag and closes the dialog before asking the listener to open anything.
     */
    private void openPublication(ContentPackagePublication publication) {
        mDownloading = false;
        dismissAllowingStateLoss();
        if (mListener == null) {
            return;
        }
        // Only one target is opened: the content package first, then the nextgen reader, and
        // otherwise the replica reader with the publication id.
        if (getArguments().getBoolean(ARG_OPEN_CONTENTPACKAGE)) {
            mListener.onOpenContentPackage((int) publication.getContentPackageID());
        } else if (getArguments().getBoolean(ARG_OPEN_NEXTGEN)) {
            mListener.openNextGenReader();
        } else {
            mListener.openReplicaReaderWithPublicationId((int) publication.getPublicationID());
        }
    }
}
