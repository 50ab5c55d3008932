/*
 * Shows the content packages for one download token in a grid, opens a package on tap, and lets
 * the user check several packages in a contextual action mode and delete their downloaded data.
 * The token is read from the fragment arguments in onCreateView, and update() later loads the
 * packages through ContentPackageHelper into a new CustomArchiveGridAdapter. ModeCheckedListener
 * fills the shared contentPackagesToDelete list as cells are checked. Its delete item starts
 * DeleteNewspapersTask, which removes files and database rows in the background and then reports
 * all deleted IDs to the host activity in one onArchiveListener call. The host activity must
 * implement onArchiveListener, or attaching throws.
 */
package com.ixtazo.twpublishing.ui.to;

import android.app.Activity;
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

import androidx.fragment.app.Fragment;

import com.ixtazo.twpublishing.R;
import com.ixtazo.twpublishing.TWApplication;
import com.ixtazo.twpublishing.adapter.CustomArchiveGridAdapter;
import com.ixtazo.twpublishing.api.TWApiException;
import com.ixtazo.twpublishing.dao.Content;
import com.ixtazo.twpublishing.dao.ContentDao;
import com.ixtazo.twpublishing.dao.ContentItemDao;
import com.ixtazo.twpublishing.dao.ContentItemMappingDao;
import com.ixtazo.twpublishing.dao.ContentPackage;
import com.ixtazo.twpublishing.dao.ContentPackagePublication;
import com.ixtazo.twpublishing.dao.ContentPackagePublicationDao;
import com.ixtazo.twpublishing.dao.PublicationPageContentDao;
import com.ixtazo.twpublishing.dao.PublicationPageDao;
import com.ixtazo.twpublishing.helper.ContentPackageHelper;
import com.ixtazo.twpublishing.helper.PublicationHelper;
import com.ixtazo.twpublishing.helper.TWDownloadFileManager;
import com.ixtazo.twpublishing.utils.AnalyticsUtils;
import com.ixtazo.twpublishing.utils.TWToastUtil;
import com.ixtazo.twpublishing.utils.TWUtils;
import com.ixtazo.twpublishing.view.CheckableCellLayout;

import java.util.ArrayList;
import java.util.List;

public class TWPhoneArchiveGrid2Fragment extends Fragment {

    protected static final String TAG = "TWPhoneArchiveGrid2Fragment";

    private String mDownloadToken;
    private ProgressDialog mDeleteDialog;

    /**
     * Packages checked in the current action mode. ModeCheckedListener adds and removes entries,
     * DeleteNewspapersTask reads the list while it runs, and onPostExecute replaces it with an
     * empty one.
     */
    ArrayList<ContentPackage> contentPackagesToDelete;
    private GridView gridview;
    /**
     * When non-null, a tap toggles the cell's check mark instead of opening the package.
     */
    private ActionMode mActionMode;

    /**
     * Host activity, set in onAttach. It receives the open and delete callbacks.
     */
    private onArchiveListener mListener;

