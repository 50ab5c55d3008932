/*
 * Opens sample editions in the hybrid reader through the app's home and drives the replica and
 * HTML readers with touches, the page slider, header controls and JavaScript alerts. openEdition
 * starts the app to the side-menu home and opens an edition there; startAsSubscriber logs in
 * first, after which openFromHome opens paid edition 502. The touch helpers find the PDF library's
 * page view on the home, convert newspaper points into view pixels and dispatch down, move and up
 * events, then settle runs the main looper for one second so posted work completes. A stub server
 * runs for each test, the reader data cache is reset before it, and ErSDK's instance is cleared
 * after it.
 */
package com.ixtazo.twpublishing.ui.hybrid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.util.SizeF;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsResult;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Spinner;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import be.minolix.pdfreader.ReplicaReaderComponentFragment;

import com.ixtazo.lib.ersdk.ErSDK;
import com.ixtazo.twpublishing.R;
import com.ixtazo.twpublishing.StartApp;
import com.ixtazo.twpublishing.api.TWApiException;
import com.ixtazo.twpublishing.api.TWLoginHelper;
import com.ixtazo.twpublishing.api.model.TWSpinnerMenuItem;
import com.ixtazo.twpublishing.component.reader.ReaderDataManager;
import com.ixtazo.twpublishing.helper.ContentHelper;
import com.ixtazo.twpublishing.fragment.ReaderFragment;
import com.ixtazo.twpublishing.helper.ContentPackageHelper;
import com.ixtazo.twpublishing.helper.PublicationHelper;
import com.ixtazo.twpublishing.ui.TWDownloadEditionDialogFragment;
import com.ixtazo.twpublishing.ui.TWImageViewerActivity;
import com.ixtazo.twpublishing.ui.to.SideMenuMainActivity;
import com.ixtazo.twpublishing.utils.TWPreferencesHelper;
import com.pspdfkit.ui.PdfFragment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import stubs.server.StubServer;

/**
 * Reading a downloaded edition, opened from the home as a user opens it. Sample edition 501 (free):
 * replica pages Front, an ad page, News, one article on each news page (content id page * 10 + 1),
 * and its nextgen version; 502 (paid) has the supplement "Weekend Culture".
 */
@RunWith(RobolectricTestRunner.class)
public class TWHybridReaderFragmentTest {

    private StubServer mServer;
    /**
     * Set by openEdition or startAsSubscriber; every view lookup and touch helper reads it, so one
     * of those must run first.
     */
    private SideMenuMainActivity mHome;

    @Before
    public void startServer() throws Exception {
        mServer = StartApp.startServer();
        // the reader's data cache lives as long as the process: forget an earlier test's edition
        ReaderDataManager.getInstance().getContentPackage(-1);
        ReaderDataManager.getInstance().getContentPackagePublication(-1);
    }

    @After
    public void stopServer() {
        mServer.stop();
        ErSDK.clearInstance();
    }

    /** From the home: taps the edition, which downloads it and opens it in the reader. */
    private TWHybridReaderFragment openEdition(int contentPackageId) throws Exception {
        // The start is expected to end on the side-menu home, the default style's home.
        mHome = (SideMenuMainActivity) StartApp.startToHome(60_000);
        return openFromHome(contentPackageId);
    }

    private TWHybridReaderFragment openFromHome(int contentPackageId) throws Exception {
        // Waits up to 60 seconds for the edition to download and open in the reader.
        return StartApp.openEdition(mHome, contentPackageId, 60_000);
    }

    private static ReaderFragment replicaReader(TWHybridReaderFragment hybrid) {
        // The replica reader sits in the layout_content container of the hybrid's child fragments;
        // when the HTML reader is shown that container holds a TWHtmlReaderFragment instead.
        return (ReaderFragment) hybrid.getChildFragmentManager().findFragmentById(R.id.layout_content);
    }

