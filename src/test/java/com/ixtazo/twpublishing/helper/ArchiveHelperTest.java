/*
 * Checks the archive sweep with its default 14-day window. Editions published before the window
 * lose their downloaded flag, except when one of their publications is still downloaded with a
 * shelf date in the future. Three downloaded editions are seeded through the application's own
 * session: one day old, thirty days old, and thirty days old with a publication shelved until ten
 * days ahead. The sweep runs, and the flags are read again after the session cache is cleared.
 */
package com.ixtazo.twpublishing.helper;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ixtazo.twpublishing.TWApplication;
import com.ixtazo.twpublishing.dao.ContentPackage;
import com.ixtazo.twpublishing.dao.ContentPackageDao;
import com.ixtazo.twpublishing.dao.ContentPackagePublication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class ArchiveHelperTest {
    private final TWApplication app = (TWApplication) RuntimeEnvironment.getApplication();
    /**
     * The DAO comes from the application's session, so the rows inserted here live in the same
     * session the application object carries.
     */
    private final ContentPackageDao dao = app.daoSession.getContentPackageDao();

    /**
     * A negative count gives a future date: daysAgo(-10) is ten days ahead.
     */
    private static Date daysAgo(int days) {
        return new Date(System.currentTimeMillis() - TimeUnit.DAYS.toMillis(days));
    }

    private void downloadedEdition(long id, int daysAgo) {
        ContentPackage edition = new ContentPackage(id);
        edition.setContentPackageName("Edition " + id);
        edition.setContentPackageFormat("Daily");
        edition.setDownloadToken("daily");
        edition.setContentPackagePublicationDate(daysAgo(daysAgo));
        edition.setContentPackageDownloaded(true);
        dao.insert(edition);
    }

    @Test
    public void editionsOlderThanTheArchiveWindowAreArchivedUnlessAPublicationIsStillOnTheShelf() {
        // AsyncTask work then runs inline on the test thread, so the sweep needs no separate
        // waiting.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        downloadedEdition(1, 1);
        downloadedEdition(2, 30);
        downloadedEdition(3, 30);
        ContentPackagePublication kept = new ContentPackagePublication(300);
        kept.setPublicationName("Supplement");
        kept.setPublicationType("Supplement");
        kept.setContentPackageID(3L);
        kept.setDownloaded(true);
        // The shelf date is stored as a string with no time zone, ten days in the future;
        // Locale.US keeps the digits ASCII.
        kept.setShelfDate(new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US).format(daysAgo(-10)));
        app.daoSession.getContentPackagePublicationDao().insert(kept);

        // A one-element array lets the anonymous listener record the callback, since captured
        // locals must be effectively final.
        final boolean[] archived = {false};
        ArchiveHelper helper = new ArchiveHelper(app);
        helper.setOnArchiveHelperListener(new ArchiveHelper.onArchiveHelperListener() {
            @Override
            public void onArchived() {
                archived[0] = true;
            }
        });
        helper.archiveContentPackages(); // default window: 14 days

        // Clearing the cache makes the loads below read the flags as stored, not as held in
        // memory.
        app.daoSession.clear();
        assertTrue(archived[0]);
        // Edition 1 is one day old, inside the window. Edition 2 is thirty days old with no
        // publication and is archived. Edition 3 is equally old but kept by its shelved
        // publication.
        assertTrue(dao.load(1L).getContentPackageDownloaded());
        assertFalse(dao.load(2L).getContentPackageDownloaded());
        assertTrue(dao.load(3L).getContentPackageDownloaded());
    }
}
