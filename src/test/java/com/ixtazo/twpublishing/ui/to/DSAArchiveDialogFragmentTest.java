/*
 * Starts the app to the side-menu phone home with a StubServer, downloads edition 501 through that
 * home, then opens the archive dialog and works on its grid. One test checks the listing and the
 * download badges, then deletes the stored edition through the action mode's popup and verifies
 * that its file and database rows are gone. The other checks that a selection closed without
 * deleting is not carried into the next delete. Each test stops the server and clears the ErSDK
 * instance afterwards.
 */
package com.ixtazo.twpublishing.ui.to;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.res.Resources;
import android.view.View;
import android.widget.GridView;
import android.widget.PopupWindow;

import com.ixtazo.lib.ersdk.ErSDK;
import com.ixtazo.twpublishing.R;
import com.ixtazo.twpublishing.StartApp;
import com.ixtazo.twpublishing.TWApplication;
import com.ixtazo.twpublishing.dao.ContentDao;
import com.ixtazo.twpublishing.dao.PublicationPageDao;
import com.ixtazo.twpublishing.helper.ContentPackageHelper;
import com.ixtazo.twpublishing.helper.FileLocationHelper;
import com.ixtazo.twpublishing.helper.PublicationHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;

import stubs.server.StubServer;

/**
 * The archive of the side-menu home (archive style 0): DSAArchiveDialogFragment with its
 * TWArchiveGridFragment page.
 */
@RunWith(RobolectricTestRunner.class)
public class DSAArchiveDialogFragmentTest {
    private final TWApplication app = (TWApplication) RuntimeEnvironment.getApplication();
    private StubServer mServer;

    @Before
    public void startServer() throws Exception {
        mServer = StartApp.startServer();
    }

    @After
    public void stopServer() {
        mServer.stop();
        // Clears the ErSDK instance so the next test's application does not find one left from
        // this test.
        ErSDK.clearInstance();
    }

    /** The home with edition 501 downloaded, then the flavour's archive (archive style 0), DSAArchiveDialogFragment, over it. */
    private GridView archiveGridWithEdition501Stored() throws Exception {
        SideMenuMainPhoneActivity home = (SideMenuMainPhoneActivity) StartApp.startToHome(60_000);
        // Gives the base directory 100000 blocks with 50000 free and available, so StatFs queries
        // made during the download report space.
        ShadowStatFs.registerStats(FileLocationHelper.minolixBaseDirectory(app), 100000, 50000, 50000);
        home.downloadOrOpenContentPackage(ContentPackageHelper.contentPackageForContentPackageId(501, app));
        // The test waits up to 60 s, until 501 is flagged as downloaded and the app no longer
        // reports a running download.
        StartApp.idleUntil(() -> ContentPackageHelper.contentPackageForContentPackageId(501, app).getContentPackageDownloaded()
                && !app.isDownloading(), 60_000);
        home.openArchive(0);
        // The archive dialog is added by a fragment transaction, so the test waits for its tag to
        // resolve.
        StartApp.idleUntil(() -> home.getSupportFragmentManager().findFragmentByTag("fragment_archive_dialog") != null, 10_000);
        DSAArchiveDialogFragment archive = (DSAArchiveDialogFragment) home.getSupportFragmentManager().findFragmentByTag("fragment_archive_dialog");
        View pager = archive.getView().findViewById(R.id.pager);
        // The pager creates its grid page later, so the test waits for the grid view to appear.
        StartApp.idleUntil(() -> pager.findViewById(R.id.gridview) != null, 10_000);
        return pager.findViewById(R.id.gridview);
    }

    @Test
    public void theArchiveListsTheStoredEditionsAndDeletesOneWithItsFilesAndRows() throws Exception {
        GridView grid = archiveGridWithEdition501Stored();
        // 5011 is the publication id whose file belongs to edition 501; it must exist before the
        // delete to make the later check meaningful.
        File pdfs = PublicationHelper.publicationFilePathForPublicationID(5011, app);
        assertTrue(pdfs.exists());

        // both editions of the token, newest first; only the one not on the device has the badge
        assertEquals(2, grid.getAdapter().getCount());
        // Position 0 holds 502, which is not stored and shows the badge, and position 1 holds 501.
        assertEquals(502, ((com.ixtazo.twpublishing.dao.ContentPackage) grid.getAdapter().getItem(0)).getContentPackageID());
        assertEquals(View.VISIBLE, grid.getChildAt(0).findViewById(R.id.imgDownloadBadge).getVisibility());
        assertEquals(View.GONE, grid.getChildAt(1).findViewById(R.id.imgDownloadBadge).getVisibility());

        // a long press selects the edition, the action mode's delete (in the dialog's popup) removes it
        grid.setItemChecked(1, true);
        // The action mode's menu lives in a popup window, which must exist before delete can be
        // clicked.
        StartApp.idleUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null, 5_000);
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.menu_delete).performClick();
        StartApp.idleUntil(() -> !ContentPackageHelper.contentPackageForContentPackageId(501, app).getContentPackageDownloaded(), 10_000);

        assertFalse(pdfs.exists());
        // Clearing the DAO session's cache makes the counts and the load below read the database
        // rather than cached entities.
        app.daoSession.clear();
        assertEquals(0, app.daoSession.getPublicationPageDao().queryBuilder().where(PublicationPageDao.Properties.PublicationID.eq(5011)).count());
        assertEquals(0, app.daoSession.getContentDao().queryBuilder().where(ContentDao.Properties.PublicationID.eq(5011)).count());
        assertNull(app.daoSession.getContentPackagePublicationDao().load(5011L));

    }

    @Test
    public void aSelectionLeftWithoutDeletingIsNotDeletedWithTheNextOne() throws Exception {
        GridView grid = archiveGridWithEdition501Stored();
        File pdfs = PublicationHelper.publicationFilePathForPublicationID(5011, app);

        // the stored edition selected, then the action mode closed with its close button
        grid.setItemChecked(1, true);
        StartApp.idleUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null, 5_000);
        PopupWindow actionMode = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // The close button is a platform resource, so its id is looked up by name in the android
        // package.
        actionMode.getContentView().findViewById(Resources.getSystem().getIdentifier("action_mode_close_button", "id", "android")).performClick();

        // the other edition selected and deleted
        grid.setItemChecked(0, true);
        // The latest popup may still be the closed one, so the test waits until it is showing for
        // the new selection.
        StartApp.idleUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing(), 5_000);
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.menu_delete).performClick();
        // The delete is taken as finished once the latest dialog is no longer showing.
        StartApp.idleUntil(() -> !ShadowDialog.getLatestDialog().isShowing(), 10_000);

        // Edition 501 is still stored with its file, because closing the action mode dropped the
        // earlier selection.
        assertTrue(ContentPackageHelper.contentPackageForContentPackageId(501, app).getContentPackageDownloaded());
        assertTrue(pdfs.exists());
    }
}
