package com.ixtazo.twpublishing.ui.flanderstoday;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.google.gson.Gson;
import com.ixtazo.twpublishing.TWApplication;
import com.ixtazo.twpublishing.api.FTLiveNewsUpdateHelper;
import com.ixtazo.twpublishing.api.TWApiException;
import com.ixtazo.twpublishing.api.TWSessionHelper;
import com.ixtazo.twpublishing.dao.ContentPackage;
import com.ixtazo.twpublishing.helper.ContentPackageHelper;
import com.ixtazo.twpublishing.helper.FileLocationHelper;
import com.ixtazo.twpublishing.helper.TWDownloadFileManager;
import com.ixtazo.twpublishing.ui.flanderstoday.data.TeaserList;
import com.ixtazo.twpublishing.ui.flanderstoday.data.TeaserPage;
import com.ixtazo.twpublishing.utils.TWPreferencesHelper;
import com.ixtazo.twpublishing.utils.TWUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import stubs.server.StubServer;

/**
 * Live news (home style 5) against the publisher stand-in: the latest live-news package is listed,
 * its teasers fetched and the package downloaded, and a category opens in the live-news reader.
 */
@RunWith(RobolectricTestRunner.class)
public class FTLiveNewsTest {
    private final TWApplication app = (TWApplication) RuntimeEnvironment.getApplication();
    private final List<String> events = new CopyOnWriteArrayList<>();
    private StubServer server;

    @Before
    public void startServer() throws Exception {
        server = StubServer.start(0, new File("stubs/server/data"));
        TWPreferencesHelper.saveStringValue(app, server.baseUrl(), "UD_APIURL");
        ShadowStatFs.registerStats(FileLocationHelper.minolixBaseDirectory(app), 100000, 50000, 50000);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private void await(String event) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 60000; !events.contains(event); Thread.sleep(10)) {
            shadowOf(Looper.getMainLooper()).idle();
            if (System.currentTimeMillis() > end) {
                fail("no " + event + " in " + events);
            }
        }
    }

    private void checkLatestLiveNews() throws Exception {
        TWSessionHelper session = new TWSessionHelper(app);
        session.setOnSessionHelperListener(new TWSessionHelper.onSessionHelperListener() {
            @Override
            public void onOpenNewSessionFinished() {
                events.add("session");
            }

            @Override
            public void onApiException(TWApiException e) {
                events.add("session failed");
            }
        });
        session.openNewSession();
        await("session");
        FTLiveNewsUpdateHelper helper = new FTLiveNewsUpdateHelper(app);
        helper.setOnLiveNewsUpdateHelperListener(new FTLiveNewsUpdateHelper.onLiveNewsUpdateHelperListener() {
            @Override
            public void onLiveNewsCheckFinished() {
                events.add("checked");
            }
        });
        helper.checkLatestLiveNews();
        await("checked");
    }

    @Test
    public void theLatestLiveNewsIsFetchedAndACategoryOpensInTheLiveNewsReader() throws Exception {
        checkLatestLiveNews();

        ContentPackage live = ContentPackageHelper.latestLiveNewsContentPackage(app);
        assertEquals(503, live.getContentPackageID());
        assertTrue(live.getContentPackageDownloaded());
        TeaserList teasers = new Gson().fromJson(TWUtils.contentsFromFile(ContentPackageHelper.teaserListFileForContentPackageId(503, app)), TeaserList.class);
        assertEquals(6, teasers.getTeaserPages().size());
        for (TeaserPage page : teasers.getTeaserPages()) {
            assertTrue(TWDownloadFileManager.getTeaserListThumbnailPathWithID(page.getArticleImageID(), app).length() > 0);
        }

        Robolectric.buildActivity(FTLiveNewsReaderActivity.class,
                new Intent(app, FTLiveNewsReaderActivity.class).putExtra("category", "politics")).setup().get();
        // the page the reader's web view was given (later loads are javascript: calls into it)
        String url = null;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("HtmlFragment")) {
            if (item.msg.startsWith("urlString ")) {
                url = item.msg.substring("urlString ".length());
            }
        }
        assertTrue(url, url.endsWith("/503/html/index_phone.html#package/503/pub/5032/category/politics"));
        assertTrue(new File(url.substring("file://".length(), url.indexOf('#'))).exists());
    }
}
