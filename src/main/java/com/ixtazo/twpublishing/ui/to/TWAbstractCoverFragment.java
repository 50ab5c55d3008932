/*
 * Base class for cover screens of a content package. It reads a package id, a publication id and a
 * download-button flag from its arguments into fields, then lets the subclass redraw through
 * updateCover. The host activity must be a TWCoverListener, and the download button's clicks are
 * routed to it. updateButton sets mDownloadState and mDownloadedType, which the click listener
 * reads, so the button's label and its action agree only once updateButton has run.
 */
package com.ixtazo.twpublishing.ui.to;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import androidx.fragment.app.Fragment;

import com.ixtazo.twpublishing.R;
import com.ixtazo.twpublishing.analytics.FirebaseManager;
import com.ixtazo.twpublishing.api.TWDownloadHelper;
import com.ixtazo.twpublishing.dao.ContentPackage;
import com.ixtazo.twpublishing.dao.ContentPackagePublication;
import com.ixtazo.twpublishing.helper.ContentPackageHelper;
import com.ixtazo.twpublishing.utils.TWPreferencesHelper;
import com.ixtazo.twpublishing.utils.TWToastUtil;

public abstract class TWAbstractCoverFragment extends Fragment {

    /**
     * Id of the package whose cover is shown. It is read from the COVER_CONTENTPACKAGE_ID
     * argument, is 0 when that key is absent, and is the id that updateButton and the click
     * handler pass to ContentPackageHelper.
     */
    protected int mContentPackageId;

    /**
     * Publication id taken from the arguments, 0 when the key is missing.
     */
    protected int mPublicationId;

    protected boolean mShowDownloadButton;

    /**
     * The host activity, set in onAttach. Every reader-opening and download request from the click
     * handler goes through it.
     */
    protected TWCoverListener mListener;

