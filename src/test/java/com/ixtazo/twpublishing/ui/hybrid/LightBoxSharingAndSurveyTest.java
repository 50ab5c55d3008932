/*
 * Drives the article lightbox over edition 501 against a stub server. downloadTheFreeEdition goes
 * through the app's start, opens the side-menu home on edition 501, taps the cover's download
 * button and waits until the reader exists and no download runs; openArticle then starts the
 * lightbox with the extras the reader gives it. The tests check that sharing hands the filled-in
 * share URL to a share target and posts a socialsharing tracking event, that one SharingTemplate
 * fills each article's own title and content id, and that the survey SDK receives the article's
 * view under the session's ErTag. Reflection reads SDK fields that are looked up by name.
 */
package com.ixtazo.twpublishing.ui.hybrid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.IntentFilter;
import android.content.ComponentName;
import android.webkit.WebView;
import android.widget.ListView;

import com.ixtazo.lib.ersdk.ErSDK;
import com.ixtazo.twpublishing.R;
import com.ixtazo.twpublishing.StartApp;
import com.ixtazo.twpublishing.TWApplication;
import com.ixtazo.twpublishing.analytics.TWDreAnalyticsAsync;
import com.ixtazo.twpublishing.api.TWReplicaShareUrlHelper;
import com.ixtazo.twpublishing.helper.FileLocationHelper;
import com.ixtazo.twpublishing.model.ShareAlert;
import com.ixtazo.twpublishing.model.SharingTemplate;
import com.ixtazo.twpublishing.ui.to.SideMenuMainActivity;
import com.ixtazo.twpublishing.utils.TWPreferencesHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowWebView;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;

import stubs.server.StubServer;

/**
 * The article lightbox over the free edition, downloaded after a start where the user agreed to
 * everything: its sharing and the survey SDK's tracking of the article.
 */
@RunWith(RobolectricTestRunner.class)
public class LightBoxSharingAndSurveyTest {

    private StubServer mServer;

    @Before
    public void startServer() throws Exception {
        mServer = StartApp.startServer();
    }

    @After
    public void stopServer() {
        mServer.stop();
        // Deinitialises the analytics helper so its state does not carry into the next test.
        TWDreAnalyticsAsync.deinit();
    }