    /** The PDF SDK's fragment inside the replica reader component. */
    private static PdfFragment pages(TWHybridReaderFragment hybrid) {
        Fragment component = replicaReader(hybrid).getChildFragmentManager().findFragmentByTag("reader");
        // The PDF fragment lives in the component tagged reader, in its replica_reader_pages
        // container.
        return (PdfFragment) component.getChildFragmentManager().findFragmentById(be.minolix.pdfreader.R.id.replica_reader_pages);
    }

    private void swipeToNextPage() throws Exception {
        View pageView = mHome.findViewById(com.pspdfkit.R.id.pspdf__page_view);
        long time = SystemClock.uptimeMillis();
        // A right-to-left drag at mid height from 80 % to 20 % of the view's width, with events 20
        // ms apart, which the page view should take as a swipe to the next page.
        float y = pageView.getHeight() / 2f;
        pageView.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, pageView.getWidth() * 0.8f, y, 0));
        pageView.dispatchTouchEvent(MotionEvent.obtain(time, time + 20, MotionEvent.ACTION_MOVE, pageView.getWidth() * 0.5f, y, 0));
        pageView.dispatchTouchEvent(MotionEvent.obtain(time, time + 40, MotionEvent.ACTION_UP, pageView.getWidth() * 0.2f, y, 0));
        settle();
    }

    /** Lets the main thread run what the app posts for later (e.g. the header's selection). */
    private static void settle() {
        // idleFor advances the main looper's clock by one second and runs every message due within
        // it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /**
     * Taps the first page, shown alone when the edition opens, at a point given in the newspaper's
     * points (768 x 1024, from the bottom left), as the article and enrichment areas are given.
     */
    private void tapPage(TWHybridReaderFragment hybrid, float x, float y) {
        PointF point = toView(hybrid, x, y);
        tapView(point.x, point.y);
    }

    private PointF toView(TWHybridReaderFragment hybrid, float x, float y) {
        View pageView = mHome.findViewById(com.pspdfkit.R.id.pspdf__page_view);
        SizeF page = pages(hybrid).getPageSize(0);
        // The page is fitted into the view with its aspect ratio kept, so the smaller of the two
        // ratios wins. For a 1080 x 1920 view and a 768 x 1024 page, scale is min(1.406, 1.875) =
        // 1.406, giving a 1080 x 1440 page.
        float scale = Math.min(pageView.getWidth() / page.getWidth(), pageView.getHeight() / page.getHeight());
        // The fitted page is centred horizontally; in the example the leftover width is zero, so
        // left is 0.
        float left = (pageView.getWidth() - page.getWidth() * scale) / 2;
        // The page's bottom edge sits half its height below the view's centre: (1920 + 1440) / 2 =
        // 1680 in the example.
        float bottom = (pageView.getHeight() + page.getHeight() * scale) / 2;
        // Points are scaled from the 768 x 1024 newspaper grid to the page size, and y is
        // subtracted because points count from the bottom. Point (100, 150) in the example becomes
        // (140.6, 1469.1).
        return new PointF(left + x / 768 * page.getWidth() * scale, bottom - y / 1024 * page.getHeight() * scale);
    }

    private void tapView(float x, float y) {
        View pageView = mHome.findViewById(com.pspdfkit.R.id.pspdf__page_view);
        long time = SystemClock.uptimeMillis();
        // A tap is a down and an up at the same point 20 ms apart, with no move in between.
        pageView.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
        pageView.dispatchTouchEvent(MotionEvent.obtain(time, time + 20, MotionEvent.ACTION_UP, x, y, 0));
        settle();
    }

    @Test
    public void theReplicaPagesTurnAndTheSliderAndHeaderFollow() throws Exception {
        TWHybridReaderFragment hybrid = openEdition(501);
        ReaderFragment reader = replicaReader(hybrid);
        // On a phone the edition opens one page at a time on the first page.
        assertEquals(ReplicaReaderComponentFragment.Controller.PageMode.SINGLE_PAGE, reader.getPageMode());
        assertEquals(0, reader.getCurrentPageIndex());
        SeekBar slider = mHome.findViewById(R.id.pagerSeekBar);
        // Three pages give slider positions 0 to 2.
        assertEquals(2, slider.getMax());

        swipeToNextPage();
        assertEquals(1, reader.getCurrentPageIndex());
        assertEquals(1, slider.getProgress());
        // Turning the page also records page 1 as the last page read of publication 5011.
        assertEquals(1, PublicationHelper.publicationForPublicationId(5011, mHome).getLastPage());

        // the slider dragged to its end opens the last page, whose section the header shows
        long time = SystemClock.uptimeMillis();
        // The end of the slider's track lies at its width minus the right padding.
        float end = slider.getWidth() - slider.getPaddingRight();
        slider.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, end, slider.getHeight() / 2f, 0));
        slider.dispatchTouchEvent(MotionEvent.obtain(time, time + 20, MotionEvent.ACTION_UP, end, slider.getHeight() / 2f, 0));
        settle();
        assertEquals(2, reader.getCurrentPageIndex());
        // The header's section spinner then selects the entry of the last page, shown in capitals.
        assertEquals("NEWS", ((TWSpinnerMenuItem) ((Spinner) mHome.findViewById(R.id.spinnerMore)).getSelectedItem()).getMenuName());
    }

    @Test
    @Config(qualifiers = StartApp.TABLET)
    public void onATabletInLandscapeThePagesShowAsSpreadsAfterTheCover() throws Exception {
        // the paper version chosen as reading mode (a tablet's default is the digital one)
        TWPreferencesHelper.saveIntValue(RuntimeEnvironment.getApplication(), 1, TWPreferencesHelper.UserPrefs.UD_PREFERED_READER);
        TWHybridReaderFragment hybrid = openEdition(501);
        ReaderFragment reader = replicaReader(hybrid);
        // On a tablet with the paper version chosen, pages open as spreads.
        assertEquals(ReplicaReaderComponentFragment.Controller.PageMode.DOUBLE_PAGE, reader.getPageMode());
        assertEquals(0, reader.getCurrentPageIndex());

        swipeToNextPage();
        // the spread of pages 1 and 2; the reader counts it as page 1
        assertEquals(1, reader.getCurrentPageIndex());
        // The bottom bar reports the same position as the reader.
        assertEquals(1, ((TWBottomBarInterface) hybrid.getChildFragmentManager().findFragmentById(R.id.layout_bottom)).getCurrentPosition());
        assertEquals(1, PublicationHelper.publicationForPublicationId(5011, mHome).getLastPage());

        // the header's page-mode button turns the spreads into single pages
        mHome.findViewById(R.id.btnSwitchNewspaper).performClick();
        settle();
        assertEquals(ReplicaReaderComponentFragment.Controller.PageMode.SINGLE_PAGE, replicaReader(hybrid).getPageMode());
    }

    @Test
    @Config(qualifiers = StartApp.TABLET)
    public void reopenedInLandscapeInSinglePagesTheEditionShowsItsLastPageAndKeepsItsPageNumbers() throws Exception {
        // Chooses the paper version as reading mode, as the previous test does.
        TWPreferencesHelper.saveIntValue(RuntimeEnvironment.getApplication(), 1, TWPreferencesHelper.UserPrefs.UD_PREFERED_READER);
        // landscape reading in single pages
        TWPreferencesHelper.saveIntValue(RuntimeEnvironment.getApplication(), 0, "ReplicaPageMode");
        TWHybridReaderFragment first = openEdition(501);
        List<Integer> numbers = new ArrayList<>();
        // Records the page numbers of the first opening to compare with the reopened edition.
        first.getPublicationPagesList().forEach(page -> numbers.add(page.getPageNumber()));
        swipeToNextPage();
        assertEquals(1, PublicationHelper.publicationForPublicationId(5011, mHome).getLastPage());

        // Opens the same edition again from the home, which replaces the hybrid reader fragment.
        mHome.onContentPackageClicked(ContentPackageHelper.contentPackageForContentPackageId(501, mHome), false, true);
        // Waits for a different hybrid fragment than the first, and for it to be resumed.
        StartApp.idleUntil(() -> mHome.getHybridReaderFragment() != first && mHome.getHybridReaderFragment().isResumed(), 30_000);
        settle();
        TWHybridReaderFragment again = mHome.getHybridReaderFragment();
        // The reopened edition starts on page index 1, the last page saved before.
        assertEquals(1, replicaReader(again).getCurrentPageIndex());
        assertEquals(1, PublicationHelper.publicationForPublicationId(5011, mHome).getLastPage());
        List<Integer> numbersAgain = new ArrayList<>();
        again.getPublicationPagesList().forEach(page -> numbersAgain.add(page.getPageNumber()));
        // The page numbers must match the first opening's, in the same order.
        assertEquals(numbers, numbersAgain);
    }

    @Test
    @Config(qualifiers = StartApp.TABLET)
    public void onATabletTheHeaderShowsTheEditionsSectionsAndOpensOne() throws Exception {
        TWPreferencesHelper.saveIntValue(RuntimeEnvironment.getApplication(), 1, TWPreferencesHelper.UserPrefs.UD_PREFERED_READER);
        TWHybridReaderFragment hybrid = openEdition(501);
        // Each child of the category layout is a TextView labelled with one section.
        ViewGroup sections = mHome.findViewById(R.id.catLayout);
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < sections.getChildCount(); i++) {
            labels.add(((TextView) sections.getChildAt(i)).getText().toString());
        }
        // the sections of the edition's pages, the ad page left out
        assertEquals(Arrays.asList("Front", "News"), labels);
        // Tapping News jumps to page index 2, after Front and the ad page.
        sections.getChildAt(1).performClick();
        settle();
        assertEquals(2, replicaReader(hybrid).getCurrentPageIndex());
    }

    @Test
    public void aTapOnAnArticleShowsItInTheLightbox() throws Exception {
        TWHybridReaderFragment hybrid = openEdition(501);
        // the front page's article covers x 20..280, y 60..260
        tapPage(hybrid, 100, 150);

        // The lightbox is started for a result; its intent must name the lightbox class and carry
        // the tapped article's content id.
        Intent lightbox = shadowOf(mHome).getNextStartedActivityForResult().intent;
        assertEquals(TWArticleLightBoxActivity.class.getName(), lightbox.getComponent().getClassName());
        assertEquals(501111, lightbox.getIntExtra(TWArticleLightBoxActivity.CONTENT_ID, 0));

        TWArticleLightBoxActivity activity = Robolectric.buildActivity(TWArticleLightBoxActivity.class, lightbox).setup().get();
        ViewPager articles = activity.findViewById(R.id.view_pager);
        // The article shown is taken as the pager's child at the current item index.
        WebView article = (WebView) articles.getChildAt(articles.getCurrentItem());
        StartApp.idleUntil(() -> shadowOf(article).getLastLoadDataWithBaseURL() != null, 10_000);
        // The article HTML arrives through loadDataWithBaseURL and must contain the headline.
        assertTrue(shadowOf(article).getLastLoadDataWithBaseURL().data.contains("Harbour bridge reopens after repairs"));
    }

    @Test
    public void aTapOnAnEnrichmentOpensIt() throws Exception {
        // the front page's article has an image enrichment (content item 501114)
        TWHybridReaderFragment hybrid = openEdition(501);
        // The enrichment's file must have come with the edition's download.
        assertTrue(ContentHelper.filePathForContentItemId(5011, 501114, mHome).exists());

        // its icon sits in the top right corner of the article's area (x 20..280, y 60..260); the
        // page is drawn as a screen draws it (Robolectric draws no window), which places the icon
        Bitmap icon = BitmapFactory.decodeResource(mHome.getResources(), R.drawable.enrichment_image);
        View pageView = mHome.findViewById(com.pspdfkit.R.id.pspdf__page_view);
        pageView.draw(new Canvas(Bitmap.createBitmap(pageView.getWidth(), pageView.getHeight(), Bitmap.Config.ARGB_8888)));
        // The top right corner of the article's area is (280, 260) in points, the largest x and y,
        // since y counts from the bottom.
        PointF corner = toView(hybrid, 280, 260);
        // Aims at the icon's centre, taken as inset 10 pixels from that corner: left of the right
        // edge and below the top edge, since view y grows downwards.
        tapView(corner.x - 10 - icon.getWidth() / 2f, corner.y + 10 + icon.getHeight() / 2f);

        Intent viewer = shadowOf(mHome).getNextStartedActivity();
        assertEquals(TWImageViewerActivity.class.getName(), viewer.getComponent().getClassName());
        TWImageViewerActivity activity = Robolectric.buildActivity(TWImageViewerActivity.class, viewer).setup().get();
        // The viewer must show one image with its caption.
        assertEquals(1, ((ViewPager) activity.findViewById(R.id.imageViewerPager)).getAdapter().getCount());
        assertEquals("The bridge at night", ((TextView) activity.findViewById(R.id.imageViewerCaption)).getText().toString());
    }

    @Test
    @Config(qualifiers = StartApp.TABLET)
    public void onATabletTheEditionOpensInTheHtmlReaderAndItsPagesTurn() throws Exception {
        TWHybridReaderFragment hybrid = openEdition(501);
        // Without a saved reading mode the tablet opens the HTML reader in the content container.
        TWHtmlReaderFragment reader = (TWHtmlReaderFragment) hybrid.getChildFragmentManager().findFragmentById(R.id.layout_content);
        WebView page = reader.getView().findViewById(R.id.htmlWebview);
        // The HTML reader starts by loading the page's index.html.
        assertTrue(shadowOf(page).getLastLoadedUrl().endsWith("/index.html"));

        // the nextgen page asks for its pages, then reports the one shown
        jsAlert(page, "getResources");
        // The answer to getResources is a loaded URL naming the JSON of the nextgen publication's
        // page.
        assertTrue(shadowOf(page).getLastLoadedUrl().contains("publicationpage-50122.json"));
        jsAlert(page, "{\"pagePosition\":1}");
        assertEquals(1, ((TWBottomBarInterface) hybrid.getChildFragmentManager().findFragmentById(R.id.layout_bottom)).getCurrentPosition());
        // The reported position is saved as last page 1 of publication 5012, the nextgen version.
        assertEquals(1, PublicationHelper.publicationForPublicationId(5012, mHome).getLastPage());
    }

    private static void jsAlert(WebView page, String message) {
        // The JsResult's listener does nothing, so confirming or cancelling the alert has no
        // effect.
        JsResult result = new JsResult(r -> { });
        // Delivers the message straight to the chrome client's onJsAlert, the way the page's
        // script would raise it.
        shadowOf(page).getWebChromeClient().onJsAlert(page, "file:///index.html", message, result);
        settle();
    }

    /** Starts the app and logs in as a subscriber (sample edition 502 is paid). */
    private void startAsSubscriber() throws Exception {
        mHome = (SideMenuMainActivity) StartApp.startToHome(60_000);
        // A one-element array lets the anonymous listener set the flag, since a captured local
        // must stay effectively final.
        boolean[] loggedIn = {false};
        TWLoginHelper login = new TWLoginHelper(mHome);
        login.setOnSubscriptionsHelperListener(new TWLoginHelper.onSubscriptionsHelperListener() {
            @Override
            public void onLoginResult() {
                loggedIn[0] = true;
            }

            @Override
            public void onApiException(TWApiException exception) {
                // A failed login throws inside the callback, failing the test rather than leaving
                // the wait to time out.
                throw new AssertionError("login failed", exception);
            }
        });
        // Logs in with the primary authentication provider; the wait below ends once onLoginResult
        // runs.
        login.authenticate("subscriber@example.com", "daily2025", TWLoginHelper.getPrimaryAuthenticationProvider(mHome), true);
        StartApp.idleUntil(() -> loggedIn[0], 30_000);
    }

    @Test
    public void aSupplementChosenInTheSectionMenuIsDownloadedAndOpened() throws Exception {
        startAsSubscriber();
        TWHybridReaderFragment hybrid = openFromHome(502);
        // Edition 502 opens on its first publication, 5021.
        assertEquals(5021, hybrid.getPublication().getPublicationID());

        Spinner sections = mHome.findViewById(R.id.spinnerMore);
        int supplement = -1;
        // Looks up the supplement's index by its menu name; if no entry matches, supplement stays
        // -1.
        for (int i = 0; i < sections.getCount(); i++) {
            if (((TWSpinnerMenuItem) sections.getItemAtPosition(i)).getMenuName().equals("WEEKEND CULTURE")) {
                supplement = i;
            }
        }
        long time = SystemClock.uptimeMillis();
        sections.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 1, 1, 0));
        sections.setSelection(supplement);
        // Waits until the supplement publication 5023 is downloaded and the hybrid reader shows
        // it.
        StartApp.idleUntil(() -> PublicationHelper.publicationForPublicationId(5023, mHome).getDownloaded()
                && hybrid.getPublication().getPublicationID() == 5023, 60_000);
        settle();
        // The PDF's page count must equal the hybrid's page list, so the pages shown are the
        // supplement's.
        assertEquals(hybrid.getPublicationPagesList().size(), pages(hybrid).getPageCount());
    }

    @Test
    public void theSupplementsScreenOffersASupplementForDownloadThenItOpens() throws Exception {
        startAsSubscriber();
        TWHybridReaderFragment hybrid = openFromHome(502);
        // the supplements screen as the reader starts it (supplements style 1)
        Intent intent = new Intent(mHome, TWSupplementsActivity.class).putExtra("CONTENTPACKAGE_ID", 502L);
        TWSupplementsActivity supplements = Robolectric.buildActivity(TWSupplementsActivity.class, intent).setup().get();
        LinearLayout list = supplements.findViewById(R.id.supplementsList);
        // The supplements screen lists one supplement.
        assertEquals(1, list.getChildCount());
        list.getChildAt(0).findViewById(R.id.btnSupplementDownload).performClick();
        // The download button ends the screen with RESULT_DOWNLOAD.
        assertEquals(TWSupplementsActivity.RESULT_DOWNLOAD, shadowOf(supplements).getResultCode());
        // Robolectric does not route the result between these activities, so the test hands it to
        // the hybrid with request code 10.
        hybrid.onActivityResult(10, shadowOf(supplements).getResultCode(), shadowOf(supplements).getResultIntent());

        StartApp.idleUntil(() -> hybrid.getChildFragmentManager().findFragmentByTag("new_edition_dialog") != null, 10_000);
        settle();
        TWDownloadEditionDialogFragment offer = (TWDownloadEditionDialogFragment) hybrid.getChildFragmentManager().findFragmentByTag("new_edition_dialog");
        ((AlertDialog) offer.getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        StartApp.idleUntil(() -> PublicationHelper.publicationForPublicationId(5023, mHome).getDownloaded()
                && hybrid.getPublication().getPublicationID() == 5023, 60_000);
        settle();
        // The offer dialog is gone once the supplement has opened.
        assertNull(hybrid.getChildFragmentManager().findFragmentByTag("new_edition_dialog"));
    }
}