    /**
     * Sends an Archive/Click analytics event with the given label and value 0. The fragment must
     * be attached, because this goes through getActivity().
     */
    public void fireTrackerEvent(String str) {
        AnalyticsUtils.getInstance(getActivity().getApplicationContext()).trackEvent("Archive", "Click", str, 0);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // Fails fast: a host that does not implement the interface gets a ClassCastException
            // naming the activity.
            mListener = (onArchiveListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement onArchiveListener");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View inflatedView = inflater.inflate(R.layout.layout_archive_grid_2, null);

        gridview = (GridView) inflatedView.findViewById(R.id.gridview);

        // Without arguments, mDownloadToken stays null and update() queries with a null token.
        if (getArguments() != null) {
            mDownloadToken = getArguments().getString("DOWNLOAD_TOKEN");
        }

        gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                if (mActionMode != null) {
                    CheckableCellLayout checkArchive = ((CheckableCellLayout) v);
                    checkArchive.toggle();
                    checkArchive.invalidate();
                } else {
                    // The position indexes the adapter installed by update(). The long package ID
                    // is narrowed to int for the callback.
                    ContentPackage contentPackage = (ContentPackage) ((CustomArchiveGridAdapter) gridview.getAdapter()).getItem(position);
                    mListener.onContentPackageSelected((int) contentPackage.getContentPackageID());
                }
            }
        });


        // In multiple-modal mode, a long press starts an action mode run by ModeCheckedListener,
        // and every check change is sent to that listener.
        gridview.setChoiceMode(GridView.CHOICE_MODE_MULTIPLE_MODAL);
        gridview.setMultiChoiceModeListener(new ModeCheckedListener());
        // Empty until the first cell is checked.
        contentPackagesToDelete = new ArrayList();

        return inflatedView;

    }

    @Override
    public void onActivityCreated(Bundle arg0) {
        super.onActivityCreated(arg0);
        // Runs after the host activity exists, because update() needs getActivity() for
        // the database query and the adapter.
        update();
    }

    /**
     * Update GridView from Database
     */
    public void update() {

        try {

            Log.e(TAG, "update archive for downloadtoken " + mDownloadToken);

            // Each call runs a fresh query and installs a new adapter, so update() can be called
            // again to reload the grid after the data changes.
            List<ContentPackage> channelContentPackages = ContentPackageHelper.getAllContentPackagesForDownloadToken(getActivity(), mDownloadToken);

            CustomArchiveGridAdapter adapter = new CustomArchiveGridAdapter(getActivity(), channelContentPackages);

            gridview.setAdapter(adapter);
            ((CustomArchiveGridAdapter) gridview.getAdapter()).notifyDataSetChanged();
        } catch (IllegalArgumentException e) {
            // An IllegalArgumentException from the query or the adapter is only printed. If it is
            // thrown before setAdapter, the grid keeps its previous adapter.
            e.printStackTrace();
        }
    }

    /**
     * Logs the Content Package to download or open
     */
    public void downloadOrOpenContentPackage(ContentPackage contentPackage, int position) {
        // Only logs the package ID. Nothing is downloaded or opened here.
        Log.e(TAG, "download " + contentPackage.getContentPackageID());
    }

    /**
     * Delete selected ContentPackages
     */
    private void deleteSelectedItems() {
        // The null argument is ignored, because doInBackground does not read its params.
        new DeleteNewspapersTask().execute((Void) null);
    }

    /**
     * For each listed package, deletes its publications' files and rows and clears its downloaded
     * flag, then dismisses the dialog, notifies the host and refreshes the grid. The list is read
     * from the field when doInBackground runs.
     */
    private class DeleteNewspapersTask extends AsyncTask<Object, Void, Boolean> {

        TWApiException mException;
        /**
         * Captured when the task is created on the main thread, so doInBackground uses this
         * reference instead of calling getActivity() on the worker thread.
         */
        private final Activity mActivity = getActivity();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // An indeterminate dialog with an empty title. It stays up until onPostExecute
            // dismisses it.
            mDeleteDialog = ProgressDialog.show(getActivity(), "", getResources().getString(R.string.deleting_newspaper), true);
            mDeleteDialog.show();
        }

        @Override
        protected Boolean doInBackground(Object... params) {

            try {
                for (ContentPackage cp : contentPackagesToDelete) {

                    final int contentPackageId = (int) cp.getContentPackageID();
                    // A package without publications goes straight to deleting its HTML5 directory
                    // and clearing its downloaded flag.
                    if (cp.getPublications() != null) {
                        for (final ContentPackagePublication publication : cp.getPublications()) {
                            // delete all files
                            TWUtils.deleteRecursive(PublicationHelper.publicationFilePathForPublicationID((int) publication.getPublicationID(), mActivity));

                            final TWApplication application = (TWApplication) mActivity.getApplicationContext();
                            // All database changes for one publication run in a single
                            // transaction. A later publication's failure does not undo the earlier
                            // ones.
                            Runnable runnable = new Runnable() {

                                @Override
                                public void run() {
                                    /**
                                     * Remove PublicationPages, PublicationPageContent, Contents, ContentItems and ContentItemMappings
                                     */
                                    application.daoSession.getPublicationPageDao().queryBuilder().where(PublicationPageDao.Properties.PublicationID.eq(publication.getPublicationID())).buildDelete().executeDeleteWithoutDetachingEntities();
                                    application.daoSession.getPublicationPageContentDao().queryBuilder().where(PublicationPageContentDao.Properties.PublicationID.eq(publication.getPublicationID())).buildDelete().executeDeleteWithoutDetachingEntities();

                                    // Content rows are listed before they are deleted, because
                                    // ContentItems are matched by ContentID rather than
                                    // PublicationID. Deleting Content first would lose the IDs
                                    // needed for the ContentItem deletes.
                                    List<Content> contents = application.daoSession.getContentDao().queryBuilder().where(ContentDao.Properties.PublicationID.eq(publication.getPublicationID())).list();
                                    for (Content cont : contents) {
                                        application.daoSession.getContentItemDao().queryBuilder().where(ContentItemDao.Properties.ContentID.eq(cont.getContentID())).buildDelete().executeDeleteWithoutDetachingEntities();
                                    }
                                    application.daoSession.getContentDao().queryBuilder().where(ContentDao.Properties.PublicationID.eq(publication.getPublicationID())).buildDelete().executeDeleteWithoutDetachingEntities();
                                    application.daoSession.getContentItemMappingDao().queryBuilder().where(ContentItemMappingDao.Properties.PublicationID.eq(publication.getPublicationID())).buildDelete().executeDeleteWithoutDetachingEntities();

                                    ContentPackagePublicationDao contentPackagePublicationDao = application.daoSession.getContentPackagePublicationDao();

                                    // The publication record itself is kept. It is marked as not
                                    // downloaded and its reading position is reset to page 0.
                                    publication.setDownloaded(false);
                                    publication.setLastPage(0);
                                    contentPackagePublicationDao.update(publication);

                                    // The bulk deletes above leave cached entities attached.
                                    // Clearing the session drops those stale copies from its
                                    // identity scope.
                                    application.daoSession.clear();


                                }
                            };

                            application.daoSession.runInTx(runnable);


                        }
                    }

                    // delete all files
                    TWUtils.deleteRecursive(TWDownloadFileManager.getHtml5TODirectoryForContentPackageId(mActivity, contentPackageId));

                    // update Database
                    cp.setContentPackageDownloaded(false);
                    ((TWApplication) mActivity.getApplicationContext()).daoSession.getContentPackageDao().update(cp);
                }
            } catch (TWApiException e) {
                // A TWApiException stops the loop. Packages already handled stay deleted, later
                // ones are left untouched, and onPostExecute toasts the message.
                mException = e;
                return false;
            }

            return true;
        }

        @Override
        protected void onPostExecute(Boolean success) {

            super.onPostExecute(success);
            mDeleteDialog.dismiss();
            // Every ID in the list is reported, even after a failure, whether or not each package
            // was processed. For example, for packages 4 and 9 the host receives [4, 9] in one
            // call.
            ArrayList<Integer> contentpackageIDs = new ArrayList<Integer>();
            for (ContentPackage cp : contentPackagesToDelete) {
                contentpackageIDs.add((int) cp.getContentPackageID());
            }

            mListener.onContentPackageDeleted(contentpackageIDs);
            // Empties the selection before the grid redraws, so the next action mode starts clean.
            contentPackagesToDelete = new ArrayList<>();
            ((CustomArchiveGridAdapter) gridview.getAdapter()).notifyDataSetChanged();
            if (mException != null) {
                TWToastUtil.showTWToast(getActivity(), mException.getMessage());
            }
        }
    }

    /**
     * Runs the contextual delete mode. It builds the menu, keeps the checked-count subtitle
     * current, tracks which packages are checked and starts the deletion.
     */
    public class ModeCheckedListener implements AbsListView.MultiChoiceModeListener {


        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            // Each new action mode starts with an empty selection.
            contentPackagesToDelete = new ArrayList<>();
            MenuInflater inflater = mode.getMenuInflater();
            inflater.inflate(R.menu.context_archive_menu, menu);
            mode.setTitle(R.string.archive_delete_title);
            mode.setSubtitle(R.string.archive_delete_subtitle);
            return true;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            // Returning false means the menu is left as it was created.
            return false;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {

            if (item.getItemId() == R.id.menu_delete) {
                fireTrackerEvent("Remove");
                deleteSelectedItems();
                // Finishing the mode right after starting the task is fine, because the task does
                // not depend on the mode.
                mode.finish();
                return true;
            }
            return false;
        }

        @Override
        public void onItemCheckedStateChanged(ActionMode mode, int position, long id, boolean checked) {

            int checkedCount = gridview.getCheckedItemCount();
            // The subtitle resource is a format string filled with the grid's checked count. For
            // example, three checked cells put 3 into it.
            mode.setSubtitle(String.format(getResources().getString(R.string.archive_delete_subtitle), checkedCount));

            if (contentPackagesToDelete == null) {
                contentPackagesToDelete = new ArrayList();
            }

            ContentPackage contentPackage = (ContentPackage) ((CustomArchiveGridAdapter) gridview.getAdapter()).getItem(position);

            // The package currently downloading is neither added nor removed, although the grid
            // still counts it as checked. For example, if package 7 is downloading, checking it
            // raises the subtitle count but leaves the list unchanged.
            if (contentPackage.getContentPackageID() == ((TWApplication) getActivity().getApplicationContext()).getContentPackageIdDownloading() && ((TWApplication) getActivity().getApplicationContext()).isDownloading()) {
                return;
            }
            if (checked) {
                contentPackagesToDelete.add(contentPackage);
            } else {
                // Removes the first list entry equal to this package, if there is one.
                contentPackagesToDelete.remove(contentPackage);
            }
        }
    }

    /**
     * Callbacks the host activity must provide: open a package by ID, and learn which packages
     * were deleted.
     */
    public interface onArchiveListener {

        public void onContentPackageSelected(int contentPackageID);

        /**
         * Receives every ID from one delete run as a single list.
         */
        public void onContentPackageDeleted(ArrayList<Integer> tempIDStack);

    }
}
