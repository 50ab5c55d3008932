/*
 * Feeds TWContentPackageDownloaderParser edition lists written as JSON and checks what it stores
 * in the ContentPackage table. New editions are inserted; known ones are updated while keeping
 * their local downloaded flag. The quality column separates editions in the latest list from those
 * that dropped out. Single quotes work because org.json's parser accepts them.
 */
package com.ixtazo.twpublishing.api.parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ixtazo.twpublishing.TWApplication;
import com.ixtazo.twpublishing.dao.ContentPackage;
import com.ixtazo.twpublishing.dao.ContentPackageDao;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TWContentPackageDownloaderParserTest {

    /**
     * Builds one edition whose thumbnail id is id times 10, with products on channels 2 and 9.
     * Edition 11 gets ThumbnailId 110 and product edition_11 at 1.49.
     */
    private static String edition(int id, String name, String date) {
        return "{'ContentPackageId':'" + id + "','ContentPackageName':'" + name + "','ContentPackageFormat':'Daily',"
                + "'Status':'Published','ThumbnailId':'" + (id * 10) + "','PublicationDate':'" + date + "T05:00:00',"
                + "'ContentPackageExpirationDate':'2099-01-01T00:00:00',"
                + "'StoreProducts':[{'Channel':2,'ProductReference':'edition_" + id + "','Price':'1.49'},"
                + "                 {'Channel':9,'ProductReference':'other','Price':'9.99'}]}";
    }

    @Test
    public void theEditionListInsertsNewEditionsUpdatesKnownOnesAndMarksMissingOnesStale() throws Exception {
        TWApplication app = (TWApplication) RuntimeEnvironment.getApplication();
        ContentPackageDao dao = app.daoSession.getContentPackageDao();
        TWContentPackageDownloaderParser parser = new TWContentPackageDownloaderParser(app);

        // The second argument is the download token saved on each inserted row.
        parser.contentpackageListFinished(new JSONArray("[" + edition(11, "Monday", "2025-12-01") + "," + edition(12, "Tuesday", "2025-12-02") + "]"), "daily");
        ContentPackage monday = dao.load(11L);
        assertEquals("Monday", monday.getContentPackageName());
        assertEquals("daily", monday.getDownloadToken());
        // The channel 2 product is the one stored; the channel 9 product at 9.99 does not reach
        // the row.
        assertEquals("edition_11", monday.getContentPackageiTunesID());
        assertEquals("1.49", monday.getContentPackagePrice());
        assertEquals(110, (int) monday.getThumbnailPublicationPageID());
        assertFalse(monday.getContentPackageDownloaded());

        // Marks the edition downloaded locally before the next list, to prove an update keeps that
        // flag.
        monday.setContentPackageDownloaded(true);
        dao.update(monday);
        // This list holds only edition 11 with a new name, so 12 counts as missing from it.
        parser.contentpackageListFinished(new JSONArray("[" + edition(11, "Monday (new)", "2025-12-01") + "]"), "daily");

        // Clears cached entities so the reloads read what the parser wrote.
        app.daoSession.clear();
        monday = dao.load(11L);
        assertEquals("Monday (new)", monday.getContentPackageName());
        assertTrue(monday.getContentPackageDownloaded());
        // Quality "1" marks the edition present in the latest list; edition 12, absent from it,
        // now holds "0".
        assertEquals("1", monday.getQuality());
        assertEquals("0", dao.load(12L).getQuality());
        // Two rows remain: the missing edition is kept, not deleted, and the update added no
        // duplicate.
        assertEquals(2, dao.count());
    }

    @Test
    public void anEditionWithoutAThumbnailIsMergedWithTheRestOfTheList() throws Exception {
        TWApplication app = (TWApplication) RuntimeEnvironment.getApplication();
        ContentPackageDao dao = app.daoSession.getContentPackageDao();
        TWContentPackageDownloaderParser parser = new TWContentPackageDownloaderParser(app);

        // The replace turns the quoted thumbnail id of edition 13 into JSON null, the case under
        // test.
        String noThumbnail = edition(13, "Wednesday", "2025-12-03").replace("'ThumbnailId':'130'", "'ThumbnailId':null");
        parser.contentpackageListFinished(new JSONArray("[" + noThumbnail + "," + edition(14, "Thursday", "2025-12-04") + "]"), "daily");

        // Both rows exist, so the edition without a thumbnail neither stopped the list nor dropped
        // its neighbour.
        assertEquals("Wednesday", dao.load(13L).getContentPackageName());
        assertEquals("Thursday", dao.load(14L).getContentPackageName());
    }
}