    /**
     * Looks the field up on the object's runtime class only, so a field declared in a superclass
     * throws NoSuchFieldException.
     */
    private static Object field(Object owner, String name) throws Exception {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    private static void downloadTheFreeEdition() throws Exception {
        StartApp.startToHome(60_000).finish();
        SideMenuMainActivity home = Robolectric.buildActivity(SideMenuMainActivity.class).setup().get();
        // Asks for edition 501 before it is downloaded, so the cover with its download button
        // shows first.
        home.openOrDownloadContentPackage(501, true);
        StartApp.idleUntil(() -> home.findViewById(R.id.coverDownloadButton).isShown(), 10_000);
        // a device with room for an edition (Robolectric's disk reports no free blocks)
        ShadowStatFs.registerStats(FileLocationHelper.minolixBaseDirectory(home), 100000, 50000, 50000);
        home.findViewById(R.id.coverDownloadButton).performClick();
        // Done once the hybrid reader exists and the application reports no download running.
        StartApp.idleUntil(() -> home.getHybridReaderFragment() != null && !((TWApplication) home.getApplicationContext()).isDownloading(), 60_000);
    }

    /** The lightbox as the replica reader opens it for an article of the edition's first publication. */
    private static TWArticleLightBoxActivity openArticle(int contentId, long pageId) {
        // contentID goes in as an int and publicationPageID and publicationID as longs, so the
        // lightbox must read each with the matching type to find it.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TWArticleLightBoxActivity.class)
                .putExtra("contentID", contentId).putExtra("publicationPageID", pageId).putExtra("publicationID", 5011L);
        return Robolectric.buildActivity(TWArticleLightBoxActivity.class, intent).setup().get();
    }

    @Test
    public void sharingAnArticleSendsTheTemplatesUrlAndPostsTheTrackingEvent() throws Exception {
        // the application fetches the share URL template as it starts, here before the server ran
        new TWReplicaShareUrlHelper(RuntimeEnvironment.getApplication()).getShareUrl();
        downloadTheFreeEdition();
        // an app that takes shared text
        ComponentName facebook = new ComponentName("com.facebook.katana", "com.facebook.katana.ShareActivity");
        // Registers the share activity with the test's package manager so it can be resolved.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(facebook);
        // The filter makes that activity a match for plain-text ACTION_SEND intents, which puts it
        // among the share choices.
        IntentFilter send = new IntentFilter(Intent.ACTION_SEND);
        send.addDataType("text/plain");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(facebook, send);

        TWArticleLightBoxActivity lightBox = openArticle(501111, 50111L);
        assertTrue(lightBox.findViewById(R.id.buttonShare).isShown());
        lightBox.findViewById(R.id.buttonShare).performClick();
        // The share choices come up as an alert dialog list; the first entry is expected to be the
        // registered activity.
        ListView targets = ShadowAlertDialog.getLatestAlertDialog().getListView();
        shadowOf(targets).performItemClick(0);

        // The expected URL is the stub server's info page with topic, edition, publication, page
        // and content id filled in for this article.
        String url = mServer.baseUrl() + "pages/info.html?topic=share&edition=501&publication=5011&page=1&content=501111";
        Intent shared = shadowOf(lightBox).getNextStartedActivity();
        assertEquals("com.facebook.katana", shared.getPackage());
        assertEquals(url, shared.getStringExtra(Intent.EXTRA_TEXT));
        // The tracking event is posted asynchronously, so the test waits until the server has
        // received one of type socialsharing.
        StartApp.idleUntil(() -> mServer.trackingEvents().stream().anyMatch(e -> "socialsharing".equals(e.get("eventtype"))), 10_000);
        Map<String, Object> event = mServer.trackingEvents().stream().filter(e -> "socialsharing".equals(e.get("eventtype"))).findFirst().get();
        // The event's user must equal the user id stored in the app's preferences; the value is
        // read through Number because the parsed numeric type is not fixed.
        assertEquals(TWPreferencesHelper.getIntvalue(lightBox, "UD_USER_ID"), ((Number) event.get("user")).intValue());
        String payload = (String) event.get("payload");
        assertTrue(payload, payload.contains("\"channel\":\"facebook\"") && payload.contains("\"articleShareUrl\":\"" + url.replace("=", "\\u003d").replace("&", "\\u0026") + "\""));
    }

    /**
     * Builds a share request carrying only the article's title and content id, the two values the
     * template fills in.
     */
    private static ShareAlert share(String title, String contentId) {
        ShareAlert share = new ShareAlert();
        share.shareArticle = new ShareAlert.ShareArticle();
        share.shareArticle.title = title;
        share.shareArticle.contentId = contentId;
        return share;
    }

    @Test
    public void oneSharingTemplateFillsEachArticleWithItsOwnTitleQuotesIncluded() {
        SharingTemplate template = new SharingTemplate();
        // The template is JSON text with the placeholders [!title!] and [!contentId!] inside its
        // string values.
        template.ReturnMessage = "{\"title\":\"[!title!]\",\"url\":\"share?content=[!contentId!]\"}";
        assertEquals("Harbour bridge reopens", template.getReturnMessage(share("Harbour bridge reopens", "501111")).title);

        // The second call on the same template must use the new article's values, and a title
        // holding double quotes and a backslash must come back unchanged after the filled JSON is
        // parsed.
        SharingTemplate.ReturnMessage second = template.getReturnMessage(share("Mayor: \"C:\\ is ready\"", "501121"));
        assertEquals("Mayor: \"C:\\ is ready\"", second.title);
        assertEquals("share?content=501121", second.url);
    }

    @Test
    public void anArticleTheLightBoxShowsReachesTheSurveySdkUnderTheSessionsTag() throws Exception {
        downloadTheFreeEdition();
        // the session's ErTag (consent given at the start) started the survey SDK
        ErSDK sdk = ErSDK.getInstance(RuntimeEnvironment.getApplication());
        assertEquals("sample-er-tag", field(sdk, "mErTag"));
        // Two reflection steps reach the web view held by the SDK's webview wrapper.
        WebView sdkView = (WebView) field(field(sdk, "mSdkWebview"), "mWebview");
        ShadowWebView sdkPage = shadowOf(sdkView);
        // Waits until the SDK page has been loaded through loadDataWithBaseURL.
        StartApp.idleUntil(() -> sdkPage.getLastLoadDataWithBaseURL() != null, 10_000);
        // Robolectric does not complete page loads, so the test reports the finish to the client
        // itself, after which the initialize call is expected.
        sdkPage.getWebViewClient().onPageFinished(sdkView, "file:///android_asset/dre_index.html");
        // The initialize configuration must start with the session's ErTag.
        assertTrue(sdkPage.getLastLoadedUrl().startsWith("javascript:MinolixER.initialize({\"erTag\":\"sample-er-tag\""));

        // the second article of the publication
        openArticle(501121, 50112L);
        // The article's tracking reaches the SDK later, so the test waits for a script naming
        // openArticleLightBox.
        StartApp.idleUntil(() -> sdkPage.getLastLoadedUrl().contains("\"openArticleLightBox\""), 10_000);

        String track = sdkPage.getLastLoadedUrl();
        // The article view goes out as an elementInViewChanged event whose bundle is edition 501,
        // and the script must name the article shown.
        assertTrue(track, track.startsWith("javascript:MinolixER.track(\"elementInViewChanged\", {\"bundle\":{\"bundleReference\":\"501\""));
        assertTrue(track, track.contains("art-501121"));
    }
}
