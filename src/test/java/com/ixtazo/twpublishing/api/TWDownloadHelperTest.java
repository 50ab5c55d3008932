/*
 * Drives the download helpers against a StubServer that serves stubs/server/data, with its base
 * URL saved as the API URL. Each helper gets a listener that appends a short word to the shared
 * events list. The test turns the main looper until the word it needs appears, as the app's main
 * thread would. Results are then read back through daoSession, after clearing its cache so values
 * come from storage, and from the files under the base directory.
 */
package com.ixtazo.twpublishing.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.ixtazo.twpublishing.StartApp;
import com.ixtazo.twpublishing.TWApplication;
import com.ixtazo.twpublishing.dao.ContentDao;
import com.ixtazo.twpublishing.dao.ContentPackage;
import com.ixtazo.twpublishing.dao.ContentPackagePublicationDao;
import com.ixtazo.twpublishing.helper.ContentHelper;
import com.ixtazo.twpublishing.helper.ContentPackageHelper;
import com.ixtazo.twpublishing.helper.FileLocationHelper;
import com.ixtazo.twpublishing.helper.PublicationHelper;
import com.ixtazo.twpublishing.helper.PublicationPageHelper;
import com.ixtazo.twpublishing.utils.TWPreferencesHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.nio.file.StandardOpenOption;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import stubs.server.StubServer;

/**
 * The download job against the publisher stand-in, in the order the home runs it: session, edition
 * list, paywall gate, authorization, download.
 */
@RunWith(RobolectricTestRunner.class)
public class TWDownloadHelperTest {
    /**
     * The application Robolectric created for this test. Its preferences, database and download
     * state are reset for each test.
     */
    private final TWApplication app = (TWApplication) RuntimeEnvironment.getApplication();
    /**
     * A started plain activity, because the initializer and isAbleToDownloadContentPackage take an
     * Activity.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    /**
     * Copy-on-write because listener callbacks may add from worker threads while the test thread
     * scans the list.
     */
    private final List<String> events = new CopyOnWriteArrayList<>();
    private StubServer server;

