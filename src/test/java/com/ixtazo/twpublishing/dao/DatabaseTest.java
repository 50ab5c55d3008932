/*
 * Round-trips one edition through the generated DAO layer. An edition, two publications pointing
 * at it by content package id, three pages under publication 7001 and one Content row are inserted
 * through one session. They are then read back through a second session over a newly opened
 * helper. The writer's session is cleared first, so the assertions check the stored rows rather
 * than the objects the writer built.
 */
package com.ixtazo.twpublishing.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;


import com.ixtazo.twpublishing.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Date;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DatabaseTest {

    /** The database as TWApplication opens it: schema by DevOpenHelper, one session over it. */
    private DaoSession openSession() {
        Context context = RuntimeEnvironment.getApplication();
        // Each call opens the same named database file, so the reader session sees the writer's
        // rows; the null factory selects the platform's default cursor factory.
        DaoMaster.DevOpenHelper helper = new DaoMaster.DevOpenHelper(context, context.getString(R.string.database_name), null);
        SQLiteDatabase database = helper.getWritableDatabase();
        return new DaoMaster(database).newSession();
    }

    @Test
    public void editionWithPublicationsPagesAndContentIsStoredAndReadBack() {
        DaoSession session = openSession();
        ContentPackage edition = new ContentPackage(501);
        edition.setContentPackageName("Morning edition");
        edition.setContentPackageFormat("Daily");
        edition.setContentPackagePublicationDate(new Date(1765670400000L));
        session.getContentPackageDao().insert(edition);

        ContentPackagePublication supplement = new ContentPackagePublication(7002);
        supplement.setContentPackageID(501);
        supplement.setPublicationName("Sport");
        supplement.setPublicationType("Supplement");
        ContentPackagePublication main = new ContentPackagePublication(7001);
        main.setContentPackageID(501);
        main.setPublicationName("Main");
        main.setPublicationType("Main");
        session.getContentPackagePublicationDao().insert(supplement);
        session.getContentPackagePublicationDao().insert(main);

        // Pages are inserted from number 3 down to 1, the reverse of page order, so the later
        // check that page 1 comes first shows the to-many query sorts by page number and not by
        // insertion order.
        for (int number = 3; number >= 1; number--) {
            PublicationPage page = new PublicationPage(90000 + number);
            page.setPageNumber(number);
            page.setPageCategory("News");
            page.setPublicationID(7001);
            session.getPublicationPageDao().insert(page);
        }
        // The arguments are id, publication id and category, in the order the final assertions
        // read them back.
        session.getContentDao().insert(new Content(33, 7001, "News"));

        // Dropping the writer's cached entities keeps the loads below from returning the instances
        // created above.
        session.clear();
        DaoSession reader = openSession();
        ContentPackage stored = reader.getContentPackageDao().load(501L);
        assertEquals("Morning edition", stored.getContentPackageName());
        assertEquals(1765670400000L, stored.getContentPackagePublicationDate().getTime());

        List<ContentPackagePublication> publications = stored.getPublications();
        assertEquals(2, publications.size());
        // Main is loaded by its key rather than picked from the list, because the order of the two
        // publications is not checked here.
        ContentPackagePublication storedMain = reader.getContentPackagePublicationDao().load(7001L);
        List<PublicationPage> pages = storedMain.getPages();
        assertEquals(3, pages.size());
        assertEquals("pages come sorted by number", 1, pages.get(0).getPageNumber());
        assertEquals(3, pages.get(2).getPageNumber());

        Content content = reader.getContentDao().load(33L);
        assertEquals(7001, content.getPublicationID());
        assertEquals("News", content.getCategory());
        // A key that was never inserted loads as null instead of throwing.
        assertNull(reader.getContentDao().load(34L));
    }
}
