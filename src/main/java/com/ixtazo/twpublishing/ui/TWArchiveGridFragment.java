/*
 * Shows a grid of content packages. Tapping a package opens it, and a long-press starts a
 * multi-select mode for deleting packages. Outside selection mode, a tap reports the package ID
 * and the additional-download flag to the parent fragment, which must implement
 * ArchiveActionInterface. In selection mode, ModeCheckedListener gathers the checked packages into
 * contentPackagesToDelete. The delete action runs DeleteNewspapersTask, which removes files and
 * database rows on a worker thread, then reports each deleted package to the parent and refreshes
 * the grid. That list is shared by the listener, the task's background work and the task's
 * completion step.
 */
package com.ixtazo.twpublishing.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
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
import com.ixtazo.twpublishing.helper.PublicationHelper;
import com.ixtazo.twpublishing.helper.TWDownloadFileManager;
import com.ixtazo.twpublishing.ui.to.ArchiveActionInterface;
import com.ixtazo.twpublishing.utils.AnalyticsUtils;
import com.ixtazo.twpublishing.utils.TWToastUtil;
import com.ixtazo.twpublishing.utils.TWUtils;
import com.ixtazo.twpublishing.view.CheckableCellLayout;

import java.util.ArrayList;
import java.util.List;

public class TWArchiveGridFragment extends Fragment {

    /**
     * Set only by the three-argument constructor; when it is null, onActivityCreated installs no
     * adapter or listeners.
     */
    private Context context;
    private List<ContentPackage> gridItems;
    private ActionMode mActionMode;
    private GridView gridview;
    private ProgressDialog mDeleteDialog;
    /**
     * Packages checked in the current selection; it is recreated empty when a selection mode
     * starts and again after each delete task completes.
     */
    ArrayList<ContentPackage> contentPackagesToDelete;
    /**
     * Passed unchanged to the parent together with each tapped package ID.
     */
    private final boolean mIsAdditionalDownloadToken;

    public void fireTrackerEvent(String event) {
        AnalyticsUtils.getInstance(getActivity().getApplicationContext()).trackEvent("Archive", "Click", event, 0);
    }

    public TWArchiveGridFragment() {
        // The no-argument path leaves gridItems and context null, so a fragment built this way
        // gets no adapter in onActivityCreated.
        this(null, false, null);
    }

