/*
 * Checks SideMenuMainActivity's side menu and cover against a StubServer that is started and
 * stopped around each test, with ErSDK's instance cleared afterwards. sideMenuTitles opens the
 * menu and reads its row titles, clickSideMenuRow finds a row by its title and clicks it, and
 * readerShows is the condition the edition-switching test waits on. The phone test compares the
 * entries with TWAppManager's flags, so it holds whatever those flags are, while the tablet test
 * expects the entries to be there.
 */
package com.ixtazo.twpublishing.ui.to;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;

import com.ixtazo.lib.ersdk.ErSDK;
import com.ixtazo.twpublishing.R;
import com.ixtazo.twpublishing.StartApp;
import com.ixtazo.twpublishing.TWApplication;
import com.ixtazo.twpublishing.adapter.SideMenuObject;
import com.ixtazo.twpublishing.api.TWAppManager;
import com.ixtazo.twpublishing.api.TWDownloadHelper;
import com.ixtazo.twpublishing.helper.ContentPackageHelper;
import com.ixtazo.twpublishing.helper.FileLocationHelper;
import com.ixtazo.twpublishing.ui.hybrid.TWHybridReaderFragment;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowStatFs;

import stubs.server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class SideMenuMainActivityTest {

    private StubServer mServer;

    @Before
    public void startServer() throws Exception {
        mServer = StartApp.startServer();
    }

    @After
    public void stopServer() {
        mServer.stop();
        ErSDK.clearInstance(); // the survey SDK the start made, bound to this test's app
    }

    private static List<String> sideMenuTitles(SideMenuMainActivity home) throws Exception {
        // toggle flips the menu's state, so every call of this helper, including the one inside
        // clickSideMenuRow, flips it once more.
        home.toggle();
        ListView list = home.findViewById(R.id.list);
        StartApp.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0, 10_000);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            titles.add(((SideMenuObject) list.getAdapter().getItem(i)).mTitle);
        }
        return titles;
    }

    @Test
    public void theSideMenuEntriesFollowTheConfiguration() throws Exception {
        SideMenuMainActivity home = (SideMenuMainActivity) StartApp.startToHome(60_000);
        List<String> titles = sideMenuTitles(home);

        assertTrue(titles.contains(home.getString(R.string.recently_published)));
        // Each optional entry must be present exactly when its phone flag is on: true with true,
        // or false with false.
        assertEquals(TWAppManager.isSideMenuViewModeChooserEnabledOnPhone(home), titles.contains(home.getString(R.string.side_menu_view_mode)));
        assertEquals(TWAppManager.isSideMenuProfilesEnabledOnPhone(home), titles.contains(home.getString(R.string.side_menu_online)));
        assertEquals(TWAppManager.isRegionOnPhoneSideMenuEnabled(home),
                home.findViewById(R.id.layout_change_region).getVisibility() == View.VISIBLE);
    }

    @Test
    @Config(qualifiers = StartApp.TABLET)
    public void onATabletTheSideMenuShowsTheRegionAndTheServersLinks() throws Exception {
        SideMenuMainActivity home = (SideMenuMainActivity) StartApp.startToHome(60_000);
        List<String> titles = sideMenuTitles(home);

        assertTrue(titles.contains(home.getString(R.string.side_menu_online)));
        // Help is matched as a literal title, not as a string resource.
        assertTrue(titles.contains("Help"));
        assertEquals(View.VISIBLE, home.findViewById(R.id.layout_change_region).getVisibility());
    }

    @Test
    public void theCoversDownloadButtonDownloadsTheEditionAndThenOpensIt() throws Exception {
        // The home from the start flow is finished, so the one built next is the only
        // SideMenuMainActivity running.
        StartApp.startToHome(60_000).finish();
        SideMenuMainActivity home = Robolectric.buildActivity(SideMenuMainActivity.class).setup().get();
        // the free sample edition, shown on the cover as the archive or the side menu show it
        home.openOrDownloadContentPackage(501, true);
        StartApp.idleUntil(() -> home.findViewById(R.id.coverDownloadButton).isShown(), 10_000);

        // a device with room for an edition (Robolectric's disk reports no free blocks)
        ShadowStatFs.registerStats(FileLocationHelper.minolixBaseDirectory(home), 100000, 50000, 50000);
        home.findViewById(R.id.coverDownloadButton).performClick();
        // The wait ends only once the reader fragment exists and the application reports no
        // running download, and it allows 60 s for both.
        StartApp.idleUntil(() -> home.getHybridReaderFragment() != null
                && !((TWApplication) home.getApplicationContext()).isDownloading(), 60_000);

        assertTrue(ContentPackageHelper.contentPackageForContentPackageId(501, home).getContentPackageDownloaded());
        assertEquals(501, home.mCurrentContentPackageId);
        // After this download, 501 opens as its PDF publication.
        assertEquals(TWDownloadHelper.DownloadMode.DownloadModePDF, home.getCurrentlyOpenedPublicationType());
    }

    private static void clickSideMenuRow(SideMenuMainActivity home, int title) throws Exception {
        List<String> titles = sideMenuTitles(home);
        ListView list = home.findViewById(R.id.list);
        // The row's position is its title's index in the titles read from the adapter, so the
        // title must be one of the menu's rows; performItemClick gets no view, only the adapter's
        // id for that position.
        int position = titles.indexOf(home.getString(title));
        list.performItemClick(null, position, list.getAdapter().getItemId(position));
    }

    private static boolean readerShows(SideMenuMainActivity home, long publicationId) {
        TWHybridReaderFragment reader = home.getHybridReaderFragment();
        // True only when the reader is resumed, shows the given publication id and no download is
        // running, so a wait on it also covers any download that comes before the switch.
        return reader != null && reader.isResumed() && reader.getPublication() != null
                && reader.getPublication().getPublicationID() == publicationId
                && !((TWApplication) home.getApplicationContext()).isDownloading();
    }

    @Test
    public void theSideMenuSwitchesTheOpenEditionBetweenItsDigitalAndPaperVersions() throws Exception {
        SideMenuMainActivity home = (SideMenuMainActivity) StartApp.startToHome(60_000);
        StartApp.openEdition(home, 501, 60_000);
        // Edition 501 opens first as publication 5011, its paper version read as PDF; 5012 is its
        // digital version.
        assertTrue(readerShows(home, 5011));

        // the digital version is not on the phone yet: it is downloaded, then opened in the HTML reader
        clickSideMenuRow(home, R.string.side_menu_tablet_view);
        StartApp.idleUntil(() -> readerShows(home, 5012), 60_000);
        assertEquals(TWDownloadHelper.DownloadMode.DownloadModeTabletOptimized, home.getCurrentlyOpenedPublicationType());

        // Back to the paper version, which is expected as publication 5011 with DownloadModePDF
        // again.
        clickSideMenuRow(home, R.string.side_menu_paper_view);
        StartApp.idleUntil(() -> readerShows(home, 5011), 60_000);
        assertEquals(TWDownloadHelper.DownloadMode.DownloadModePDF, home.getCurrentlyOpenedPublicationType());
    }
}
