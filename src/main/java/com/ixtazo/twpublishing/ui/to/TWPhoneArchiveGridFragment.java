/*
 * Lists the content packages for a download token in a grid, opens a tapped package, and deletes
 * the downloaded data of packages checked in a contextual action mode. onCreateView reads the
 * token from the arguments, and update() fills the grid from ContentPackageHelper through
 * CustomArchiveGridAdapter. ModeCheckedListener builds contentPackagesToDelete as cells are
 * checked and empties it when the mode ends. DeleteNewspapersTask takes that list when it is
 * created, removes files and rows off the main thread, then tells the host activity about each
 * deleted ID with one callback per package. The host activity must implement onArchiveListener.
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
import androidx.fragment.app.FragmentActivity;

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

public class TWPhoneArchiveGridFragment extends Fragment {

    protected static final String TAG = "TWPhoneArchiveGridFragment";

    private String mDownloadToken;
    private ProgressDialog mDeleteDialog;

    /**
     * Checked packages for the current action mode. ModeCheckedListener edits the list, and a new
     * DeleteNewspapersTask takes the current list object.
     */
    ArrayList<ContentPackage> contentPackagesToDelete;
    private GridView gridview;
    /**
     * When non-null, a tap toggles the cell's check mark instead of opening the package.
     */
    private ActionMode mActionMode;

    /**
     * Host activity, assigned in onAttach, which receives the open and delete callbacks.
     */
    private onArchiveListener mListener;

    /**
     * Tracks an Archive/Click analytics event with the given label and value 0. It needs an
     * attached activity.
     */
    public void fireTrackerEvent(String str) {
        AnalyticsUtils.getInstance(getActivity().getApplicationContext()).trackEvent("Archive", "Click", str, 0);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The host must implement onArchiveListener. Otherwise attaching fails with a
            // ClassCastException naming the activity.
            mListener = (onArchiveListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement onArchiveListener");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View inflatedView = inflater.inflate(R.layout.layout_archive_dialog, null);

        gridview = (GridView) inflatedView.findViewById(R.id.gridview);

        // With no arguments, mDownloadToken stays null and update() queries with a null token.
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
                    // The position indexes the adapter set by update(). The package ID is narrowed
                    // to int for the callback.
                    ContentPackage contentPackage = (ContentPackage) ((CustomArchiveGridAdapter) gridview.getAdapter()).getItem(position);
                    mListener.onContentPackageSelected((int) contentPackage.getContentPackageID());
                }
            }
        });


        // A long press enters an action mode handled by ModeCheckedListener, and check changes are
        // routed to it.
        gridview.setChoiceMode(GridView.CHOICE_MODE_MULTIPLE_MODAL);
        gridview.setMultiChoiceModeListener(new ModeCheckedListener());
        contentPackagesToDelete = new ArrayList();

        return inflatedView;

    }

    @Override
    public void onActivityCreated(Bundle arg0) {
        super.onActivityCreated(arg0);
        // Called after the host activity exists, because update() uses getActivity() for the query
        // and the adapter.
        update();
    }

    /**
     * Update GridView from Database
     */
    public void update() {

        try {

            Log.e(TAG, "update archive for downloadtoken " + mDownloadToken);

            // Every call re-queries and installs a new adapter, so the grid is rebuilt from the
            // database each time.
            List<ContentPackage> channelContentPackages = ContentPackageHelper.getAllContentPackagesForDownloadToken(getActivity(), mDownloadToken);

            CustomArchiveGridAdapter adapter = new CustomArchiveGridAdapter(getActivity(), channelContentPackages);

            gridview.setAdapter(adapter);
            ((CustomArchiveGridAdapter) gridview.getAdapter()).notifyDataSetChanged();
        } catch (IllegalArgumentException e) {
            // Only printed. If the exception is thrown before setAdapter, the previous adapter
            // stays in place.
            e.printStackTrace();
        }
    }

    /**
     * Logs the Content Package to download or open
     */
    public void downloadOrOpenContentPackage(ContentPackage contentPackage, int position) {
        // Only writes the package ID to the log.
        Log.e(TAG, "download " + contentPackage.getContentPackageID());
    }

    /**
     * Delete selected ContentPackages
     */
    private void deleteSelectedItems() {
        // The deletion runs on a background thread on the contentPackagesToDelete list as it
        // stands when the task is created.
        new DeleteNewspapersTask().execute((Void) null);
    }

    /**
     * Deletes files and database rows for each package in mPackages, then dismisses the dialog,
     * reports each ID to the host and refreshes the grid.
     */
    private class DeleteNewspapersTask extends AsyncTask<Object, Void, Boolean> {

        TWApiException mException;
        /**
         * Taken on the main thread at construction, so the background work never calls
         * getActivity().
         */
        private final FragmentActivity mActivity = getActivity();
        /**
         * Keeps the list object that is current when the task is created. Later replacement of the
         * field by onDestroyActionMode or onPostExecute does not change what this task deletes or
         * reports.
         */
        private final ArrayList<ContentPackage> mPackages = contentPackagesToDelete;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // An indeterminate progress dialog with no title, dismissed in onPostExecute.
            mDeleteDialog = ProgressDialog.show(getActivity(), "", getResources().getString(R.string.deleting_newspaper), true);
            mDeleteDialog.show();
        }

        @Override
        protected Boolean doInBackground(Object... params) {

            try {
                for (ContentPackage cp : mPackages) {

                    final int contentPackageId = (int) cp.getContentPackageID();
                    // Packages with no publications only have their HTML5 directory deleted and
                    // their flag cleared.
                    if (cp.getPublications() != null) {
                        for (final ContentPackagePublication publication : cp.getPublications()) {
                            // delete all files
                            TWUtils.deleteRecursive(PublicationHelper.publicationFilePathForPublicationID((int) publication.getPublicationID(), mActivity));

                            final TWApplication application = (TWApplication) mActivity.getApplicationContext();
                            // One transaction per publication. If a later publication fails,
                            // earlier publications stay deleted.
                            Runnable runnable = new Runnable() {

                                @Override
                                public void run() {
                                    /**
                                     * Remove PublicationPages, PublicationPageContent, Contents, ContentItems and ContentItemMappings
                                     */
                                    application.daoSession.getPublicationPageDao().queryBuilder().where(PublicationPageDao.Properties.PublicationID.eq(publication.getPublicationID())).buildDelete().executeDeleteWithoutDetachingEntities();
                                    application.daoSession.getPublicationPageContentDao().queryBuilder().where(PublicationPageContentDao.Properties.PublicationID.eq(publication.getPublicationID())).buildDelete().executeDeleteWithoutDetachingEntities();

                                    // Content IDs are collected before the Content rows are
                                    // deleted, because ContentItems are matched by ContentID and
                                    // could not be found once Content is gone.
                                    List<Content> contents = application.daoSession.getContentDao().queryBuilder().where(ContentDao.Properties.PublicationID.eq(publication.getPublicationID())).list();
                                    for (Content cont : contents) {
                                        application.daoSession.getContentItemDao().queryBuilder().where(ContentItemDao.Properties.ContentID.eq(cont.getContentID())).buildDelete().executeDeleteWithoutDetachingEntities();
                                    }
                                    application.daoSession.getContentDao().queryBuilder().where(ContentDao.Properties.PublicationID.eq(publication.getPublicationID())).buildDelete().executeDeleteWithoutDetachingEntities();
                                    application.daoSession.getContentItemMappingDao().queryBuilder().where(ContentItemMappingDao.Properties.PublicationID.eq(publication.getPublicationID())).buildDelete().executeDeleteWithoutDetachingEntities();

                                    ContentPackagePublicationDao contentPackagePublicationDao = application.daoSession.getContentPackagePublicationDao();

                                    // The publication row remains but is marked as not downloaded,
                                    // with its last page reset to 0.
                                    publication.setDownloaded(false);
                                    publication.setLastPage(0);
                                    contentPackagePublicationDao.update(publication);

                                    // The bulk deletes do not detach cached entities, so the
                                    // session cache is cleared to drop stale ones.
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
                // The first TWApiException ends the loop. Packages before it stay deleted, later
                // ones are left as they were, and the message is shown as a toast afterwards.
                mException = e;
                return false;
            }

            return true;
        }

        @Override
        protected void onPostExecute(Boolean success) {

            super.onPostExecute(success);
            mDeleteDialog.dismiss();
            // One callback per package, including after a failure. For example, packages 4 and 9
            // produce onContentPackageDeleted(4) and then onContentPackageDeleted(9).
            for (ContentPackage cp : mPackages) {

                mListener.onContentPackageDeleted((int) cp.getContentPackageID());
            }
            contentPackagesToDelete = new ArrayList<>();
            ((CustomArchiveGridAdapter) gridview.getAdapter()).notifyDataSetChanged();
            if (mException != null) {
                TWToastUtil.showTWToast(getActivity(), mException.getMessage());
            }
        }
    }

    /**
     * Runs the contextual delete mode. It shows the delete menu, keeps the subtitle's checked
     * count current, tracks checked packages and starts deletion.
     */
    public class ModeCheckedListener implements AbsListView.MultiChoiceModeListener {


        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            MenuInflater inflater = mode.getMenuInflater();
            inflater.inflate(R.menu.context_archive_menu, menu);
            mode.setTitle(R.string.archive_delete_title);
            mode.setSubtitle(R.string.archive_delete_subtitle);
            return true;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            // Clears the selection when the mode ends, including right after a delete. A task
            // already created keeps its own list in mPackages.
            contentPackagesToDelete = new ArrayList<>();
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            // Returning false leaves the menu unchanged after creation.
            return false;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {

            if (item.getItemId() == R.id.menu_delete) {
                fireTrackerEvent("Remove");
                deleteSelectedItems();
                // Ends the mode after the task has taken the current list, so the reset in
                // onDestroyActionMode does not affect that task.
                mode.finish();
                return true;
            }
            return false;
        }

        @Override
        public void onItemCheckedStateChanged(ActionMode mode, int position, long id, boolean checked) {

            int checkedCount = gridview.getCheckedItemCount();
            // Fills the subtitle's format string with the grid's checked count. For example, two
            // checked cells give 2.
            mode.setSubtitle(String.format(getResources().getString(R.string.archive_delete_subtitle), checkedCount));

            if (contentPackagesToDelete == null) {
                contentPackagesToDelete = new ArrayList();
            }

            ContentPackage contentPackage = (ContentPackage) ((CustomArchiveGridAdapter) gridview.getAdapter()).getItem(position);

            // The package being downloaded right now is skipped, although the grid still counts it
            // as checked. For example, with package 7 downloading, checking it changes the
            // subtitle but not the list.
            if (contentPackage.getContentPackageID() == ((TWApplication) getActivity().getApplicationContext()).getContentPackageIdDownloading() && ((TWApplication) getActivity().getApplicationContext()).isDownloading()) {
                return;
            }
            if (checked) {
                contentPackagesToDelete.add(contentPackage);
            } else {
                // Removes the first matching entry, if one exists.
                contentPackagesToDelete.remove(contentPackage);
            }
        }
    }

    /**
     * Callbacks the host activity must implement: open a package, and be told of each deleted
     * package.
     */
    public interface onArchiveListener {

        public void onContentPackageSelected(int contentPackageID);

        /**
         * Called once for each deleted package ID.
         */
        public void onContentPackageDeleted(int tempID);

    }
}
