/*
 * Tests the SDK download against a local stub server. setUp starts the server on a free port and
 * replaces the downloader's shared HTTP client with one that rewrites each request's port to that
 * server. tearDown restores the client and drops both singletons, so no test sees another's state.
 * One test follows init from the bundled script to a downloaded, unpacked script loaded into the
 * SDK web view, then expects update to fail with an ErSdkException. The other makes the zip's
 * target path unwritable and expects an IOException.
 */
package com.ixtazo.lib.ersdk.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.webkit.WebView;

import com.ixtazo.lib.ersdk.ErSDK;
import com.ixtazo.lib.ersdk.ErSdkException;
import com.ixtazo.lib.ersdk.helper.FileHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import stubs.server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class SdkDownloaderTest {

    private StubServer mServer;
    /**
     * The client in place before setUp, put back in tearDown.
     */
    private OkHttpClient mClient;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the server take a free port, which the interceptor below reads through
        // mServer.port().
        mServer = StubServer.start(0, new File("stubs/server/data"));
        SdkDownloader.mInstance = null; // one an earlier test's app made (its start loads the SDK)
        mClient = SdkDownloader.client;
        // er_sdk_zip_url names port 8765: its requests go to this test's server instead
        SdkDownloader.client = mClient.newBuilder().addInterceptor(chain -> chain.proceed(chain.request().newBuilder()
                .url(chain.request().url().newBuilder().port(mServer.port()).build()).build())).build();
    }

    @After
    public void tearDown() {
        // Resetting both singletons and the client keeps a later test from reusing this test's
        // server port.
        ErSDK.clearInstance();
        SdkDownloader.mInstance = null;
        SdkDownloader.client = mClient;
        mServer.stop();
    }

    /**
     * Reads a private field declared on the object's own class; getDeclaredField does not search
     * superclasses.
     */
    private static Object field(Object owner, String name) throws Exception {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    @Test
    public void initDownloadsTheSdkZipAndLoadsTheUnpackedScript() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Field instance = ErSDK.class.getDeclaredField("mInstance"); // an SDK left by an earlier test's app
        instance.setAccessible(true);
        instance.set(null, null);
        shadowOf(Looper.getMainLooper()).idle(); // the app's start-up (consent) settles first
        // Before any download, the downloader points at the script bundled in the assets; opening
        // the asset confirms that it exists.
        assertEquals("file:///android_asset/minolix-er-sdk.min.js", SdkDownloader.getInstance(context).getJsSdkUrl());
        context.getAssets().open("minolix-er-sdk.min.js").close();

        ErSDK sdk = ErSDK.getInstance(context);
        // The SDK's inner WebView, reached through two private fields, so that its shadow can
        // report what was loaded.
        WebView webView = (WebView) field(field(sdk, "mSdkWebview"), "mWebview");
        ShadowWebView page = shadowOf(webView);
        sdk.init("ER-501", null);
        // Runs queued main-thread work every 20 ms until the web view has been given page data or
        // 10 seconds pass; on timeout the checks below fail.
        for (long end = System.currentTimeMillis() + 10000; page.getLastLoadDataWithBaseURL() == null && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }

        // The download unpacks into the app's files folder under sdk, with the survey page beside
        // the script; the downloader's URL then names that file's absolute path instead of the
        // asset.
        File script = new File(context.getFilesDir(), "sdk/minolix-er-sdk.min.js");
        assertTrue(script.isFile() && new File(context.getFilesDir(), "sdk/survey/index.html").isFile());
        assertEquals(script.getAbsolutePath(), SdkDownloader.getInstance(context).getJsSdkUrl());
        // The page is loaded as data with the asset's base URL and a script tag pointing at the
        // downloaded file.
        assertEquals("file:///android_asset/dre_index.html", page.getLastLoadDataWithBaseURL().baseUrl);
        assertTrue(page.getLastLoadDataWithBaseURL().data.contains("<script src=\"" + script.getAbsolutePath() + "\"></script>"));

        // Robolectric does not finish pages by itself, so the client's onPageFinished is called by
        // hand; the SDK then runs its initialize call with the tag given to init.
        page.getWebViewClient().onPageFinished(webView, "file:///android_asset/dre_index.html");
        assertTrue(page.getLastLoadedUrl().startsWith("javascript:MinolixER.initialize({\"erTag\":\"ER-501\",\"debug\":"));
        assertTrue(sdk.isLoaded());

        // the same version (md5 header) is not fetched again
        CompletableFuture<Throwable> update = new CompletableFuture<>();
        sdk.update(new SdkDownloaderCallback() {
            @Override
            public void onFailure(int statusCode, Throwable error, File responseBody) {
                update.complete(error);
            }

            @Override
            public void onSuccess() {
                update.complete(null);
            }
        });
        // The repeated version ends in onFailure with an ErSdkException rather than in onSuccess;
        // get waits at most 10 seconds.
        assertTrue(update.get(10, TimeUnit.SECONDS) instanceof ErSdkException);
    }

    @Test
    public void aZipThatCannotBeWrittenReportsAFailure() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        shadowOf(Looper.getMainLooper()).idle(); // the app's start-up (consent) settles first
        // a folder stands where the downloaded sdk.zip is written, so the disk refuses the file
        assertTrue(new File(FileHelper.getSdkUpdateDir(context), "sdk.zip").mkdir());

        CompletableFuture<Throwable> download = new CompletableFuture<>();
        // The downloader is called directly, without init.
        SdkDownloader.getInstance(context).downloadSDK(new SdkDownloaderCallback() {
            @Override
            public void onFailure(int statusCode, Throwable error, File responseBody) {
                download.complete(error);
            }

            @Override
            public void onSuccess() {
                download.complete(null);
            }
        });
        // The failed write reaches the callback's onFailure as an IOException.
        assertTrue(download.get(10, TimeUnit.SECONDS) instanceof IOException);
    }
}