    @Before
    public void startServer() throws Exception {
        // Port 0 takes a free port; baseUrl gives the address the app must then call.
        server = StubServer.start(0, new File("stubs/server/data"));
        // Points the app's API base at this server before any request is made.
        TWPreferencesHelper.saveStringValue(app, server.baseUrl(), "UD_APIURL");
        // a device with room for an edition (Robolectric's disk reports no free blocks)
        ShadowStatFs.registerStats(FileLocationHelper.minolixBaseDirectory(app), 100000, 50000, 50000);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Turns the main looper until the job has reported the event, as the app's main thread would. */
    private void await(String event) throws InterruptedException {
        // Stops as soon as the event is present. After 60 seconds it fails with every event seen
        // so far.
        for (long end = System.currentTimeMillis() + 60000; !events.contains(event); Thread.sleep(10)) {
            shadowOf(Looper.getMainLooper()).idle();
            if (System.currentTimeMillis() > end) {
                fail("no " + event + " in " + events);
            }
        }
    }

    /**
     * Opens a session, downloads the edition list, and returns the stored row for the id. The list
     * must finish first, or the row is not in the database yet.
     */
    private ContentPackage openSessionAndListEditions(long contentPackageId) throws Exception {
        StartApp.openSession();
        TWContentPackageDownloaderHelper list = new TWContentPackageDownloaderHelper(app);
        list.setOnContentPackageDownloaderHelperListener(new TWContentPackageDownloaderHelper.onContentPackageDownloaderHelperListener() {
            @Override
            public void onContentPackageListFinished() {
                events.add("list");
            }

            @Override
            public void onApiException(TWApiException e) {
                events.add("list failed");
            }
        });
        list.downloadContentPackageList();
        await("list");
        // Reads the edition from the table the list just filled.
        return ContentPackageHelper.contentPackageForContentPackageId(contentPackageId, app);
    }

    /** TWDownloadInitializerHelper.prepareDownload as the home calls it; the outcome lands in events. */
    private void prepareDownload(ContentPackage contentPackage) throws Exception {
        // The edition id is narrowed to int for the constructor; the ids used here are small.
        TWDownloadInitializerHelper initializer = new TWDownloadInitializerHelper(activity, (int) contentPackage.getContentPackageID());
        initializer.setOnDownloadInitializerListener(new TWDownloadInitializerHelper.onDownloadInitializerHelperListener() {
            @Override
            public void onInitizalierDidSucceed() {
                events.add("authorized");
            }

            @Override
            public void onApiException(TWApiException e) {
                // Both forms are kept: tests match the message, while the wait loop below looks
                // for the bare word.
                events.add("refused: " + e.getMessage());
                events.add("refused");
            }
        });
        initializer.prepareDownload();
        // Waits for either outcome; the caller then checks which one arrived.
        while (!events.contains("authorized") && !events.contains("refused")) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    private void startDownload(ContentPackage contentPackage) {
        // Each callback appends a word. Progress is truncated to whole units, so 100.0 of 100
        // appears as "progress 100/100".
        TWDownloadHelper.getInstance(app).startDownload(contentPackage, new TWDownloadHelper.onDownloadHelperListener<Object>(this) {
            @Override
            public void onDownloadProgress(float progress, int max, String message) {
                events.add("progress " + (int) progress + "/" + max);
            }

            @Override
            public void onDownloadFailed(TWApiException exception) {
                events.add("failed");
            }

            @Override
            public void onDownloadCompleted() {
                events.add("completed");
            }

            @Override
            public void onToDownloadComplete() {
                events.add("to");
            }

            @Override
            public void onPdfDownloadComplete() {
                events.add("pdf");
            }
        }, true);
    }

    @Test
    public void aFreeEditionInBothVersionsLeavesItsRowsAndFilesAndIsConfirmed() throws Exception {
        // Asks for the tablet-optimized and PDF mode, so one download yields both the pdf and the
        // to callbacks checked below.
        TWPreferencesHelper.saveIntValue(app, TWDownloadHelper.DownloadMode.DownloadModeTabletOptimizedAndPDF.ordinal(), "UD_PREFERED_READER");
        ContentPackage edition = openSessionAndListEditions(501);
        // The client-side gate lets the free edition 501 through; the paid 502 fails it in the
        // next test.
        assertTrue(TWDownloadHelper.isAbleToDownloadContentPackage(edition, activity));
        prepareDownload(edition);
        assertTrue(events.toString(), events.contains("authorized"));

        startDownload(edition);
        // completed is the last callback; pdf, to and progress must already be in the list by
        // then.
        await("completed");

        assertTrue(events.toString(), events.contains("pdf") && events.contains("to") && events.contains("progress 100/100"));
        assertFalse(app.isDownloading());
        // Drops cached entities so load returns the rows as stored, not objects changed in memory
        // during the download.
        app.daoSession.clear();
        assertTrue(app.daoSession.getContentPackageDao().load(501L).getContentPackageDownloaded());
        ContentPackagePublicationDao publications = app.daoSession.getContentPackagePublicationDao();
        assertTrue(publications.load(5011L).getDownloaded());
        assertTrue(publications.load(5012L).getDownloaded());
        // Pages of category Ad are left out, so the count is the edition's own two pages whatever
        // interstitials the data adds.
        assertEquals(2, PublicationHelper.pagesDownloadedForPublicationID(5011, app).stream().filter(p -> !"Ad".equals(p.getPageCategory())).count());
        assertEquals(2, app.daoSession.getContentDao().queryBuilder().where(ContentDao.Properties.PublicationID.eq(5011)).count());
        // the replica files
        assertEquals("%PDF", new String(Files.readAllBytes(PublicationPageHelper.pdfFilePathForPublicationPageID(5011, 50112, app).toPath()), "US-ASCII").substring(0, 4));
        assertTrue(PublicationPageHelper.previewThumbnailFilePathForPublicationPageID(5011, 50112, app).length() > 0);
        assertTrue(ContentHelper.filePathForContentItemId(5011, 501123, app).length() > 0);
        // the nextgen publication and reader, where the readers look
        boolean night = TWAppManager.isNightEdition(app);
        assertNotNull(ContentPackageHelper.publicationFileForContentPackageId(501, app, night));
        assertEquals(2, ContentPackageHelper.publicationPagesForTOContentPackageID(501, app).size());
        assertTrue(new File(ContentPackageHelper.unzipHTMLFilePathForContentPackageID(501, app, night), "index.html").exists());
    }

    @Test
    public void aPaidEditionWithoutSubscriptionIsRefusedAndOpensNoFiles() throws Exception {
        ContentPackage edition = openSessionAndListEditions(502);
        // the home sends the user to the paywall
        assertFalse(TWDownloadHelper.isAbleToDownloadContentPackage(edition, activity));
        // and the server refuses it too
        prepareDownload(edition);
        // The message is the one the server's refusal carried in TWApiException.
        assertTrue(events.toString(), events.contains("refused: download refused"));
        assertFalse(app.isDownloading());
        // Neither the replica folder nor the nextgen file exists, so the refused edition left
        // nothing on disk.
        assertFalse(PublicationPageHelper.publicationPath(5021, app).exists());
        assertFalse(ContentPackageHelper.publicationFileForContentPackageId(502, app, TWAppManager.isNightEdition(app)) != null);
        // No entry in the base directory names 502, so no folder or file was started for the
        // edition.
        assertEquals(0, FileLocationHelper.minolixBaseDirectory(app).list((dir, name) -> name.contains("502")).length);
    }

    @Test
    public void aServerFailureReachesOnDownloadFailed() throws Exception {
        ContentPackage edition = openSessionAndListEditions(501);
        prepareDownload(edition);
        // Session, list and authorization have already succeeded; stopping the server only now
        // makes the download step itself fail.
        server.stop();

        startDownload(edition);
        await("failed");

        assertFalse(events.contains("completed"));
        assertFalse(app.isDownloading());
        app.daoSession.clear();
        // The edition row stays not downloaded after the failure, so the home can offer it again.
        assertFalse(app.daoSession.getContentPackageDao().load(501L).getContentPackageDownloaded());
    }

    @Test
    public void twoInterstitialsOnOnePageLeaveTheReplicaPagesNumberedWithoutGaps() throws Exception {
        // the stand-in's data with a second interstitial for page 2
        Path data = Files.createTempDirectory("data");
        Path given = new File("stubs/server/data").toPath();
        try (Stream<Path> files = Files.walk(given)) {
            // Files.walk yields a folder before its contents, and copying a folder creates an
            // empty one, so subfolders exist before their files. The root maps to data itself
            // through the empty relative path.
            for (Path file : (Iterable<Path>) files::iterator) {
                Files.copy(file, data.resolve(given.relativize(file).toString()), StandardCopyOption.REPLACE_EXISTING);
            }
        }
        // The extra rule goes into the copy only, so the shared data folder and the other tests
        // stay unchanged.
        Files.write(data.resolve("profiles.txt"), "Ad|interstitials|interstitial.jpg|2\n".getBytes("UTF-8"), StandardOpenOption.APPEND);
        server.stop();
        // The restarted server listens on a new port, so the API URL is saved again.
        server = StubServer.start(0, data.toFile());
        TWPreferencesHelper.saveStringValue(app, server.baseUrl(), "UD_APIURL");
        // PDF mode alone, since only the replica page numbering is checked.
        TWPreferencesHelper.saveIntValue(app, TWDownloadHelper.DownloadMode.DownloadModePDF.ordinal(), "UD_PREFERED_READER");
        ContentPackage edition = openSessionAndListEditions(501);
        prepareDownload(edition);

        startDownload(edition);
        await("completed");

        app.daoSession.clear();
        // pages 1 and 2 of the edition with the two interstitials before page 2
        assertEquals("[1, 2, 3, 4]", PublicationHelper.pagesDownloadedForPublicationID(5011, app).stream()
                .map(p -> p.getPageNumber()).sorted().collect(Collectors.toList()).toString());
    }
}
