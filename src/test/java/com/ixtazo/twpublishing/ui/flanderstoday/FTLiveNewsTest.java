/*
 * Runs the tablet live-news flow. After a normal start has stored editions, it builds
 * FTStartupActivity and waits until that start hands over to another screen. It then checks that
 * live-news package 503, its teaser list and one thumbnail per teaser are stored. Next it builds
 * FTHomeActivity, checks the date label and the six category tiles, taps the first tile and builds
 * FTLiveNewsReaderActivity with the resulting intent. The page URL that reader hands its web view
 * is read back from the HtmlFragment log tag.
 */
package com.ixtazo.twpublishing.ui.flanderstoday;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.ixtazo.lib.ersdk.ErSDK;
import com.ixtazo.twpublishing.R;
import com.ixtazo.twpublishing.StartApp;
import com.ixtazo.twpublishing.TWApplication;
import com.ixtazo.twpublishing.dao.ContentPackage;
import com.ixtazo.twpublishing.helper.ContentPackageHelper;
import com.ixtazo.twpublishing.helper.FileLocationHelper;
import com.ixtazo.twpublishing.helper.TWDownloadFileManager;
import com.ixtazo.twpublishing.ui.flanderstoday.data.TeaserList;
import com.ixtazo.twpublishing.ui.flanderstoday.data.TeaserPage;
import com.ixtazo.twpublishing.utils.TWUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;

import stubs.server.StubServer;

/**
 * Home style 5 against the publisher stand-in: the live-news start fetches the latest live-news
 * package with its teasers, the home shows the latest edition beside the category tiles, and a
 * tile opens its category in the live-news reader.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = StartApp.TABLET)
public class FTLiveNewsTest {
    private final TWApplication app = (TWApplication) RuntimeEnvironment.getApplication();
    private StubServer mServer;

    @Before
    public void startServer() throws Exception {
        mServer = StartApp.startServer();
    }

    @After
    public void stopServer() {
        mServer.stop();
        ErSDK.clearInstance();
    }

    @Test
    public void theLiveNewsStartFetchesTheLiveNewsAndTheHomesTilesOpenTheirCategory() throws Exception {
        // The activity the first start opened is finished, and clearing the started-activity queue
        // leaves the wait below to see only what FTStartupActivity starts.
        StartApp.startToHome(60_000).finish();
        shadowOf(app).clearNextStartedActivities();
        // Gives the disk room for the live-news download, since Robolectric reports no free blocks
        // otherwise: 100000 blocks in all, 50000 of them free and available.
        ShadowStatFs.registerStats(FileLocationHelper.minolixBaseDirectory(app), 100000, 50000, 50000);

        // the live-news start checks the live news before it moves on to a home
        Robolectric.buildActivity(FTStartupActivity.class).setup();
        StartApp.idleUntil(() -> shadowOf(app).peekNextStartedActivity() != null, 60_000);
        ContentPackage live = ContentPackageHelper.latestLiveNewsContentPackage(app);
        assertEquals(503, live.getContentPackageID());
        assertTrue(live.getContentPackageDownloaded());
        // The teaser list file of package 503 is read as JSON into TeaserList with Gson.
        TeaserList teasers = new Gson().fromJson(TWUtils.contentsFromFile(ContentPackageHelper.teaserListFileForContentPackageId(503, app)), TeaserList.class);
        assertEquals(6, teasers.getTeaserPages().size());
        for (TeaserPage page : teasers.getTeaserPages()) {
            // File.length() is 0 for a missing file, so this also shows that every teaser's
            // thumbnail exists.
            assertTrue(TWDownloadFileManager.getTeaserListThumbnailPathWithID(page.getArticleImageID(), app).length() > 0);
        }

        FTHomeActivity home = Robolectric.buildActivity(FTHomeActivity.class).setup().get();
        ContentPackage latest = ContentPackageHelper.latestContentPackage(app);
        // The label is the latest edition's formatted date in upper case.
        assertEquals(ContentPackageHelper.getFormattedPubicationDate(app, latest.getContentPackagePublicationDate(), false).toUpperCase(),
                ((TextView) home.findViewById(R.id.txtNewspaperToday)).getText().toString());
        GridView tiles = home.findViewById(R.id.gridFragmentLiveNews);
        assertEquals(6, tiles.getChildCount());
        assertEquals("POLITICS", ((TextView) tiles.getChildAt(0).findViewById(R.id.txtLivenewsCategory)).getText().toString());
        assertNotNull(((ImageView) tiles.getChildAt(0).findViewById(R.id.imgArticle)).getDrawable());

        // Tile 0 shows "POLITICS" but passes "politics" as the intent's category.
        tiles.performItemClick(tiles.getChildAt(0), 0, 0);
        Intent category = shadowOf(home).getNextStartedActivity();
        assertEquals("politics", category.getStringExtra("category"));
        Robolectric.buildActivity(FTLiveNewsReaderActivity.class, category).setup();
        // the page the reader's web view was given (later loads are javascript: calls into it)
        String url = null;
        // Keeps the last matching log line, so the URL of the reader's final such load wins.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("HtmlFragment")) {
            if (item.msg.startsWith("urlString ")) {
                url = item.msg.substring("urlString ".length());
            }
        }
        assertTrue(url, url.endsWith("/503/html/index.html#package/503/pub/5032/category/politics"));
        assertTrue(new File(url.substring("file://".length(), url.indexOf('#'))).exists());
    }
}