    public TWArchiveGridFragment(List<ContentPackage> gridItems, boolean isAdditionalDownloadToken, Context context) {
        this.gridItems = gridItems;
        this.context = context;
        mIsAdditionalDownloadToken = isAdditionalDownloadToken;
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view =  inflater.inflate(R.layout.layout_archive_grid, container, false);
        gridview = (GridView) view.findViewById(R.id.gridview);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Without a context the grid stays empty and gets no click or selection handling.
        if(context != null) {
            final CustomArchiveGridAdapter gridAdapter = new CustomArchiveGridAdapter(getActivity(), gridItems);

            if(gridview != null) {
                gridview.setAdapter(gridAdapter);
                gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    public void onItemClick(AdapterView<?> parent, final View v, int position, long id) {

                        // While a selection mode is active, a tap toggles the cell's checked state
                        // instead of opening the package; the cast requires every grid cell to be
                        // a CheckableCellLayout.
                        if (mActionMode != null) {
                            final CheckableCellLayout cc = (CheckableCellLayout) v;
                            cc.toggle();
                            cc.invalidate();
                        }
                        else {
                            // The item is read through the adapter currently set on the grid, so
                            // the position matches the cell that was shown.
                            final ContentPackage contentPackage = ((CustomArchiveGridAdapter) gridview.getAdapter()).getItem(position);

                            ((ArchiveActionInterface) getParentFragment()).onContentPackageSelected((int) contentPackage.getContentPackageID(), mIsAdditionalDownloadToken);
                        }
                    }
                });

                // MULTIPLE_MODAL starts the contextual action mode on long-press and sends each
                // check change to ModeCheckedListener.
                gridview.setChoiceMode(GridView.CHOICE_MODE_MULTIPLE_MODAL);
                gridview.setMultiChoiceModeListener(new ModeCheckedListener());
                contentPackagesToDelete = new ArrayList<>();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public class ModeCheckedListener implements AbsListView.MultiChoiceModeListener {

        @Override
        public void onItemCheckedStateChanged(ActionMode mode, int position, long id, boolean checked) {
            // The subtitle shows how many cells are checked; for example, three checked cells fill
            // the format string with 3.
            final int checkedCount = gridview.getCheckedItemCount();
            final String format = getResources().getString(R.string.archive_delete_subtitle);
            mode.setSubtitle(String.format(format, checkedCount));

            // Guards against a check callback arriving before any list was created.
            if(contentPackagesToDelete == null) {
                contentPackagesToDelete = new ArrayList<>();
            }

            ContentPackage contentPackage = ((CustomArchiveGridAdapter) gridview.getAdapter()).getItem(position);

            // While a download is running, the package being downloaded is never added to or
            // removed from the delete list, even though its cell still counts in the subtitle
            // above.
            if (contentPackage.getContentPackageID() == ((TWApplication) getActivity().getApplicationContext()).getContentPackageIdDownloading() && ((TWApplication) getActivity().getApplicationContext()).isDownloading()) {
                return;
            }

            // Removal goes through List.remove, so it matches by ContentPackage.equals.
            if(checked) {
                contentPackagesToDelete.add(contentPackage);
            }
            else {
                contentPackagesToDelete.remove(contentPackage);
            }
        }

        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {

            final MenuInflater inflater = mode.getMenuInflater();
            inflater.inflate(R.menu.context_archive_menu, menu);
            // Each new selection starts with an empty delete list.
            contentPackagesToDelete = new ArrayList<>();
            mode.setTitle(R.string.archive_delete_title);
            // Until the first check change replaces it with a formatted count, the subtitle shows
            // the raw format string.
            mode.setSubtitle(R.string.archive_delete_subtitle);

            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            // Returning false tells the framework the menu was not changed.
            return false;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {

            final int id = item.getItemId();
            // Only the delete item is handled; any other item returns false, so the click is not
            // consumed here.
            if(id == R.id.menu_delete) {
                //Track the event
                fireTrackerEvent("Remove");

                deleteSelectedItems();
                // onDestroyActionMode does nothing, so closing the mode leaves
                // contentPackagesToDelete filled for the task that was just started.
                mode.finish(); // Action picked, so close the CAB
                return true;
            }
            else {
                return false;
            }
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {

        }
    }

    private void deleteSelectedItems() {

        // The single null argument is never read by doInBackground.
        new DeleteNewspapersTask().execute((Void) null);
    }

    private class DeleteNewspapersTask extends AsyncTask<Object, Void, Boolean> {

        TWApiException mException;
        /**
         * Captured when the task object is built on the main thread; doInBackground uses it for
         * file paths and the application instance.
         */
        final FragmentActivity mActivity = getActivity();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // ProgressDialog.show already displays an indeterminate dialog with an empty title.
            mDeleteDialog = ProgressDialog.show(getActivity(), "",
                    getResources().getString(R.string.deleting_newspaper), true);
            mDeleteDialog.show();
        }

        @Override
        protected Boolean doInBackground(Object... params) {
                try {
                    // For each package, every publication's files and dependent rows are removed,
                    // each in its own transaction. Then the package's HTML5 directory and
                    // publication rows are deleted, and the package row is marked not downloaded.
                    for (final ContentPackage cp : contentPackagesToDelete) {
                        final int idToRemove = (int) cp.getContentPackageID();

                        if (cp.getPublications() != null) {
                            for (final ContentPackagePublication publication : cp.getPublications()) {
                                // A publication's files on disk are deleted before its database
                                // rows.
                                TWUtils.deleteRecursive(PublicationHelper.publicationFilePathForPublicationID((int) publication.getPublicationID(), mActivity));
                                final TWApplication application = (TWApplication) mActivity.getApplicationContext();

                                final Runnable r = new Runnable() {

                                    @Override
                                    public void run() {
                                        // Rows are removed child-first: pages, page contents, then
                                        // content items (found through each content of the
                                        // publication), then the contents, then item mappings;
                                        // content items must go before their contents because they
                                        // are looked up through them.
                                        application.daoSession.getPublicationPageDao().queryBuilder().where(PublicationPageDao.Properties.PublicationID.eq(publication.getPublicationID())).buildDelete().executeDeleteWithoutDetachingEntities();

                                        application.daoSession.getPublicationPageContentDao().queryBuilder().where(PublicationPageContentDao.Properties.PublicationID.eq(publication.getPublicationID())).buildDelete().executeDeleteWithoutDetachingEntities();

                                        for (Content content : application.daoSession.getContentDao().queryBuilder().where(ContentDao.Properties.PublicationID.eq(publication.getPublicationID())).list()) {
                                            application.daoSession.getContentItemDao().queryBuilder().where(ContentItemDao.Properties.ContentID.eq(content.getContentID())).buildDelete().executeDeleteWithoutDetachingEntities();
                                        }

                                        application.daoSession.getContentDao().queryBuilder().where(ContentDao.Properties.PublicationID.eq(publication.getPublicationID())).buildDelete().executeDeleteWithoutDetachingEntities();

                                        application.daoSession.getContentItemMappingDao().queryBuilder().where(ContentItemMappingDao.Properties.PublicationID.eq(publication.getPublicationID())).buildDelete().executeDeleteWithoutDetachingEntities();

                                        final ContentPackagePublicationDao contentPackagePublicationDao = application.daoSession.getContentPackagePublicationDao();
                                        // The publication row is not deleted here; it is reset to
                                        // not downloaded with last page 0.
                                        publication.setDownloaded(false);
                                        publication.setLastPage(0);
                                        contentPackagePublicationDao.update(publication);
                                        // The deletes skip detaching cached entities, so clearing
                                        // the session's cache stops deleted rows from being served
                                        // from it afterwards.
                                        application.daoSession.clear();
                                    }
                                };

                                // runInTx commits or rolls back all deletions and the update for
                                // one publication together.
                                application.daoSession.runInTx(r);
                            }
                        }

                        final TWApplication application = (TWApplication) mActivity.getApplicationContext();
                        TWUtils.deleteRecursive(TWDownloadFileManager.getHtml5TODirectoryForContentPackageId(mActivity, idToRemove));
                        // All publication rows of the package are then deleted, including the ones
                        // just updated, outside any transaction.
                        application.daoSession.getContentPackagePublicationDao().queryBuilder().where(ContentPackagePublicationDao.Properties.ContentPackageID.eq(cp.getContentPackageID())).buildDelete().executeDeleteWithoutDetachingEntities();

                        // The package row itself is kept but flagged as not downloaded.
                        cp.setContentPackageDownloaded(false);
                        application.daoSession.getContentPackageDao().update(cp);
                    }
                }
                catch (TWApiException e) {
                    // A TWApiException from any step ends the loop: packages handled earlier stay
                    // deleted, and later ones are left untouched.
                    mException = e;
                    return false;

                }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);

            mDeleteDialog.dismiss();

            // Runs whether doInBackground returned true or false; every package still in the list
            // is reported to the parent as deleted.
            for (final ContentPackage cp : contentPackagesToDelete) {
                ((ArchiveActionInterface) getParentFragment()).onContentPackageDeleted((int) cp.getContentPackageID());
            }

            /* Clear the list of packages to delete */
            contentPackagesToDelete = new ArrayList<>();
            final CustomArchiveGridAdapter gridAdapter = (CustomArchiveGridAdapter) gridview.getAdapter();
            // Redraws the grid through the adapter it already holds after the parent has been told
            // about the deletions.
            gridAdapter.notifyDataSetChanged();

            // Any error message is shown only after the grid has been refreshed.
            if(mException != null) {
                TWToastUtil.showTWToast(getActivity(), mException.getMessage());
            }
        }
    }
}