    //----------------------------------------------------------------------------------------------
    // Lifecycle
    //----------------------------------------------------------------------------------------------

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // Casting here makes a host of the wrong type fail at attach time with a named
            // message, instead of at the first click.
            mListener = (TWCoverListener) activity;
        } catch (ClassCastException classCastException) {
            throw new ClassCastException(activity.toString() + " must implement onCoverListener");
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Load every component according to the arguments
        updateWithArguments(getArguments());
    }

    //----------------------------------------------------------------------------------------------
    // Internal behavior
    //----------------------------------------------------------------------------------------------

    public void updateWithArguments(Bundle args) {
        // Store every argument
        if (args != null) {
            // With a null Bundle the fields keep their earlier values, but the cover is still
            // redrawn below. Missing keys read as 0 or false.
            mContentPackageId = args.getInt(COVER_CONTENTPACKAGE_ID);
            mPublicationId = args.getInt(COVER_PUBLICATION_ID);
            mShowDownloadButton = args.getBoolean(COVER_SHOW_DOWNLOADBUTTON);
        }

        // The fields are stored before this call, so the subclass redraw sees the new ids.
        updateCover();
    }
    /**
     * Same as the one-argument form, but passes isFromNewsStand on to the matching updateCover
     * overload.
     */
    public void updateWithArguments(Bundle args, boolean isFromNewsStand) {
        // Store every argument
        if (args != null) {
            mContentPackageId = args.getInt(COVER_CONTENTPACKAGE_ID);
            mPublicationId = args.getInt(COVER_PUBLICATION_ID);
            mShowDownloadButton = args.getBoolean(COVER_SHOW_DOWNLOADBUTTON);
        }

        updateCover(isFromNewsStand);
    }

    /**
     * Subclasses draw the cover from the stored fields.
     */
    abstract protected void updateCover();
    abstract protected void updateCover(boolean isFromNewsStand);

    // UI Methods that can be overriden

    public abstract void showReadButton(boolean show);
    /**
     * Display hooks that each concrete subclass must supply.
     */
    public abstract void setDownloadButtonState(String downloadState);
    public abstract void updateDownloadProgress(int downloaded, String downloadedPercentage);
    public abstract void showDownloadProgress(boolean s);
    public abstract void hideCoverButtons();

    /**
     * The default reports no initial state to return to, and moveToTheInitialState does nothing.
     * Subclasses may override both.
     */
    public boolean canMoveToTheInitialState() {
        return false;
    }

    public void moveToTheInitialState() {}

    //----------------------------------------------------------------------------------------------
    // Interactions
    //----------------------------------------------------------------------------------------------

    /**
     * Available download/update modes
     */
    protected enum DownloadState {
        /**
         * DOWNLOADED means updateButton found at least one version of the package on disk.
         */
        DOWNLOADED,
        NOT_DOWNLOADED
    }

    /**
     * Only updateButton sets this, so it stays null until then. The click handler treats null like
     * NOT_DOWNLOADED.
     */
    protected DownloadState mDownloadState;
    /**
     * The downloaded version the click should open. It is left unchanged when nothing is
     * downloaded.
     */
    protected TWDownloadHelper.DownloadMode mDownloadedType;
    /**
     * The button that updateButton relabels. While it is null, updateButton returns at once.
     */
    protected Button mCoverDownloadButton;

    protected final View.OnClickListener downloadClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // If the preferred mode matches the version on disk, that reader opens; otherwise the
            // other reader opens. Example: preferred PDF with only the tablet version on disk
            // calls openOrDownloadNextGenReaderFromCover.
            if(mDownloadState == DownloadState.DOWNLOADED) {
                TWDownloadHelper.DownloadMode mode = TWPreferencesHelper.getPreferedReaderVersion(getActivity());
                switch (mode) {
                    case DownloadModePDF:
                        if (mDownloadedType == TWDownloadHelper.DownloadMode.DownloadModePDF) {
                            mListener.openReplicaReader();
                        } else {
                            mListener.openOrDownloadNextGenReaderFromCover();
                        }
                        break;
                    case DownloadModeTabletOptimized:
                        if (mDownloadedType == TWDownloadHelper.DownloadMode.DownloadModeTabletOptimized) {
                            mListener.openOrDownloadNextGenReaderFromCover();
                        } else {
                            mListener.openReplicaReader();
                        }
                    default:
                        break;
                }
            } else {
                // Path for nothing marked downloaded. If either main publication of the package is
                // already on disk, the one matching the preferred reader version is requested by
                // id.
                ContentPackage cp = ContentPackageHelper.contentPackageForContentPackageId(mContentPackageId, getActivity());
                boolean pdfPublicationAvailable = ContentPackageHelper.mainPdfPublicationDownloaded(cp, getActivity());
                if(ContentPackageHelper.mainTOPublicationDownloaded(cp, getActivity()) | pdfPublicationAvailable) {
                    TWDownloadHelper.DownloadMode prefereredReaderVersion = TWPreferencesHelper.getPreferedReaderVersion(getActivity());
                    // A null result means there is no main publication in the preferred version.
                    // The toast then names the missing one: the tablet version if the PDF is on
                    // disk, otherwise the paper version.
                    ContentPackagePublication publication = ContentPackageHelper.mainPublicationForContentPackage(mContentPackageId, prefereredReaderVersion, getActivity());
                    if(publication != null) {
                        if(mListener != null) {
                            mListener.downloadPublicationWithId(publication.getPublicationID());
                        }
                    } else {
                        if(pdfPublicationAvailable) {
                            TWToastUtil.showTWToast(getActivity(), R.string.tablet_version_not_available);
                        } else {
                            TWToastUtil.showTWToast(getActivity(), R.string.paper_version_not_available);
                        }
                    }
                } else {
                    if(mListener != null) {
                        // Neither main publication is on disk: the click is logged to analytics,
                        // then the full package download starts through the listener.
                        FirebaseManager.getInstance().logTelClickEvent("journal | Bas_page", "telechargement");
                        mListener.startDownload();
                    }
                }
            }
        }


    };

    /**
     * Recomputes the state and the label from disk on each call. It also loads the typeface from
     * assets each time and needs an attached activity.
     */
    protected void updateButton() {
        Log.d("TWAbstractCoverFragment", "updateButton!");
        if(mCoverDownloadButton == null) { return; }

        boolean hasTabletVersion = ContentPackageHelper.isPublicationDownloaded(mContentPackageId, TWDownloadHelper.DownloadMode.DownloadModeTabletOptimized, getActivity());
        boolean hasReplicaVersion = ContentPackageHelper.isPublicationDownloaded(mContentPackageId, TWDownloadHelper.DownloadMode.DownloadModePDF, getActivity());

        TWDownloadHelper.DownloadMode preferredVersion = TWPreferencesHelper.getPreferedReaderVersion(getActivity());
        // When both versions are on disk, mDownloadedType follows the preferred reader version,
        // so the click handler opens the preferred reader.
        if (hasReplicaVersion && !(hasTabletVersion && preferredVersion == TWDownloadHelper.DownloadMode.DownloadModeTabletOptimized)) {
            // Worked cases: replica only leads here (PDF). Both on disk with tablet preferred
            // fails this test and takes the tablet branch below. Both on disk with PDF preferred
            // stays here.
            mDownloadState = DownloadState.DOWNLOADED;
            mDownloadedType = TWDownloadHelper.DownloadMode.DownloadModePDF;
            mCoverDownloadButton.setText(R.string.read);
        } else if(hasTabletVersion) {
            mDownloadState = DownloadState.DOWNLOADED;
            mDownloadedType = TWDownloadHelper.DownloadMode.DownloadModeTabletOptimized;
            mCoverDownloadButton.setText(R.string.read);
        } else {
            // mDownloadedType is not cleared here; the click handler does not read it in this
            // state.
            mDownloadState = DownloadState.NOT_DOWNLOADED;
            mCoverDownloadButton.setText(R.string.kiosque_download);
        }

        // The font file name comes from a string resource and is resolved against the activity's
        // assets.
        Typeface mCustomFont = Typeface.createFromAsset(getActivity().getAssets(), getString(R.string.default_font)); //Load the font
        mCoverDownloadButton.setTypeface(mCustomFont);
    }

    //----------------------------------------------------------------------------------------------
    // Communication
    //----------------------------------------------------------------------------------------------

    public static final String COVER_CONTENTPACKAGE_ID = "coverContentPackageId";

    /**
     * Argument keys shared with the code that builds this fragment's Bundle. A key left out reads
     * as 0 or false in updateWithArguments.
     */
    public static final String COVER_PUBLICATION_ID = "coverPublicationId";

    public static final String COVER_SHOW_DOWNLOADBUTTON = "coverShowDownloadButton";

    private static final String TAG = "TWAbstractCoverFragment";


}
