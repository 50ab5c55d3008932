/*
 * Shows the archive of content packages for the default download token as a grid where a tap opens
 * a downloaded package, joins a running download, or starts a new one, asking for login first when
 * the package cannot yet be downloaded. A long press switches the grid into a modal multi-choice
 * mode whose selections are collected in contentPackagesToDelete and removed from disk and the
 * database by DeleteNewspapersTask. Download state lives in the application object (isDownloading
 * and the downloading package id) and is shared with TWDownloadHelper, whose single helperListener
 * forwards progress and completion to the adapter and may launch the reader. onResume rebuilds the
 * adapter first and then restores progress for any running download. When the home style is 2, the
 * latest package is left out of the grid.
 */
package com.ixtazo.twpublishing.ui;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.ixtazo.twpublishing.R;
import com.ixtazo.twpublishing.TWApplication;
import com.ixtazo.twpublishing.adapter.TWArchiveGridAdapter;
import com.ixtazo.twpublishing.api.TWApiException;
import com.ixtazo.twpublishing.api.TWAppManager;
import com.ixtazo.twpublishing.api.TWDownloadHelper;
import com.ixtazo.twpublishing.api.TWDownloadInitializerHelper;
import com.ixtazo.twpublishing.api.TWGuaranteedHttpRequest;
import com.ixtazo.twpublishing.dao.Content;
import com.ixtazo.twpublishing.dao.ContentDao;
import com.ixtazo.twpublishing.dao.ContentItemDao;
import com.ixtazo.twpublishing.dao.ContentPackage;
import com.ixtazo.twpublishing.dao.ContentPackagePublication;
import com.ixtazo.twpublishing.dao.ContentPackagePublicationDao;
import com.ixtazo.twpublishing.dao.PublicationPageContentDao;
import com.ixtazo.twpublishing.dao.PublicationPageDao;
import com.ixtazo.twpublishing.helper.ContentPackageHelper;
import com.ixtazo.twpublishing.helper.PublicationHelper;
import com.ixtazo.twpublishing.utils.AnalyticsUtils;
import com.ixtazo.twpublishing.utils.TWPreferencesHelper;
import com.ixtazo.twpublishing.utils.TWToastUtil;
import com.ixtazo.twpublishing.utils.TWUtils;
import com.ixtazo.twpublishing.view.CheckableCellLayout;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class TWArchiveFragment extends Fragment {

    private static final String TAG = "TWArchiveFragment";
    private ActionMode mActionMode;
    private GridView gridview;

    /**
     * Indeterminate dialog created in DeleteNewspapersTask.onPreExecute and dismissed in its
     * onPostExecute.
     */
    private ProgressDialog mDeleteDialog;

    /**
     * Reset to false on every tap in downloadOrOpenCP and set to true once openContentPackage
     * launches the reader, so later progress or completion callbacks for the same download do not
     * open the reader a second time.
     */
    private boolean mReaderOpened;

    /**
     * Id of the latest package, recorded by update() only when the home style is 2;
     * checkContentPackageIsDownloading compares against it to hide that package's progress. It
     * stays 0 until such an update runs.
     */
    private int contentPackageIdToday;

    /**
     * Selection built by ModeCheckedListener and captured by reference when a DeleteNewspapersTask
     * is constructed. It is replaced, never cleared, when the action mode ends and after a task
     * finishes, so a running task keeps its own list intact.
     */
    ArrayList<ContentPackage> contentPackagesToDelete;

    /**
     * Sends an analytics event with category "Archive", action "Click", the given label and value
     * 0; it dereferences getActivity(), so it must only be called while the fragment is attached.
     */
    public void fireTrackerEvent(String label) {
        AnalyticsUtils.getInstance(getActivity().getApplicationContext()).trackEvent("Archive", "Click", label, 0);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {

        ViewGroup rootView;
        // Inflated without a parent; the fragment manager attaches the returned view to the
        // container itself.
        rootView = (ViewGroup) inflater.inflate(
                R.layout.home_archive_layout, null);

        setHasOptionsMenu(true); // to add the archive options to the title bar

        gridview = (GridView) rootView.findViewById(R.id.gridview);

        // The same tap means two things: while an action mode is active it changes the selection,
        // otherwise it opens or downloads the tapped package.
        gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, final View v, int position, long id) {

                if (mActionMode != null) {
                    // In selection mode the cell is toggled and redrawn directly so its checked
                    // look follows the tap.
                    CheckableCellLayout cellLayout = (CheckableCellLayout) v;
                    cellLayout.toggle();
                    cellLayout.invalidate();

                } else {
                    // The package is looked up through the adapter that update() installed, so the
                    // position maps to the current filtered list.
                    ContentPackage item = ((TWArchiveGridAdapter) gridview.getAdapter()).getItem(position);
                    downloadOrOpenCP(item, position);

                }

            }
        });

        // Multiple-choice modal mode makes a long press start an action mode driven by
        // ModeCheckedListener, which builds the deletion list.
        gridview.setChoiceMode(GridView.CHOICE_MODE_MULTIPLE_MODAL);
        gridview.setMultiChoiceModeListener(new ModeCheckedListener());

        // Created here so the list exists before the first selection callback; ModeCheckedListener
        // still guards against null.
        contentPackagesToDelete = new ArrayList<>();

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The first adapter is built only once the activity exists, because every helper called in
        // update() needs getActivity().
        update();
    }

    /**
     * Rebuilds the grid from the database on every call, from onActivityCreated and again from
     * onResume. A fresh adapter drops any progress state, which is why onResume calls
     * checkContentPackageIsDownloading right after this.
     */
    public void update() {

        Log.e(TAG, "UPDATE");

        List<ContentPackage> contentPackageListForTokenID;
        try {
            contentPackageListForTokenID = ContentPackageHelper.getAllContentPackagesForDefaultDownloadToken(getActivity());
            // Home style 2 shows the latest package elsewhere, so it is taken out of the archive
            // list here and its id is kept for the download-progress check.
            if (TWAppManager.getHomeStyle(getActivity()) == 2) {
                ContentPackage todayContentPackage = ContentPackageHelper.latestContentPackage(getActivity());
                if (todayContentPackage != null) {
                    // The long id is narrowed to int to match the application's int downloading
                    // id.
                    contentPackageIdToday = (int) todayContentPackage.getContentPackageID();
                    contentPackageListForTokenID.remove(todayContentPackage);
                }
            }
            TWArchiveGridAdapter adapter = new TWArchiveGridAdapter(getActivity(), contentPackageListForTokenID);
            // Taps that arrive through the adapter's own listener are routed to the same
            // open-or-download logic as taps on the grid.
            adapter.setArchiveAdapterListener(new TWArchiveGridAdapter.onArchiveListener() {
                @Override
                public void downloadOrOpenContentPackage(ContentPackage cp, int position) {
                    downloadOrOpenCP(cp, position);

                }
            });
            gridview.setAdapter(adapter);
            (((TWArchiveGridAdapter) gridview.getAdapter())).notifyDataSetChanged();
        } catch (IllegalArgumentException e) {
            // If a helper throws IllegalArgumentException, the grid keeps whatever adapter it
            // already had, or none on the first call.
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Order matters: update() installs the adapter that checkContentPackageIsDownloading then
        // reads through gridview.getAdapter().
        update();
        checkContentPackageIsDownloading();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Inflate the menu; this adds items to the action bar if it is present.
        if (TWAppManager.getHomeStyle(getActivity()) == 2) {
            // don't show the options menu (deletion) if this is the today view.
            return;
        }
        inflater.inflate(R.menu.archive_menu, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {

        // The action-bar delete entry only shows a hint; real deletion goes through the long-press
        // action mode.
        if (menuItem.getItemId() == R.id.menu_delete) {
            TWToastUtil.showTWToast(getActivity(), R.string.delete_info);
            return true;
        } else if (menuItem.getItemId() == android.R.id.home) {
            // The home/up button closes the hosting activity.
            getActivity().finish();
            return true;
        }
        return super.onOptionsItemSelected(menuItem);
    }


    /**
     * Set the download progress bar to the correct state and call TWDowloadHelper to add the download listener
     */
    private void checkContentPackageIsDownloading() {

        Log.e(TAG, "checkContentPackageIsDownloading!!");

        // Download state is application-wide, so a download started elsewhere or before a pause is
        // picked up here.
        if (((TWApplication) getActivity().getApplicationContext()).isDownloading()) {
            int cpid = ((TWApplication) getActivity().getApplicationContext()).getContentPackageIdDownloading();
            // Home style 2 with the latest package downloading: nothing is shown here and no
            // listener is added.
            if (TWAppManager.getHomeStyle(getActivity()) == 2 &&
                    cpid == contentPackageIdToday) {
                // today's package is not part of the archive, don't show its progress here.
                return;
            }
            ((TWArchiveGridAdapter) gridview.getAdapter()).downloadContentPackageStart(cpid);
            // The shared listener is registered so progress reaches this grid, and the adapter is
            // then seeded with the helper's current progress so the bar does not restart at zero
            // before the next callback.
            TWDownloadHelper helper = TWDownloadHelper.getInstance(getActivity().getApplicationContext());
            helper.addOnDownloadHelperListener(helperListener);
            ((TWArchiveGridAdapter) gridview.getAdapter()).setCurrentProgress(helper.getCurrentDownloadProgress());
        } else {
            // With no download running, any progress left on the cell of the last downloading id
            // is cleared, for example when the download finished while this fragment was paused.
            int downloadingId = ((TWApplication) getActivity().getApplicationContext()).getContentPackageIdDownloading();
            // Guards against update() having failed before any adapter was installed.
            if (gridview != null && gridview.getAdapter() != null) {
                ((TWArchiveGridAdapter) gridview.getAdapter()).downloadFinishedForContentpackageId(downloadingId);
            }
        }
    }

    /**
     * One listener instance, built with this fragment, is both registered in
     * checkContentPackageIsDownloading and passed to startDownload; its callbacks reach the grid
     * through getParent(). Callbacks that touch the activity first check that the fragment is
     * still attached.
     */
    private final TWDownloadHelper.onDownloadHelperListener<TWArchiveFragment> helperListener = new TWDownloadHelper.onDownloadHelperListener<TWArchiveFragment>(this) {
        @Override
        public void onDownloadProgress(float percentage, int contentPackageId, String contentPackageName) {
            ((TWArchiveGridAdapter) getParent().gridview.getAdapter()).updateProgress((int) percentage, contentPackageId);

            if (getActivity() != null) {

                TWDownloadHelper.DownloadMode prefix = TWPreferencesHelper.getPreferedReaderVersion(getActivity());

                // In PDF mode, reaching 100 percent while the reader is still closed opens the
                // package as soon as its first pages are on disk; forceOpen lets
                // openContentPackage skip the viewable check for the PDF publication.
                if (percentage >= 100.0F && !mReaderOpened) {
                    if (prefix == TWDownloadHelper.DownloadMode.DownloadModePDF) {
                        // The package id comes from the application's download state, not from the
                        // callback's contentPackageId argument.
                        long downloadingId = ((TWApplication) getActivity().
                                getApplicationContext()).getContentPackageIdDownloading();
                        if (ContentPackageHelper.firstPagesAreDownloadedForContentPackageId(
                                downloadingId, getActivity())) {
                            // the first pages are available, this is enough
                            // to start viewing the ePaper.
                            TWToastUtil.showTWToast(getActivity(), R.string.progress_open_newspaper);
                            openContentPackage(ContentPackageHelper.contentPackageForContentPackageId(
                                    downloadingId, getActivity()), true);
                        }
                    }
                }
            }

        }

        @Override
        public void onDownloadFailed(TWApiException apiException) {
            if (apiException != null && getActivity() != null) {
                TWToastUtil.showTWToast(getActivity(), apiException.getMessage());

                // Clears the cell of the package the application records as downloading, so the
                // grid stops showing progress.
                int downloadingId = ((TWApplication) getActivity().getApplicationContext()).getContentPackageIdDownloading();
                ((TWArchiveGridAdapter) getParent().gridview.getAdapter()).downloadFinishedForContentpackageId(downloadingId);
            }
        }

        @Override
        public void onDownloadCompleted() {
            if (getActivity() != null) {
                int contentPackageId = ((TWApplication) getActivity().getApplicationContext()).getContentPackageIdDownloading();
                ((TWArchiveGridAdapter) getParent().gridview.getAdapter()).downloadFinishedForContentpackageId(contentPackageId);
            }
        }

        @Override
        public void onToDownloadComplete() {
            if (getActivity() != null) {
                int contentPackageId = ((TWApplication) getActivity().getApplicationContext()).getContentPackageIdDownloading();
                ((TWArchiveGridAdapter) getParent().gridview.getAdapter()).downloadFinishedForContentpackageId(contentPackageId);

                ContentPackage contentPackage = ContentPackageHelper.contentPackageForContentPackageId(contentPackageId, getActivity());

                openContentPackage(contentPackage, false);
            }
        }

        @Override
        public void onPdfDownloadComplete() {
            if (getActivity() != null) {
                int contentPackageId = ((TWApplication) getActivity().getApplicationContext()).getContentPackageIdDownloading();
                ((TWArchiveGridAdapter) getParent().gridview.getAdapter()).downloadFinishedForContentpackageId(contentPackageId);
                ContentPackage contentPackage = ContentPackageHelper.contentPackageForContentPackageId(contentPackageId, getActivity());

                openContentPackage(contentPackage, false);
            }
        }
    };

    private void deleteSelectedItems() {
        // Deletion is refused while any download runs, so files and rows of the package being
        // downloaded are not removed underneath it.
        if (((TWApplication) getActivity().getApplicationContext()).isDownloading()) {
            // can't remove archive items whilst downloading
            Toast.makeText(getActivity(), R.string.delete_while_downloading, Toast.LENGTH_LONG).show();
        } else {
            DeleteNewspapersTask newspapersTask = new DeleteNewspapersTask();
            // The single null argument is ignored; doInBackground works only from the list
            // captured at construction.
            newspapersTask.execute((Void) null);
        }
    }

    /**
     * Drives the long-press action mode: it shows the deletion menu and a selection-count
     * subtitle, keeps contentPackagesToDelete in step with checked cells, and starts deletion from
     * the menu.
     */
    public class ModeCheckedListener implements AbsListView.MultiChoiceModeListener {

        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            mode.getMenuInflater().inflate(R.menu.context_archive_menu, menu);
            mode.setTitle(R.string.archive_delete_title);
            mode.setSubtitle(R.string.archive_delete_subtitle);
            return true;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            // A new list is installed so the next selection starts empty; a task created just
            // before keeps its own reference.
            contentPackagesToDelete = new ArrayList<ContentPackage>();
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            // Returning false tells the framework the menu was not changed.
            return false;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem menuItem) {
            // Order matters: deleteSelectedItems builds the task, capturing the current list,
            // before mode.finish() triggers onDestroyActionMode and replaces the field.
            if (menuItem.getItemId() == R.id.menu_delete) {
                fireTrackerEvent("Remove");
                deleteSelectedItems();
                mode.finish();
                return true;
            }
            return false;

        }

        @Override
        public void onItemCheckedStateChanged(ActionMode mode, int position, long id, boolean checked) {
            // The subtitle string is used as a format pattern with the checked count, for example
            // a count of 3 for three marked cells.
            int selectCount = gridview.getCheckedItemCount();
            mode.setSubtitle(String.format(getResources().getString(R.string.archive_delete_subtitle), selectCount
            ));
            if (contentPackagesToDelete == null) {
                contentPackagesToDelete = new ArrayList<ContentPackage>();
            }
            ContentPackage cp = ((TWArchiveGridAdapter) gridview.getAdapter()).getItem(position);
            // The downloading package returns before being added or removed, so its cell can still
            // look checked and count in the subtitle while deletion skips it.
            if (cp.getContentPackageID() == ((TWApplication) getActivity().getApplicationContext()).getContentPackageIdDownloading() &&
                    ((TWApplication) getActivity().getApplicationContext()).isDownloading()) {
                // can't delete the downloading newspaper!
                return;
            }

            // Checking adds and unchecking removes the package, keeping the list equal to the
            // checked cells other than the downloading one.
            if (checked) {
                contentPackagesToDelete.add(cp);
            } else {
                contentPackagesToDelete.remove(cp);
            }
        }

    }


    /**
     * Runs through the contentPackagesToDelete list taken when the task is created; the field is
     * replaced with a new list when the action mode ends and in onPostExecute.
     */
    private class DeleteNewspapersTask extends AsyncTask<Object, Void, Boolean> {

        /**
         * Set when deleting throws TWApiException; onPostExecute shows its message.
         */
        TWApiException mException;

        // Taken when the task is created, so the background work does not depend on the fragment
        // staying attached or on later changes to the selection.
        private final FragmentActivity mActivity = getActivity();
        /**
         * Field initializers run on the UI thread when the task is constructed, so this reference
         * is the list as it was at the delete click.
         */
        private final List<ContentPackage> mPackagesToDelete = contentPackagesToDelete;

        @Override
        protected void onPreExecute() {
            // Runs on the UI thread, so the dialog can be shown before the background work starts.
            super.onPreExecute();

            //Show deleting dialog
            mDeleteDialog = ProgressDialog.show(getActivity(), "", getResources().getString(R.string.deleting_newspaper), true);
            mDeleteDialog.show();
        }

        @Override
        protected Boolean doInBackground(Object... spDetails) {


            try {
                for (ContentPackage contentPackage : mPackagesToDelete) {

                    // The unzip and HTML folder paths depend on the current night-edition setting,
                    // read again for each package.
                    boolean nightMode = TWAppManager.isNightEdition(mActivity);
                    File unzipFilePath = ContentPackageHelper.unzipFilePathForContentPackageID((int) contentPackage.getContentPackageID(), mActivity, nightMode);

                    File htmlFilePath = ContentPackageHelper.unzipHTMLFilePathForContentPackageID((int) contentPackage.getContentPackageID(), mActivity, nightMode);
                    File advertiseFilePath = ContentPackageHelper.advertiseFilePathForContentPackageID((int) contentPackage.getContentPackageID(), mActivity);

                    // A package with no publications skips straight to deleting its folders.
                    if (contentPackage.getPublications() != null) {
                        for (final ContentPackagePublication publication : contentPackage.getPublications()) {
                            File publicationFile = PublicationHelper.publicationFilePathForPublicationID((int) publication.getPublicationID(), mActivity);
                            TWUtils.deleteRecursive(publicationFile);

                            final TWApplication application = (TWApplication) mActivity.getApplicationContext();

                            // Database cleanup for one publication: pages, page contents, content
                            // items and contents are deleted, then the publication is marked not
                            // downloaded with its last page reset to 0.
                            Runnable deleteRunnable = new Runnable() {
                                @Override
                                public void run() {
                                    // Delete publication Pages
                                    PublicationPageDao publicationPageDao = application.daoSession.getPublicationPageDao();
                                    publicationPageDao.queryBuilder()
                                            .where(PublicationPageDao.Properties.PublicationID.eq(publication.getPublicationID()))
                                            .buildDelete().executeDeleteWithoutDetachingEntities();


                                    // Delete publication Page Contents
                                    PublicationPageContentDao publicationPageContentDao = application.daoSession.getPublicationPageContentDao();
                                    publicationPageContentDao.queryBuilder()
                                            .where(PublicationPageContentDao.Properties.PublicationID.eq(publication.getPublicationID()))
                                            .buildDelete().executeDeleteWithoutDetachingEntities();

                                    // Delete News Contents & Content Items
                                    ContentDao contentDao = application.daoSession.getContentDao();

                                    // Contents are listed before they are deleted because content
                                    // items are matched by content id; deleting the contents first
                                    // would lose those ids.
                                    List<Content> contentList = contentDao.queryBuilder()
                                            .where(ContentDao.Properties.PublicationID.eq(publication.getPublicationID()))
                                            .list();
                                    for (Content content : contentList) {
                                        application.daoSession.getContentItemDao().queryBuilder()
                                                .where(ContentItemDao.Properties.ContentID.eq(content.getContentID()))
                                                .buildDelete().executeDeleteWithoutDetachingEntities();
                                    }

                                    contentDao.queryBuilder()
                                            .where(ContentDao.Properties.PublicationID.eq(publication.getPublicationID()))
                                            .buildDelete().executeDeleteWithoutDetachingEntities();

                                    // Mark the publication as not downloaded
                                    ContentPackagePublicationDao contentPackagePublicationDao = application.daoSession.getContentPackagePublicationDao();
                                    // Resetting the last page means reading starts from the
                                    // beginning if the publication is downloaded again.
                                    publication.setDownloaded(false);
                                    publication.setLastPage(0);
                                    contentPackagePublicationDao.update(publication);
                                    // The bulk deletes above do not detach entities from the
                                    // session, so clearing it drops cached objects for rows that
                                    // no longer exist.
                                    application.daoSession.clear();
                                }
                            };

                            // runInTx commits all the statements of the runnable together, or
                            // rolls them back if one throws.
                            application.daoSession.runInTx(deleteRunnable);

                        }
                    }

                    // The package folders are removed only after the database work of every
                    // publication has run.
                    TWUtils.deleteRecursive(unzipFilePath);
                    TWUtils.deleteRecursive(htmlFilePath);
                    TWUtils.deleteRecursive(advertiseFilePath);

                    // Delete Content Package Publication
                    TWApplication appContext = (TWApplication) mActivity.getApplicationContext();
                    // Removes every publication row tied to this package, including those just
                    // marked not downloaded above.
                    appContext.daoSession.getContentPackagePublicationDao().queryBuilder()
                            .where(ContentPackagePublicationDao.Properties.ContentPackageID.eq(contentPackage.getContentPackageID()))
                            .buildDelete().executeDeleteWithoutDetachingEntities();

                    // Set Content Package to not downloaded
                    contentPackage.setContentPackageDownloaded(false);
                    // Persisting the cleared flag makes the next tap go down the download path of
                    // downloadOrOpenCP instead of opening.
                    appContext.daoSession.getContentPackageDao().update(contentPackage);
                }

            } catch (TWApiException e) {
                mException = e;

                return false;
            }


            return true;
        }


        @Override
        protected void onPostExecute(Boolean result) {
            // Runs on the UI thread, so the dialog, field and adapter can be touched here.
            super.onPostExecute(result);


            mDeleteDialog.dismiss();

            // A fresh list is installed so the next selection does not reuse the items just
            // deleted.
            contentPackagesToDelete = new ArrayList<ContentPackage>();
            ((TWArchiveGridAdapter) gridview.getAdapter()).notifyDataSetChanged();

            // Only a TWApiException caught in doInBackground produces a message here.
            if (mException != null) {
                TWToastUtil.showTWToast(getActivity(), mException.getMessage());
            }

        }

    }


    /**
     * Open the content package, or start its download
     *
     * @param position The position
     */
    public void downloadOrOpenCP(final ContentPackage cp, final int position) {
        // A new tap allows the reader to open again, even if an earlier open set this flag.
        mReaderOpened = false;

        long downloadingPackageId = ((TWApplication) getActivity().getApplicationContext()).getContentPackageIdDownloading();
        boolean downloading = ((TWApplication) getActivity().getApplicationContext()).isDownloading();
        TWDownloadHelper helper = TWDownloadHelper.getInstance(getActivity().getApplicationContext());
        boolean partiallyDownloaded = helper.partiallyDownloaded();

        // A partly downloaded running package can already be read, so the tap opens it instead of
        // warning about a second download.
        if (downloading && cp.getContentPackageID() == downloadingPackageId && partiallyDownloaded) {
            // this is the package that's being downloaded. open it.
            openContentPackage(cp, false);
        } else if (cp.getContentPackageDownloaded() != null && cp.getContentPackageDownloaded()) {
            // this package is downloaded, start the reader.
            openContentPackage(cp, false);
        } else {
            if (downloading) {
                // only allow one download at the same time.
                TWToastUtil.showTWToast(getActivity(), R.string.downloading_only1);
                return;
            }

            if (!TWUtils.haveNetworkConnection(getActivity())) {
                // download is only possible when the user has a network connection. Show alert.
                TWToastUtil.showTWToast(getActivity(), R.string.no_internet);
                return;
            }

            // Check if you can download or if you need to login first
            if (TWDownloadHelper.isAbleToDownloadContentPackage(cp, getActivity())) {
                // We are ready, start download
                prepareDownloadForContentpackage(cp);
            } else {
                // The login dialog receives the package id under "contentPackageId" and reports
                // back through the listener set below.
                FragmentManager fm = getActivity().getSupportFragmentManager();
                FragmentTransaction ft = fm.beginTransaction();

                final TWLoginDialogFragment overlayFragment = new TWLoginDialogFragment();
                Bundle bundle = new Bundle();
                bundle.putLong("contentPackageId", cp.getContentPackageID());
                overlayFragment.setArguments(bundle);

                overlayFragment.setOnLoginDialogListener(new TWLoginDialogFragment.OnLoginDialogListener() {
                    @Override
                    public void onLoginSuccess() {
                        if (overlayFragment != null) {
                            overlayFragment.dismiss();
                        }
                        prepareDownloadForContentpackage(cp);
                    }

                    @Override
                    public void onPayWallClosed() {
                    }

                    @Override
                    public void onInAppPurchaseSuccess() {
                        Log.e(TAG, "in app purchase succes!!");
                        if (overlayFragment != null) {
                            overlayFragment.dismiss();
                        }

                        ((TWApplication) getActivity().getApplicationContext()).setDownloading(true);
                        ((TWApplication) getActivity().getApplicationContext()).setContentPackageIdDownloading((int)
                                cp.getContentPackageID());
                        startDownloadForContentPackage(cp);

                    }

                    @Override
                    public void onApiException(TWApiException ex) {
                    }
                });

                // show(ft, tag) adds the dialog with the tag "login" and commits the transaction.
                overlayFragment.show(ft, "login");
                fireTrackerEvent("Login");
            }
        }
    }

    /**
     * Opens the reader on the main publication for the preferred reader mode, falling back to the
     * other mode; if neither can be viewed, the package is marked not downloaded. Example:
     * preferred PDF, PDF not viewable but tablet-optimized viewable gives the toast
     * paper_version_not_available, a report in tablet-optimized mode, and a reader opened with
     * that mode's ordinal.
     */
    private void openContentPackage(ContentPackage cp, boolean forceOpen) {

        int contentPackageId = (int) cp.getContentPackageID();

        // This package needs to be opened and read.
        TWDownloadHelper.DownloadMode mode = TWPreferencesHelper.getPreferedReaderVersion(getActivity());

        ContentPackagePublication contentPackagePublication =
                ContentPackageHelper.mainPublicationForContentPackage(contentPackageId, mode,
                        getActivity());

        TWDownloadHelper.DownloadMode reportedMode = mode;

        // && binds tighter than ||, so this reads (publication exists and PDF mode and forceOpen)
        // or (publication exists and viewable).
        if (contentPackagePublication != null && mode == TWDownloadHelper.DownloadMode.DownloadModePDF && forceOpen ||
                (contentPackagePublication != null && ContentPackageHelper.isPublicationViewable(contentPackagePublication, getActivity()))) {

            if (mode == TWDownloadHelper.DownloadMode.DownloadModePDF) {
                fireTrackerEvent("Open-PDF");
            } else {
                fireTrackerEvent("Open-TO");
            }

            // Each path reports the open and starts the reader at most once until the next tap
            // resets mReaderOpened.
            if (!mReaderOpened) {
                TWGuaranteedHttpRequest guaranteedHttpRequest = new TWGuaranteedHttpRequest(getActivity());
                // The open is reported with the mode actually used before the reader activity
                // starts.
                guaranteedHttpRequest.reportOpenNewspaper(reportedMode, contentPackageId, contentPackagePublication.getPublicationID());
                openReaderActivity(contentPackageId, mode.ordinal());
                mReaderOpened = true;
            }
        } else {
            // the publication/version that the user wants does not exist for this content package. Try to open the other version
            TWDownloadHelper.DownloadMode backupMode;
            // The fallback is always the other of the two modes named here.
            if (mode == TWDownloadHelper.DownloadMode.DownloadModePDF) {
                backupMode = TWDownloadHelper.DownloadMode.DownloadModeTabletOptimized;
            } else {
                backupMode = TWDownloadHelper.DownloadMode.DownloadModePDF;
            }

            contentPackagePublication = ContentPackageHelper.mainPublicationForContentPackage(contentPackageId, backupMode,
                    getActivity());
            if (contentPackagePublication != null && ContentPackageHelper.isPublicationViewable(contentPackagePublication,
                    getActivity())) {

                // The toast names the version the user wanted, while the tracking below names the
                // version opened.
                if (mode == TWDownloadHelper.DownloadMode.DownloadModePDF) {
                    TWToastUtil.showTWToast(getActivity(), R.string.paper_version_not_available);
                } else {
                    TWToastUtil.showTWToast(getActivity(), R.string.tablet_version_not_available);
                }

                if (backupMode == TWDownloadHelper.DownloadMode.DownloadModePDF) {
                    fireTrackerEvent("Open-PDF");
                } else {
                    fireTrackerEvent("Open-TO");
                }

                if (!mReaderOpened) {
                    TWGuaranteedHttpRequest guaranteedHttpRequest = new TWGuaranteedHttpRequest(getActivity());
                    guaranteedHttpRequest.reportOpenNewspaper(backupMode, contentPackageId, contentPackagePublication.getPublicationID());
                    openReaderActivity(contentPackageId, backupMode.ordinal());
                    mReaderOpened = true;
                }
            } else {
                // With no viewable publication in either mode, the downloaded flag is cleared and
                // saved so the next tap offers a download.
                Log.e("ArchiveFragment", "No PDF nor TabletOptimized publication available, marking as not downloaded!");
                cp.setContentPackageDownloaded(false);
                TWApplication appContext = (TWApplication) getActivity().getApplicationContext();
                appContext.daoSession.getContentPackageDao().update(cp);
                return;
            }
        }
    }

    /**
     * Prepare the download for the given content package.
     *
     * @param contentPackage The content package
     */
    private void prepareDownloadForContentpackage(final ContentPackage contentPackage) {
        if (!TWUtils.haveNetworkConnection(getActivity())) {
            // download is only possible when the user has a network connection. Show alert.
            TWToastUtil.showTWToast(getActivity(), R.string.no_internet);
            return;
        }

        if (((TWApplication) getActivity().getApplicationContext()).isDownloading()) {
            // can only allow one download at once.
            TWToastUtil.showTWToast(getActivity(), R.string.downloading_only1);
            return;
        }

        // The tracked label follows the preferred reader version: "Download-PDF" for PDF,
        // "Download-TO" otherwise.
        TWDownloadHelper.DownloadMode prefDownload = TWPreferencesHelper.getPreferedReaderVersion(getActivity());

        if (prefDownload == TWDownloadHelper.DownloadMode.DownloadModePDF) {
            fireTrackerEvent("Download-PDF");
        } else {
            fireTrackerEvent("Download-TO");
        }


        TWDownloadInitializerHelper initializerHelper = new TWDownloadInitializerHelper(getActivity(),
                (int) contentPackage.getContentPackageID());

        initializerHelper.setOnDownloadInitializerListener(new TWDownloadInitializerHelper.onDownloadInitializerHelperListener() {
            @Override
            public void onInitizalierDidSucceed() {
                startDownloadForContentPackage(contentPackage);
            }

            @Override
            public void onApiException(TWApiException ex) {

                // The callback may arrive after the fragment is detached, so nothing is touched
                // without an activity.
                if (getActivity() != null) {
                    // The cell cleared is the one for the id the application records as
                    // downloading, which may differ from this package if the initializer failed
                    // before setting it.
                    int downloadingId = ((TWApplication) getActivity().getApplicationContext()).getContentPackageIdDownloading();
                    ((TWArchiveGridAdapter) gridview.getAdapter()).downloadFinishedForContentpackageId(downloadingId);

                    if (ex != null) {
                        TWToastUtil.showTWToast(getActivity(), ex.getMessage());
                    } else {
                        TWToastUtil.showTWToast(getActivity(), R.string.download_failed);
                    }
                }

            }
        });

        ((TWArchiveGridAdapter) gridview.getAdapter()).downloadContentPackageStart((int) contentPackage.getContentPackageID());
        // Called after the listener is set and the cell marked as downloading, so the grid shows
        // progress at once and every initializer result reaches the callbacks.
        initializerHelper.prepareDownload();
    }

    /**
     * Actually start the download for the contentpackage
     *
     * @param contentPackage The content package to download
     */
    private void startDownloadForContentPackage(final ContentPackage contentPackage) {
        // The initializer or purchase callback can arrive after detachment, and the package can be
        // null, so both end the call early.
        if (contentPackage == null || getActivity() == null) {
            return;
        }

        ((TWArchiveGridAdapter) gridview.getAdapter()).downloadContentPackageStart((int) contentPackage.getContentPackageID());

        TWDownloadHelper helper = TWDownloadHelper.getInstance(getActivity().getApplicationContext());
        // The shared helperListener is handed to the download so progress and completion reach
        // this grid and can open the reader.
        helper.startDownload(contentPackage, helperListener, true);
    }

    /**
     * This method is called when a content package should be opened in the reader. The reader
     * activity should now be launched, provided with the contentPackageId.
     *
     * @param contentPackageId The content package that needs to be opened
     */
    protected void openReaderActivity(int contentPackageId, int preferedReaderVersion) {
        // The intent is built by TWHomeBaseActivity.readerIntent from the activity and the package
        // id.
        startActivity(TWHomeBaseActivity.readerIntent(getActivity(), contentPackageId));
    }


}
