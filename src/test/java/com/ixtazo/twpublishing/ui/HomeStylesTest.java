/*
 * Runs the tablet homes of several styles against a stub server. startHome takes the app through
 * its normal start to the default home, finishes that activity, then starts the home of the given
 * style number. One test each covers the newspaper home (style 1) and its archive, the front-page
 * web view's position report, the split home (style 2) downloading an edition from its archive
 * into the side-menu reader, style 0 sending a paid edition to the login dialog, and style 5's
 * archive dialog. The server starts before each test and stops after it, and ErSDK's shared
 * instance is then cleared.
 */
package com.ixtazo.twpublishing.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import com.ixtazo.lib.ersdk.ErSDK;
import com.ixtazo.twpublishing.R;
import com.ixtazo.twpublishing.StartApp;
import com.ixtazo.twpublishing.TWApplication;
import com.ixtazo.twpublishing.dao.ContentPackage;
import com.ixtazo.twpublishing.helper.ContentPackageHelper;
import com.ixtazo.twpublishing.helper.FileLocationHelper;
import com.ixtazo.twpublishing.ui.flanderstoday.FTHomeActivity;
import com.ixtazo.twpublishing.ui.to.SideMenuMainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowStatFs;

import stubs.server.StubServer;

/**
 * The tablet homes of styles 0, 1, 2 and 5, started directly after the app's start (the flavour's
 * home_style routes to the side-menu home).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = StartApp.TABLET)
public class HomeStylesTest {
    /**
     * The Robolectric application cast to the app's own class, used for its download flag and as
     * the context for helper lookups.
     */
    private final TWApplication app = (TWApplication) RuntimeEnvironment.getApplication();
    private StubServer mServer;

    @Before
    public void startServer() throws Exception {
        mServer = StartApp.startServer();
    }

    @After
    public void stopServer() {
        mServer.stop();
        // Drops ErSDK's shared instance so the next test does not start with the one this test
        // created.
        ErSDK.clearInstance();
    }

    /** The start (session, edition list) as the launcher runs it, then the home of the style. */
    @SuppressWarnings("unchecked")
    private <T extends Activity> T startHome(int style) throws Exception {
        // The default home from the start is finished before the chosen style's home starts; each
        // step waits at most 60 seconds.
        StartApp.startToHome(60_000).finish();
        return (T) StartApp.startHomeOfStyle(style, 60_000);
    }

    /**
     * Also asserts that the latest content package is edition 502, then formats its publication
     * date in upper case for comparison with the home's date label.
     */
    private String latestDate() {
        ContentPackage latest = ContentPackageHelper.latestContentPackage(app);
        assertEquals(502, latest.getContentPackageID());
        return ContentPackageHelper.getFormattedPubicationDate(app, latest.getContentPackagePublicationDate(), false).toUpperCase();
    }

    @Test
    public void theNewspaperHomeShowsTheLatestEditionWithItsFrontPagesAndOpensItsArchive() throws Exception {
        TWHomeNewsPaperActivity home = startHome(1);
        // Waits up to 30 seconds for the front-page area to become visible before reading the
        // labels.
        StartApp.idleUntil(() -> home.findViewById(R.id.layoutTO).getVisibility() == View.VISIBLE, 30_000);

        assertEquals(latestDate(), ((TextView) home.findViewById(R.id.txtNewspaperToday)).getText().toString());
        assertEquals(View.GONE, home.findViewById(R.id.layoutLoadingTO).getVisibility());
        assertEquals(home.getString(R.string.download_newspaper), ((Button) home.findViewById(R.id.btnDownload)).getText().toString());

        // Calls the click handler directly with a null view, then builds the archive from the
        // intent the home asked to start, because Robolectric records started activities instead
        // of launching them.
        home.btnArchiveClicked(null);
        Intent archive = shadowOf(home).getNextStartedActivity();
        TWArchiveActivity archiveActivity = Robolectric.buildActivity(TWArchiveActivity.class, archive).setup().get();
        GridView grid = archiveActivity.findViewById(R.id.gridview);
        // The archive grid is expected to hold two editions.
        assertEquals(2, grid.getAdapter().getCount());
    }

    @Test
    public void theNewspaperHomesFrontPagesReportTheirPositionWithoutAPageList() throws Exception {
        TWHomeNewsPaperActivity home = startHome(1);
        TWHomeTOFragment frontPages = (TWHomeTOFragment) home.getSupportFragmentManager().findFragmentById(R.id.homeFragmentTo);
        // edition 501 is not downloaded: it has no page list
        frontPages.updateWithContentPackageId(501);
        WebView page = frontPages.getView().findViewById(R.id.webview);
        // Sends the page-position message the front-page script would raise as an alert; the
        // JsResult listener ignores the confirmation.
        shadowOf(page).getWebChromeClient().onJsAlert(page, "", "{\"pagePosition\":1}", new JsResult(result -> { }));
        // The back button must show even though edition 501 has no page list.
        assertEquals(View.VISIBLE, frontPages.getView().findViewById(R.id.buttonToBack).getVisibility());
    }

    @Test
    public void theSplitHomeShowsTheLatestEditionBesideTheArchiveWhichDownloadsAndOpensAnEdition() throws Exception {
        TWHomeArchiveSplitActivity home = startHome(2);
        assertEquals(latestDate(), ((TextView) home.findViewById(R.id.txtNewspaperToday)).getText().toString());
        assertEquals(home.getString(R.string.download_newspaper), ((Button) home.findViewById(R.id.btnDownload)).getText().toString());
        GridView archive = home.findViewById(R.id.gridview);
        // Waits until both archive cells exist before tapping the second one.
        StartApp.idleUntil(() -> archive.getChildCount() == 2, 10_000);

        // the archive cell's button downloads the free edition, then it opens in the reader
        ShadowStatFs.registerStats(FileLocationHelper.minolixBaseDirectory(app), 100000, 50000, 50000);
        archive.getChildAt(1).findViewById(R.id.btnDownload).performClick();
        // The wait ends once no download is running and the application has asked to start an
        // activity that opens the edition.
        StartApp.idleUntil(() -> !app.isDownloading() && shadowOf(app).peekNextStartedActivity() != null, 60_000);
        // The second archive cell is expected to be edition 501, now marked downloaded.
        assertTrue(ContentPackageHelper.contentPackageForContentPackageId(501, app).getContentPackageDownloaded());

        // the reader is the side-menu home's, which keeps the downloaded edition and opens it
        SideMenuMainActivity readerHome = Robolectric.buildActivity(SideMenuMainActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        // The reader fragment is created after setup, so the test waits for it before checking
        // which edition it shows.
        StartApp.idleUntil(() -> readerHome.getHybridReaderFragment() != null, 10_000);
        assertEquals(501, readerHome.getHybridReaderFragment().getContentPackage().getContentPackageID());
    }

    @Test
    public void theHomeOfStyleZeroSendsAPaidEditionToThePaywall() throws Exception {
        TWHomeActivity home = startHome(0);
        // Calls the home's download-or-open path directly with the latest edition, 502, which is
        // paid.
        home.downloadOrOpenContentPackage(ContentPackageHelper.latestContentPackage(app));
        // The paywall shows as a fragment tagged login; the home must stay open and the dialog
        // must have received arguments.
        StartApp.idleUntil(() -> home.getSupportFragmentManager().findFragmentByTag("login") != null, 10_000);
        assertFalse(home.isFinishing());
        assertNotNull(((TWLoginDialogFragment) home.getSupportFragmentManager().findFragmentByTag("login")).getArguments());
    }

    @Test
    public void theLiveNewsHomesArchiveButtonListsTheEditions() throws Exception {
        FTHomeActivity home = startHome(5);
        home.findViewById(R.id.btnArchive).performClick();
        // The archive opens as a dialog fragment tagged fragment_archive_dialog, added later on
        // the main thread.
        StartApp.idleUntil(() -> home.getSupportFragmentManager().findFragmentByTag("fragment_archive_dialog") != null, 10_000);
        View pager = home.getSupportFragmentManager().findFragmentByTag("fragment_archive_dialog").getView().findViewById(R.id.pager);
        // The dialog's pager creates its grid later still, hence a second wait before counting.
        StartApp.idleUntil(() -> pager.findViewById(R.id.gridview) != null, 10_000);
        assertEquals(2, ((GridView) pager.findViewById(R.id.gridview)).getAdapter().getCount());
    }
}
