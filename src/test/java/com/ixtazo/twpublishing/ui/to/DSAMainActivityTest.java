/*
 * Drives DSAMainActivity end to end against a StubServer that is started before each test and
 * stopped after it, with the ErSDK instance cleared so no later test sees one bound to this
 * application. Page events are injected by calling the web view's shadowed clients directly:
 * pageLoaded fires onPageFinished, and alert fires onJsAlert with the message a page would send to
 * the app. Every helper needs the fragment's view, so the tests first wait until getView() is
 * non-null.
 */
package com.ixtazo.twpublishing.ui.to;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebView;
import android.widget.GridView;

import com.ixtazo.lib.ersdk.ErSDK;
import com.ixtazo.twpublishing.R;
import com.ixtazo.twpublishing.StartApp;
import com.ixtazo.twpublishing.TWApplication;
import com.ixtazo.twpublishing.helper.ContentPackageHelper;
import com.ixtazo.twpublishing.helper.FileLocationHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;

import stubs.server.StubServer;

/**
 * Home style 3 (DSAMainActivity) on a phone: the HTML5 cover of the latest edition, its archive
 * (TWPhoneArchiveGridActivity), and an edition picked there downloaded and opened in the HTML5
 * reader. Under Robolectric no page script runs: the test reports what a page would (loaded,
 * alert messages) through the web view's clients.
 */
@RunWith(RobolectricTestRunner.class)
public class DSAMainActivityTest {
    /**
     * The Robolectric application, cast so the tests can ask it whether a download is still
     * running and look up content packages.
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
        ErSDK.clearInstance();
    }

    private static WebView web(HtmlFragment fragment) {
        return fragment.getView().findViewById(R.id.htmlWebview);
    }

    private static void pageLoaded(HtmlFragment fragment) {
        // Reports the URL last loaded into the web view as finished; it is called again after the
        // archive pick because the cover then loads another edition.
        shadowOf(web(fragment)).getWebViewClient().onPageFinished(web(fragment), shadowOf(web(fragment)).getLastLoadedUrl());
    }

    private static void alert(HtmlFragment fragment, String message) {
        // The JsResult's listener does nothing, so whether the app confirms or cancels the alert
        // has no effect here.
        shadowOf(web(fragment)).getWebChromeClient().onJsAlert(web(fragment), "", message, new JsResult(result -> { }));
    }

    @Test
    public void theCoverShowsTheLatestEditionAndOnePickedInTheArchiveIsDownloadedAndRead() throws Exception {
        // Runs the start flow once and finishes the home it returns, so the DSAMainActivity built
        // next is the only one under test.
        StartApp.startToHome(60_000).finish();
        // Registers 100000 blocks with 50000 free and available under the app's base directory, so
        // the download has room.
        ShadowStatFs.registerStats(FileLocationHelper.minolixBaseDirectory(app), 100000, 50000, 50000);
        DSAMainActivity home = Robolectric.buildActivity(DSAMainActivity.class).setup().get();
        StartApp.idleUntil(() -> home.getCoverFragment() != null && home.getCoverFragment().getView() != null, 20_000);
        HtmlFragment cover = home.getCoverFragment();
        // 502 is the newest of the two editions the archive shows; 501 is the one picked later.
        assertEquals(502, cover.getArguments().getInt("contentPackageId"));
        pageLoaded(cover);
        assertEquals(View.VISIBLE, home.findViewById(R.id.cover_html_layout).getVisibility());

        // the cover's reading preference and archive buttons; on a phone the archive is a screen
        alert(cover, "{\"updateReaderPreference\":\"nextgen\"}");
        alert(cover, "openArchive");
        ShadowActivity.IntentForResult opened = shadowOf(home).getNextStartedActivityForResult();
        TWPhoneArchiveGridActivity archive = Robolectric.buildActivity(TWPhoneArchiveGridActivity.class, opened.intent).setup().get();
        GridView grid = archive.findViewById(R.id.gridview);
        StartApp.idleUntil(() -> grid.getChildCount() == 2, 10_000);
        // Position 1 is the second grid cell, which the later checks expect to be edition 501.
        grid.performItemClick(grid.getChildAt(1), 1, 0);
        assertTrue(archive.isFinishing());
        // Robolectric passes no result between two separately built activities, so the archive's
        // result code and intent are handed to the home by hand.
        shadowOf(home).receiveResult(opened.intent, shadowOf(archive).getResultCode(), shadowOf(archive).getResultIntent());

        // the picked edition's cover loads, its download runs, and the reader opens over the cover
        pageLoaded(cover);
        StartApp.idleUntil(() -> home.getReaderFragment() != null && home.getReaderFragment().getView() != null
                && !app.isDownloading(), 60_000);
        assertTrue(ContentPackageHelper.contentPackageForContentPackageId(501, app).getContentPackageDownloaded());
        String url = null;
        // Keeps the last urlString line logged under the HtmlFragment tag, so the URL is that of
        // the most recent page loaded.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("HtmlFragment")) {
            if (item.msg.startsWith("urlString ")) {
                url = item.msg.substring("urlString ".length());
            }
        }
        assertTrue(url, url.endsWith("/501/html/index_phone.html#package/501/pub/5012"));
        assertTrue(new File(url.substring("file://".length(), url.indexOf('#'))).exists());
        alert(home.getReaderFragment(), "onReady");
        assertEquals(View.GONE, home.findViewById(R.id.cover_html_layout).getVisibility());
    }

    @Test
    public void withoutAStoredListTheCoverShowsTheLatestEditionOfTheFetchedOne() throws Exception {
        StartApp.openSession();
        DSAMainActivity home = Robolectric.buildActivity(DSAMainActivity.class).setup().get();
        StartApp.idleUntil(() -> home.getCoverFragment() != null, 20_000);
        assertEquals(502, home.getCoverFragment().getArguments().getInt("contentPackageId"));
    }
}
