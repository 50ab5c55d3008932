/*
 * Static helpers that answer questions about content packages, their publications and their pages,
 * and that build the disk paths where package zips, unpacked folders, advertise images and teaser
 * lists are kept. The database queries go through the greenDAO session on the application object,
 * so their Context must belong to an app whose Application is TWApplication. Availability checks
 * pick a Main publication by package id and by the title-format string from stringForDownloadMode.
 * Page lists for the TabletOptimized format are parsed from JSON files that the path helpers find
 * in the unpacked folder. Package lists filter by download token and Quality "1", put the newest
 * publication date first and are capped by TWAppManager.numberOfContentPackages. Editions are
 * grouped by calendar day of publication.
 */
package com.ixtazo.twpublishing.helper;

import android.content.Context;
import android.content.res.Configuration;
import android.util.Log;

import com.ixtazo.twpublishing.TWApplication;
import com.ixtazo.twpublishing.api.TWApiException;
import com.ixtazo.twpublishing.api.TWAppManager;
import com.ixtazo.twpublishing.api.TWDownloadHelper;
import com.ixtazo.twpublishing.api.TWKiosqueManager;
import com.ixtazo.twpublishing.api.TWLoginHelper;
import com.ixtazo.twpublishing.api.TWNonExpiredShelfPublicationsManager;
import com.ixtazo.twpublishing.api.model.SupportedProducts;
import com.ixtazo.twpublishing.api.model.TWPublicationPage;
import com.ixtazo.twpublishing.api.parser.DownloadHelperParser;
import com.ixtazo.twpublishing.dao.ContentPackage;
import com.ixtazo.twpublishing.dao.ContentPackageDao;
import com.ixtazo.twpublishing.dao.ContentPackagePublication;
import com.ixtazo.twpublishing.dao.ContentPackagePublicationDao;
import com.ixtazo.twpublishing.dao.PublicationPage;
import com.ixtazo.twpublishing.dao.PublicationPageDao;
import com.ixtazo.twpublishing.utils.TWPreferencesHelper;
import com.ixtazo.twpublishing.utils.TWUtils;

import de.greenrobot.dao.query.QueryBuilder;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.apache.commons.lang.time.DateUtils;
import org.json.JSONObject;

public class ContentPackageHelper {

    private static final String TAG = "ContentpackageHelper";

    /**
     * Formats a publication date for the archive. The weekday name ("EEEE" in the app locale) is
     * formatted first, and then the same formatter is switched to the configured archive pattern,
     * so these two steps must stay in this order. The archive weekday flag decides whether the
     * weekday is prepended; twoLines only picks the separator. Example: with pattern dd.MM.yyyy,
     * an English locale and the flag on, a Monday gives "Monday", a line break, then the dotted
     * date; with the flag off, both branches return only the dotted date.
     */
    public static String getFormattedPubicationDate(Context context, Date date, boolean twoLines) {

        Locale locale = TWUtils.getAppLocale(context);
        SimpleDateFormat sdf = new SimpleDateFormat("EEEE", locale);
        String dayOfTheWeek = sdf.format(date);

        sdf.applyPattern(TWAppManager.getArchiveDateFormat(context));
        String pubDate = sdf.format(date);


        if (twoLines) {
            if (TWAppManager.isArchiveDateShowWeekday(context)) {
                return dayOfTheWeek + "\n" + pubDate;
            }
            return pubDate;
        } else {

            if (TWAppManager.isArchiveDateShowWeekday(context)) {
                return dayOfTheWeek + " " + pubDate;
            }
            return pubDate;
        }
    }

    /**
     * Applies the caller's pattern directly, with no weekday handling; the app locale still drives
     * month and day names.
     */
    public static String getFormattedPubicationDateWithPattern(Date date, String pattern, Context context) {
        Locale locale = TWUtils.getAppLocale(context);
        SimpleDateFormat sdf = new SimpleDateFormat(pattern, locale);
        return sdf.format(date);
    }

    public static boolean pdfPublicationsAvailable(ContentPackage contentPackage, Context context) {

        TWApplication app = (TWApplication) context.getApplicationContext();
        long contentPackageId = contentPackage.getContentPackageID();
        // where() joins the three conditions with AND. The title format is matched with like
        // rather than eq, so SQL LIKE rules apply to the configured replica format: % and _ act as
        // wildcards, and SQLite ignores ASCII case. limit(1) is enough because only existence
        // matters.
        List<ContentPackagePublication> publications = app.daoSession
                .getContentPackagePublicationDao()
                .queryBuilder()
                .where(ContentPackagePublicationDao.Properties.ContentPackageID.eq(contentPackageId),
                        ContentPackagePublicationDao.Properties.PublicationType.eq("Main"),
                        ContentPackagePublicationDao.Properties.PublicationTitleFormat.like(stringForDownloadMode(TWDownloadHelper.DownloadMode.DownloadModePDF, context)))
                .limit(1)
                .list();
        Log.d(TAG, "publications: " + publications.size());
        // True as soon as one Main row in the replica format exists, whether it is downloaded or
        // not.
        if (publications != null && publications.size() > 0) {
            return true;
        }
        return false;
    }

    public static boolean pdfPublicationsAvailableForContentPackageId(long contentPackageId, Context context) {
        // Resolves the id to a ContentPackage through the database-then-managers lookup below,
        // then runs the same Main/replica existence query.
        ContentPackage contentPackage = contentPackageForContentPackageId(contentPackageId, context);
        return pdfPublicationsAvailable(contentPackage, context);
    }


    public static boolean mainPdfPublicationDownloaded(ContentPackage contentPackage, Context context) {

        TWApplication app = (TWApplication) context.getApplicationContext();
        long contentPackageId = contentPackage.getContentPackageID();
        // Uses the same Main/replica match as pdfPublicationsAvailable but fetches the row itself.
        // limit(1) keeps unique() from throwing when several rows match; with no order clause, the
        // database decides which of several rows is returned.
        ContentPackagePublication publication = app.daoSession
                .getContentPackagePublicationDao()
                .queryBuilder()
                .where(ContentPackagePublicationDao.Properties.ContentPackageID.eq(contentPackageId),
                        ContentPackagePublicationDao.Properties.PublicationType.eq("Main"),
                        ContentPackagePublicationDao.Properties.PublicationTitleFormat.like(stringForDownloadMode(TWDownloadHelper.DownloadMode.DownloadModePDF, context)))
                .limit(1)
                .unique();
        // A missing row and a null Downloaded flag both count as not downloaded.
        if (publication != null) {
            if (publication.getDownloaded() != null && publication.getDownloaded()) {
                return true;
            }
        }
        return false;
    }

    public static boolean mainTOPublicationDownloaded(ContentPackage contentPackage, Context context) {

        TWApplication app = (TWApplication) context.getApplicationContext();
        long contentPackageId = contentPackage.getContentPackageID();
        // Matches the title format with eq against "TabletOptimized", not with like as the replica
        // checks do, so the stored value must match exactly, case included.
        ContentPackagePublication publication = app.daoSession
                .getContentPackagePublicationDao()
                .queryBuilder()
                .where(ContentPackagePublicationDao.Properties.ContentPackageID.eq(contentPackageId),
                        ContentPackagePublicationDao.Properties.PublicationType.eq("Main"),
                        ContentPackagePublicationDao.Properties.PublicationTitleFormat.eq(stringForDownloadMode(TWDownloadHelper.DownloadMode.DownloadModeTabletOptimized, context)))
                .limit(1)
                .unique();
        if (publication != null) {
            if (publication.getDownloaded() != null && publication.getDownloaded()) {
                return true;
            }
        }
        return false;
    }

    public static boolean toPublicationAvailable(ContentPackage contentPackage, Context context) {

        TWApplication app = (TWApplication) context.getApplicationContext();
        long contentPackageId = contentPackage.getContentPackageID();
        // Existence-only form of the query above: true for any Main row in the TabletOptimized
        // format, downloaded or not.
        List<ContentPackagePublication> publications = app.daoSession
                .getContentPackagePublicationDao()
                .queryBuilder()
                .where(ContentPackagePublicationDao.Properties.ContentPackageID.eq(contentPackageId),
                        ContentPackagePublicationDao.Properties.PublicationType.eq("Main"),
                        ContentPackagePublicationDao.Properties.PublicationTitleFormat.eq(stringForDownloadMode(TWDownloadHelper.DownloadMode.DownloadModeTabletOptimized, context)))
                .limit(1)
                .list();

        if (publications != null && publications.size() > 0) {
            return true;
        }
        return false;
    }

    public static boolean toPublicationAvailableForContentPackageId(long contentPackageId, Context context) {

        // Same id-to-package resolution as pdfPublicationsAvailableForContentPackageId, followed
        // by the TabletOptimized existence check.
        ContentPackage contentPackage = contentPackageForContentPackageId(contentPackageId, context);
        return toPublicationAvailable(contentPackage, context);
    }

    /**
     * Returns the corresponding format string for the given DownloadMode
     */
    public static String stringForDownloadMode(TWDownloadHelper.DownloadMode downloadMode, Context context) {
        // Only DownloadModePDF reads the configured replica format. DownloadModeTabletOptimized
        // and any other enum value fall through to the fixed "TabletOptimized" string, so a new
        // mode gets that value unless a case is added here.
        switch (downloadMode) {
            case DownloadModePDF:
                return TWAppManager.getReplicaPublicationTitleFormat(context);
            case DownloadModeTabletOptimized:
            default:
                return "TabletOptimized";
        }
    }

    /**
     * Returns the ContentPackage for a given content package id
     */
    public static ContentPackage contentPackageForContentPackageId(long id, Context context) {
        // Looks in three places in order: the local ContentPackage table, then TWKiosqueManager,
        // then TWNonExpiredShelfPublicationsManager. Each later source is asked only while the
        // result is still null, and null is returned when none of them knows the id.
        ContentPackage contentPackage = null;
        try {
            TWApplication app = (TWApplication) context.getApplicationContext();
            // unique() throws if more than one row matches, and the catch turns that into a
            // fallback lookup.
            contentPackage = app.daoSession
                    .getContentPackageDao()
                    .queryBuilder()
                    .where(ContentPackageDao.Properties.ContentPackageID.eq(id))
                    .unique();
        } catch (Exception e) {
            // After printing the stack trace, the lookup goes on to the managers below instead of
            // failing.
            e.printStackTrace();
        }

        if (contentPackage == null) {
            contentPackage = TWKiosqueManager.getInstance(context).getAsContentPackage(id);
        }

        if (contentPackage == null) {
            contentPackage = TWNonExpiredShelfPublicationsManager.getInstance(context).getAsContentPackage(id);
        }

        return contentPackage;
    }

    /**
     * Returns the Publication for a given publication id
     */
    public static ContentPackagePublication publicationForPublicationId(long id, Context context) {
        ContentPackagePublication publication = null;
        try {
            // This casts getApplicationContext(), so an Activity or Service context works here too.
            // Any exception is turned by the catch into a null return just like "not found".
            TWApplication app = (TWApplication) context.getApplicationContext();
            publication = app.daoSession
                    .getContentPackagePublicationDao()
                    .queryBuilder()
                    .where(ContentPackagePublicationDao.Properties.PublicationID.eq(id))
                    .unique();
        } catch (Exception e) {
            return null;
        }
        return publication;
    }

    /**
     * Returns the main Publication for a given ContentPackage id and DowndloadMode
     */
    public static ContentPackagePublication mainPublicationForContentPackage(long contentPackageId, TWDownloadHelper.DownloadMode downloadMode, Context context) {
        // Picks the Main publication of the given mode with the lowest PublicationPosition, so
        // when a package has several Main rows in one format, the first by position wins. Any
        // exception, including a failed TWApplication cast, leaves publication null, which callers
        // read as not available.
        ContentPackagePublication publication = null;
        try {

            TWApplication app = (TWApplication) context.getApplicationContext();
            List<ContentPackagePublication> publications = app.daoSession
                    .getContentPackagePublicationDao()
                    .queryBuilder()
                    .where(ContentPackagePublicationDao.Properties.ContentPackageID.eq(contentPackageId),
                            ContentPackagePublicationDao.Properties.PublicationType.eq("Main"),
                            ContentPackagePublicationDao.Properties.PublicationTitleFormat.eq(stringForDownloadMode(downloadMode, context)))
                    .orderAsc(ContentPackagePublicationDao.Properties.PublicationPosition)
                    .limit(1)
                    .list();
            if (publications != null && publications.size() > 0) {
                publication = publications.get(0);
            }

        } catch (Exception e) {

        }
        return publication;
    }

    public static boolean isPublicationDownloaded(long contentPackageId, TWDownloadHelper.DownloadMode downloadMode, Context context) {
        // Returns the Downloaded flag of the publication chosen by
        // mainPublicationForContentPackage; with no matching row the answer is false.
        ContentPackagePublication publication = ContentPackageHelper.mainPublicationForContentPackage(contentPackageId, downloadMode, context);
        if (publication != null) {
            return publication.getDownloaded();
        }
        return false;
    }

    public static boolean isPublicationAvailable(long contentPackageId, TWDownloadHelper.DownloadMode downloadMode, Context context) {
        // Available here means that a matching Main row exists; its download state is not checked.
        ContentPackagePublication publication = ContentPackageHelper.mainPublicationForContentPackage(contentPackageId, downloadMode, context);
        return publication != null;
    }


    public static boolean publicationAvailableWithContentPackageId(long contentPackageId, TWDownloadHelper.DownloadMode downloadMode, Context context) {
        try {
            TWApplication app = (TWApplication) context.getApplicationContext();
            // Runs the same filtered, position-ordered query as mainPublicationForContentPackage
            // but only tests whether a row exists. Any exception is swallowed and reported as
            // false.
            List<ContentPackagePublication> publications = app.daoSession
                    .getContentPackagePublicationDao()
                    .queryBuilder()
                    .where(ContentPackagePublicationDao.Properties.ContentPackageID.eq(contentPackageId),
                            ContentPackagePublicationDao.Properties.PublicationType.eq("Main"),
                            ContentPackagePublicationDao.Properties.PublicationTitleFormat.eq(stringForDownloadMode(downloadMode, context)))
                    .orderAsc(ContentPackagePublicationDao.Properties.PublicationPosition)
                    .limit(1)
                    .list();
            if (publications != null && publications.size() > 0) {
                return true;
            }

        } catch (Exception e) {

        }
        return false;
    }

    /**
     * Returns the HomeTo Publication for a given ContentPackage id
     */
    public static ContentPackagePublication homeToPublicationForContentPackage(long contentPackageId, Context context) {
        TWApplication app = (TWApplication) context.getApplicationContext();
        // Looks up the row of type "hometo" for the package. There is no limit and no catch, so
        // unique() returns null when there is no such row, throws when more than one row matches,
        // and that exception reaches the caller.
        ContentPackagePublication publication = app.daoSession
                .getContentPackagePublicationDao()
                .queryBuilder()
                .where(ContentPackagePublicationDao.Properties.ContentPackageID.eq(contentPackageId),
                        ContentPackagePublicationDao.Properties.PublicationType.eq("hometo"))
                .unique();

        return publication;
    }

    public static boolean isPublicationViewable(ContentPackagePublication publication, Context context) {
        //False if the publication is not downloaded
        //False if its pages can't be read or there are none

        int numberOfPages = 0;

        // Publications in the TabletOptimized format take their page list from the unpacked JSON
        // file of their content package, not from the PublicationPage table. All other formats
        // count the database rows for the publication id.
        if (publication.getPublicationTitleFormat().equals(ContentPackageHelper.stringForDownloadMode(TWDownloadHelper.DownloadMode.DownloadModeTabletOptimized, context))) {
            try {
                // A TWApiException from reading or parsing that file makes the publication not
                // viewable. A null list, returned when no single publication- file is found,
                // leaves the count at 0.
                ArrayList<PublicationPage> publicationPages = ContentPackageHelper.publicationPagesForTOContentPackageID((int) publication.getContentPackageID(), context);
                if (publicationPages != null) {
                    numberOfPages = publicationPages.size();
                }
            } catch (TWApiException e) {
                return false;
            }
        } else {
            List<PublicationPage> filteredPages = ContentPackageHelper.publicationPagesForPublicationId(publication.getPublicationID(), context);
            numberOfPages = filteredPages.size();
        }


        // Both conditions are needed: a downloaded publication with 0 pages gives false, and so do
        // pages of a publication that is not downloaded.
        if (publication.getDownloaded() && numberOfPages > 0) {
            return true;
        }
        return false;
    }

    public static boolean contentPackageMayOpen(ContentPackage contentPackage, Context context) {
        // Only the Main publication in the replica (PDF) mode is considered; without one, the
        // package may not open.
        ContentPackagePublication publication = mainPublicationForContentPackage((int) contentPackage.getContentPackageID(), TWDownloadHelper.DownloadMode.DownloadModePDF, context);
        if (publication != null) {
            List<PublicationPage> filteredPages = ContentPackageHelper.publicationPagesForPublicationId(publication.getPublicationID(), context);
            int maxPageCount = filteredPages.size();

            List<PublicationPage> filteredDownloadedPages = PublicationHelper.pagesDownloadedForPublicationID(publication.getPublicationID(), context);
            int pageCountDownloaded = filteredDownloadedPages.size();
            // Integer percentage of pages downloaded, guarded against a zero page count. Example:
            // 9 of 40 pages gives 9*100/40 = 22, which is above 20, so true; 8 of 40 gives exactly
            // 20, which is not above 20, so false.
            int percentageDownloaded = maxPageCount > 0 ? pageCountDownloaded * 100 / maxPageCount : 0;
            Log.e(TAG, "percentageDownloaded " + percentageDownloaded + " pageCountDownloaded " + pageCountDownloaded + " maxPageCount " + maxPageCount);
            if (percentageDownloaded > 20) {
                return true;
            }
        }
        return false;
    }

    /**
     * Builds the zip path without creating anything. Without supplements the zip sits in the
     * minolix base directory, for example id 1234 gives to_zip_contentPackageId_1234.zip; with
     * supplements it is 1234.zip inside the HTML5 TO directory for that package.
     */
    public static File zipFilePathForContentPackageID(long contentPackageId, Context context, boolean supplements) {

        if (!supplements) {
            File minolixBaseDirectory = FileLocationHelper.minolixBaseDirectory(context);
            File directory = new File(minolixBaseDirectory, "to_zip_contentPackageId_" + contentPackageId + ".zip");
            return directory;
        } else {

            File TODirectory = TWDownloadFileManager.getHtml5TODirectoryForContentPackageId(context, contentPackageId);
            File zipFile = new File(TODirectory, contentPackageId + ".zip");
            return zipFile;
        }
    }

    /**
     * Returns the folder the zip is unpacked into and creates it when absent:
     * zip_contentPackageId_<id> under the base directory, or a folder named only by the id inside
     * the HTML5 TO directory. mkdir creates one level only and its result is not checked, so the
     * path is returned even if creation fails, and the parent must already exist for creation to
     * succeed.
     */
    public static File unzipFilePathForContentPackageID(long contentPackageId, Context context, boolean supplements) {
        Log.e(TAG, "unzipFilePathForContentPackageID " + contentPackageId + " nightEdition " + supplements);
        if (!supplements) {
            File minolixBaseDirectory = FileLocationHelper.minolixBaseDirectory(context);
            File directory = new File(minolixBaseDirectory, "zip_contentPackageId_" + contentPackageId);
            if (!directory.exists()) {
                directory.mkdir();
            }
            return directory;
        } else {
            File TODirectory = TWDownloadFileManager.getHtml5TODirectoryForContentPackageId(context, contentPackageId);
            File unzipFilePath = new File(TODirectory, "" + contentPackageId);
            if (!unzipFilePath.exists()) {
                unzipFilePath.mkdir();
            }
            return unzipFilePath;
        }
    }


    /**
     * The thumbnails folder always lives under the supplements unpack folder, and this call
     * creates both that folder and thumbnails when they are missing.
     */
    public static File supplementsThumbnailPathForTOContentPackage(long contentPackageId, Context context) {
        File unzipFilePath = ContentPackageHelper.unzipFilePathForContentPackageID(contentPackageId, context, true);
        File thumbnailPath = new File(unzipFilePath, "thumbnails");
        if (!thumbnailPath.exists()) {
            thumbnailPath.mkdir();
        }
        return thumbnailPath;
    }

    /**
     * Path only, no file is created: to_zip_html_contentPackageId_<id>.zip in the base directory,
     * or html.zip in the HTML5 TO directory.
     */
    public static File zipHTMLFilePathForContentPackageID(long contentPackageId, Context context, boolean supplements) {
        if (!supplements) {
            File minolixBaseDirectory = FileLocationHelper.minolixBaseDirectory(context);
            return new File(minolixBaseDirectory, "to_zip_html_contentPackageId_" + contentPackageId + ".zip");
        } else {
            File TODirectory = TWDownloadFileManager.getHtml5TODirectoryForContentPackageId(context, contentPackageId);
            File htmlZipFilePath = new File(TODirectory, "html.zip");
            return htmlZipFilePath;
        }
    }

    /**
     * Unlike unzipFilePathForContentPackageID, this does not create the folder, so callers that
     * write into it must create it themselves.
     */
    public static File unzipHTMLFilePathForContentPackageID(long contentPackageId, Context context, boolean supplements) {
        if (!supplements) {
            File minolixBaseDirectory = FileLocationHelper.minolixBaseDirectory(context);
            return new File(minolixBaseDirectory, "zip_html_contentPackageId_" + contentPackageId);
        } else {
            File TODirectory = TWDownloadFileManager.getHtml5TODirectoryForContentPackageId(context, contentPackageId);
            File unzipHtmlFilePath = new File(TODirectory, "html");
            return unzipHtmlFilePath;
        }
    }

    /**
     * Parent folder for all advertise content of one package; the uuid overload below nests an
     * advertise_<uuid> folder inside it.
     */
    public static File advertiseFilePathForContentPackageID(long contentPackageId, Context context) {
        File minolixBaseDirectory = FileLocationHelper.minolixBaseDirectory(context);
        File directory = new File(minolixBaseDirectory, "advertise_contentPackageId_" + contentPackageId);
        return directory;
    }

    public static File advertiseFilePathForContentPackageID(long contentPackageId, String uuid, Context context) {
        File minolixBaseDirectory = FileLocationHelper.minolixBaseDirectory(context);
        // The child string contains a "/" separator, so File resolves two levels:
        // advertise_contentPackageId_<id>/advertise_<uuid>. Nothing is created on disk.
        File directory = new File(minolixBaseDirectory, "advertise_contentPackageId_" + contentPackageId + "/advertise_" + uuid);
        return directory;
    }

    /**
     * The file name is advertise_<uuid>.jpg, or advertise_<uuid>_p.jpg for the portrait variant.
     */
    public static File advertiseImageFilePath(File parentPath, String uuid, boolean portrait) {
        String filename = "advertise_" + uuid;
        if (portrait) {
            filename += "_p";
        }
        return new File(parentPath, filename + ".jpg");
    }

    /**
     * Thumbnail names put _thumb before the portrait suffix: advertise_<uuid>_thumb_p.jpg or
     * advertise_<uuid>_thumb.jpg.
     */
    public static File advertiseImageThumbFilePath(File parentPath, String uuid, boolean portrait) {
        String filename = "advertise_" + uuid + "_thumb";
        if (portrait) {
            filename += "_p";
        }
        return new File(parentPath, filename + ".jpg");
    }


    public static File getDeviceSpecificAdvertiseThumbFile(long contentPackageId, String uuid, Context context) {
        File advertiseFilePath = ContentPackageHelper.advertiseFilePathForContentPackageID(contentPackageId, uuid, context);
        Log.e(TAG, "advertiseFilePath " + advertiseFilePath);
        int orientation = context.getResources().getConfiguration().orientation;
        File imageFile;
        // Only a device for which TWUtils.isHoneycombTablet is true and whose configuration is
        // landscape gets the landscape thumbnail. Every other case, including any orientation on
        // other devices, uses the portrait one.
        if (TWUtils.isHoneycombTablet(context)) {
            if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                imageFile = advertiseImageThumbFilePath(advertiseFilePath, uuid, false);
            } else {
                imageFile = advertiseImageThumbFilePath(advertiseFilePath, uuid, true);
            }
        } else {
            imageFile = advertiseImageThumbFilePath(advertiseFilePath, uuid, true);
        }
        Log.e(TAG, "imageFile " + imageFile.getAbsolutePath());
        Log.e(TAG, "imageFile exists " + imageFile.exists());
        // The file is returned whether or not it exists; the existence check is only logged.
        return imageFile;
    }

    public static File publicationFileForContentPackageId(long contentPackageId, Context context, boolean supplements) {

        // Getting the unpack folder creates it when it is missing. The folder is then scanned for
        // names that start with publication-. A publicationTDM- file does not match this prefix,
        // because the character after publication is T, so both kinds of file can share the
        // folder.
        File unzipFilePath = ContentPackageHelper.unzipFilePathForContentPackageID(contentPackageId, context, supplements);
        File[] files = unzipFilePath.listFiles(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String filename) {
                return filename.startsWith("publication-");
            }
        });
        // listFiles returns null when the path is not a readable directory. Exactly one match is
        // required; none or several give null.
        if (files != null) {
            if (files.length == 1) {
                return files[0];
            } else {
                return null;
            }
        } else {
            return null;
        }
    }


    public static File publicationTDMFileForContentPackageId(long contentPackageId, Context context, boolean supplements) {
        File unzipFilePath = ContentPackageHelper.unzipFilePathForContentPackageID(contentPackageId, context, supplements);
        // Same single-match rule as publicationFileForContentPackageId, for names that start with
        // publicationTDM-. The unpack folder is created here too when missing.
        File[] files = unzipFilePath.listFiles(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String filename) {
                return filename.startsWith("publicationTDM-");
            }
        });
        if (files != null) {
            if (files.length == 1) {
                return files[0];
            } else {
                return null;
            }

        } else {
            return null;
        }
    }

    public static boolean isPublicationTDMFileForContentPackageIdExists(long contentPackageId, Context context, boolean supplements) {
        File TDMPublication = publicationTDMFileForContentPackageId(contentPackageId, context, supplements);
        // True when the lookup above found exactly one publicationTDM- file and that file still
        // exists when checked.
        if (TDMPublication != null && TDMPublication.exists()) {
            return true;
        }
        return false;
    }


    public static boolean firstPagesAreDownloadedForContentPackageId(long contentPackageId, Context context) {
        // Resolves the Main publication in replica mode and delegates to the two-id overload; with
        // no such publication the answer is false.
        ContentPackagePublication publication = mainPublicationForContentPackage((int) contentPackageId, TWDownloadHelper.DownloadMode.DownloadModePDF, context);
        if (publication != null) {
            return firstPagesAreDownloadedForContentPackageId(contentPackageId, publication.getPublicationID(), context);
        }
        return false;
    }

    public static int getNumberOfPagesForAllPublications(long contentPackageId, Context context) {
        TWApplication app = (TWApplication) context.getApplicationContext();
        // Fetches every publication of the package, Main or not, so the page counts of all of them
        // are summed.
        List<ContentPackagePublication> publications = app.daoSession
                .getContentPackagePublicationDao()
                .queryBuilder()
                .where(ContentPackagePublicationDao.Properties.ContentPackageID.eq(contentPackageId))
                .list();

        int numberOfPages = 0;
        for (ContentPackagePublication publication : publications) {
            // Non-optional publications always count; optional ones count only once downloaded.
            // Example: a Main of 24 pages, an optional of 8 not downloaded and an optional of 4
            // downloaded give 24 + 4 = 28.
            if (!publication.getOptional()) {
                numberOfPages += publication.getNumberOfPages();
            } else {
                if (publication.getOptional() && publication.getDownloaded()) {
                    numberOfPages += publication.getNumberOfPages();
                }
            }
        }
        return numberOfPages;
    }


    public static boolean firstPagesAreDownloadedForContentPackageId(long contentPackageId, long publicationId, Context context) {

        TWApplication app = (TWApplication) context.getApplicationContext();
        // Checks only the first 5 pages by page number.
        List<PublicationPage> publicationPages = app.daoSession
                .getPublicationPageDao()
                .queryBuilder()
                .where(PublicationPageDao.Properties.PublicationID.eq(publicationId))
                .orderAsc(PublicationPageDao.Properties.PageNumber)
                .limit(5)
                .list();
        // A publication with no page rows is reported as not downloaded. When it has fewer than
        // five pages, only those are checked, and any null or false PDFDownloaded among them gives
        // false.
        if (publicationPages.size() > 0) {
            boolean isDownload = true;
            for (PublicationPage cp : publicationPages) {
                if (cp.getPDFDownloaded() == null || cp.getPDFDownloaded() == false) {
                    isDownload = false;
                }
            }
            return isDownload;
        } else {
            return false;
        }
    }

    /**
     * Returns all pages for a given publication id
     */
    public static List<PublicationPage> publicationPagesForPublicationId(long publicationId, Context context) {
        TWApplication app = (TWApplication) context.getApplicationContext();
        // Pages come back ordered by PageNumber, lowest first; an unknown id gives an empty list,
        // not null.
        List<PublicationPage> publicationPages = app.daoSession
                .getPublicationPageDao()
                .queryBuilder()
                .where(PublicationPageDao.Properties.PublicationID.eq(publicationId))
                .orderAsc(PublicationPageDao.Properties.PageNumber)
                .list();

        return publicationPages;
    }

    /**
     * Returns all downloaded pages for a given publication id
     */
    public static List<PublicationPage> downloadedPublicationPagesForPublicationId(long publicationId, Context context) {
        TWApplication app = (TWApplication) context.getApplicationContext();
        // Same ordering as above, limited to rows whose PDFDownloaded equals true. Rows where the
        // flag is null are left out, since SQL equality never matches NULL.
        List<PublicationPage> publicationPages = app.daoSession
                .getPublicationPageDao()
                .queryBuilder()
                .where(PublicationPageDao.Properties.PublicationID.eq(publicationId),
                        PublicationPageDao.Properties.PDFDownloaded.eq(true))
                .orderAsc(PublicationPageDao.Properties.PageNumber)
                .list();

        return publicationPages;
    }


    public static ArrayList<PublicationPage> publicationPagesForTOContentPackageID(long contentPackageId, Context context) throws TWApiException {
        // The night-edition setting picks the unpack folder: when it is on, the supplements folder
        // inside the HTML5 TO directory is read, and otherwise the base-directory folder. Returns
        // null when that folder does not hold exactly one publication- file.
        File publication = ContentPackageHelper.publicationFileForContentPackageId(contentPackageId, context, TWAppManager.isNightEdition(context));

        if (publication != null) {
            File file = publication;
            FileInputStream fin = null;
            BufferedReader reader = null;

            try {
                fin = new FileInputStream(file);
                reader = new BufferedReader(new InputStreamReader(fin));

                String jsonString = new String();
                StringBuffer buffer = new StringBuffer();
                String line = null;

                // readLine drops line breaks. The joined text still parses, because valid JSON has
                // line breaks only as whitespace between tokens.
                while ((line = reader.readLine()) != null) {
                    buffer.append(line);
                }

                // DownloadHelperParser turns the JSON into PublicationPage objects. These are
                // sorted by page number with PublicationPageNumberComparator and copied into a
                // fresh ArrayList.
                ArrayList<PublicationPage> publicationPages = new DownloadHelperParser(context).publicationPagesForContentpackageId(new JSONObject(buffer.toString()));
                Collections.sort(publicationPages, new PublicationPageNumberComparator());
                publicationPages = new ArrayList<PublicationPage>(publicationPages);
                return publicationPages;
            } catch (Exception e) {
                e.printStackTrace();
                throw new TWApiException(e.getMessage());
            } finally {
                // Closing the reader also closes the stream beneath it, and the second close then
                // has no further effect. An IOException while closing is thrown from finally and
                // takes the place of any result or earlier exception.
                try {
                    if (reader != null) {
                        reader.close();
                    }
                    if (fin != null) {
                        fin.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    throw new TWApiException(e.getMessage());
                }
            }
        }
        return null;
    }

    public static ArrayList<TWPublicationPage> pageTemplatesForTOContentPackageId(long contentPackageId, Context context) throws TWApiException {
        // Always reads from the supplements folder, whatever the night-edition setting used by
        // publicationPagesForTOContentPackageID, and looks there for the single publicationTDM-
        // file.
        File tdmPublication = ContentPackageHelper.publicationTDMFileForContentPackageId(contentPackageId, context, true);
        if (tdmPublication != null) {
            File file = tdmPublication;
            FileInputStream fin = null;
            BufferedReader reader = null;

            try {
                fin = new FileInputStream(file);
                reader = new BufferedReader(new InputStreamReader(fin));

                String jsonString = new String();
                StringBuffer buffer = new StringBuffer();
                String line = null;

                while ((line = reader.readLine()) != null) {
                    buffer.append(line);
                }

                ArrayList<TWPublicationPage> twPublicationPages = new DownloadHelperParser(context).pageTemplatesForContentPackageId(new JSONObject(buffer.toString()));
                // Sorted by getPublicationPageId with TWPublicationPageNumberComparator, not by a
                // page number.
                Collections.sort(twPublicationPages, new TWPublicationPageNumberComparator());
                twPublicationPages = new ArrayList<TWPublicationPage>(twPublicationPages);
                return twPublicationPages;
            } catch (Exception e) {
                e.printStackTrace();
                throw new TWApiException(e.getMessage());
            } finally {
                try {
                    if (reader != null) {
                        reader.close();
                    }
                    if (fin != null) {
                        fin.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    throw new TWApiException(e.getMessage());
                }
            }
        }
        return null;
    }


    public static ContentPackage latestContentPackage(Context context) {
        try {
            TWApplication app = (TWApplication) context.getApplicationContext();

            // Returns the newest package by publication date for the default download token with
            // Quality "1". limit(1) keeps unique() from throwing, and no match gives null.
            ContentPackage contentPackage = app.daoSession
                    .getContentPackageDao()
                    .queryBuilder()
                    .where(ContentPackageDao.Properties.DownloadToken.eq(TWPreferencesHelper.getDownloadToken(context)), ContentPackageDao.Properties.Quality.eq("1"))
                    .orderDesc(ContentPackageDao.Properties.ContentPackagePublicationDate)
                    .limit(1)
                    .unique();

            return contentPackage;
        } catch (IllegalArgumentException e) {
            return null;
        }
    }


    public static List<ContentPackage> getAllContentPackagesWithoutHorsSeries(Context context) {

        TWApplication app = (TWApplication) context.getApplicationContext();

        // Excludes packages whose token is one of the additional download tokens, keeps Quality
        // "1" and puts the newest first. Unlike the default-token lists, no limit is applied.
        List<ContentPackage> allContentPackagesWithoutHorsSeries = app.daoSession.getContentPackageDao().queryBuilder()
                .where(ContentPackageDao.Properties.DownloadToken.notIn(TWPreferencesHelper.getAdditionalDownloadTokens(context)), ContentPackageDao.Properties.Quality.eq("1"))
                .orderDesc(ContentPackageDao.Properties.ContentPackagePublicationDate)
                .list();

        return allContentPackagesWithoutHorsSeries;
    }

    public static List<ContentPackage> getAllContentPackagesForDefaultDownloadToken(Context context, int limit) {
        // A missing default token returns a new empty list, so callers get a list and not null in
        // that case.
        String defaultDownloadToken = TWPreferencesHelper.getDownloadToken(context);
        if (defaultDownloadToken == null) {
            return new ArrayList<ContentPackage>();
        }
        TWApplication app = (TWApplication) context.getApplicationContext();

        // Newest first, Quality "1", and at most limit rows, applied as SQL LIMIT.
        List<ContentPackage> list = app.daoSession.getContentPackageDao().queryBuilder()
                .where(ContentPackageDao.Properties.DownloadToken.eq(defaultDownloadToken), ContentPackageDao.Properties.Quality.eq("1"))
                .orderDesc(ContentPackageDao.Properties.ContentPackagePublicationDate)
                .limit(limit)
                .list();

        return list;
    }

    public static List<ContentPackage> getAllContentPackagesForDefaultDownloadToken(Context context) {

        // The cap comes from TWAppManager.numberOfContentPackages.
        return getAllContentPackagesForDefaultDownloadToken(context, TWAppManager.numberOfContentPackages(context));
    }

    public static List<ContentPackage> getAllContentPackagesForDownloadToken(Context context, String downloadToken) {
        Log.e(TAG, "getAllContentPackagesForDownloadToken " + downloadToken);
        TWApplication app = (TWApplication) context.getApplicationContext();

        // Same filter, order and cap as the default-token variant, but for the token passed in.
        List<ContentPackage> list = app.daoSession.getContentPackageDao().queryBuilder()
                .where(ContentPackageDao.Properties.DownloadToken.eq(downloadToken), ContentPackageDao.Properties.Quality.eq("1"))
                .orderDesc(ContentPackageDao.Properties.ContentPackagePublicationDate)
                .limit(TWAppManager.numberOfContentPackages(context))
                .list();

        return list;
    }

    public static List<ContentPackage> getAllNonExpiredContentPackagesForDownloadToken(Context context, String downloadToken) {
        Log.e(TAG, "getAllNonExpiredContentPackagesForDownloadToken " + downloadToken);
        Date now = new Date();
        TWApplication app = (TWApplication) context.getApplicationContext();

        // Adds ContentPackageExpirationDate >= now, so a package that expires exactly at now still
        // counts, and a package with no expiration date fails the comparison and is left out. now
        // is read once, before the query.
        List<ContentPackage> list = app.daoSession.getContentPackageDao()
                .queryBuilder()
                .where(ContentPackageDao.Properties.DownloadToken.eq(downloadToken), ContentPackageDao.Properties.Quality.eq("1"), ContentPackageDao.Properties.ContentPackageExpirationDate.ge(now))
                .orderDesc(ContentPackageDao.Properties.ContentPackagePublicationDate)
                .limit(TWAppManager.numberOfContentPackages(context))
                .list();

        Log.d(TAG, "elements: " + list);
        return list;
    }

    public static List<ContentPackage> getAllDownloadedContentPackagesForDownloadToken(Context context, String downloadToken) {
        Log.e(TAG, "getAllDownloadedContentPackagesForDownloadToken " + downloadToken);
        TWApplication app = (TWApplication) context.getApplicationContext();

        // Filters on ContentPackageDownloaded = true instead of on expiry, so downloaded packages
        // are listed even after they have expired.
        List<ContentPackage> list = app.daoSession.getContentPackageDao()
                .queryBuilder()
                .where(ContentPackageDao.Properties.DownloadToken.eq(downloadToken), ContentPackageDao.Properties.Quality.eq("1"), ContentPackageDao.Properties.ContentPackageDownloaded.eq(true))
                .orderDesc(ContentPackageDao.Properties.ContentPackagePublicationDate)
                .limit(TWAppManager.numberOfContentPackages(context))
                .list();

        Log.d(TAG, "elements: " + list);
        return list;
    }

    public static List<ContentPackage> getAllDownloadedOrNotExpiredContentPackagesForDownloadToken(Context context, String downloadToken) {
        Log.e(TAG, "getAllDownloadedOrNotExpiredContentPackagesForDownloadToken " + downloadToken);
        Date now = new Date();
        TWApplication app = (TWApplication) context.getApplicationContext();
        QueryBuilder<ContentPackage> queryBuilder = app.daoSession.getContentPackageDao()
                .queryBuilder();
        // With showNotExpiredOrDownloadedHorsSeries on, a package qualifies when it is downloaded
        // or not yet expired, both under the same token and Quality "1". With it off, only the
        // expiry test applies, as in getAllNonExpiredContentPackagesForDownloadToken.
        if (TWAppManager.showNotExpiredOrDownloadedHorsSeries(context)) {
            queryBuilder.whereOr(
                    queryBuilder.and(ContentPackageDao.Properties.DownloadToken.eq(downloadToken), ContentPackageDao.Properties.Quality.eq("1"), ContentPackageDao.Properties.ContentPackageDownloaded.eq(true)),
                    queryBuilder.and(ContentPackageDao.Properties.DownloadToken.eq(downloadToken), ContentPackageDao.Properties.Quality.eq("1"), ContentPackageDao.Properties.ContentPackageExpirationDate.ge(now))
            );
        } else {
            queryBuilder.where(ContentPackageDao.Properties.DownloadToken.eq(downloadToken), ContentPackageDao.Properties.Quality.eq("1"), ContentPackageDao.Properties.ContentPackageExpirationDate.ge(now));
        }
        // Ordering and the numberOfContentPackages cap apply to both branches.
        queryBuilder.orderDesc(ContentPackageDao.Properties.ContentPackagePublicationDate)
                .limit(TWAppManager.numberOfContentPackages(context));
        List<ContentPackage> list = queryBuilder.list();

        return list;
    }


    public static List<ContentPackage> getAllContentPackagesToKeepForDownloadToken(Context context, String downloadToken, int max) {
        Log.e(TAG, "getAllContentPackagesForDownloadToken " + downloadToken);
        TWApplication app = (TWApplication) context.getApplicationContext();

        // Keeps the newest downloaded packages of the token; unlike the lists above, Quality is
        // not filtered. A max of 0 or less means no limit, and otherwise only the max newest are
        // returned.
        QueryBuilder<ContentPackage> queryBuilder = app.daoSession.getContentPackageDao().queryBuilder()
                .where(ContentPackageDao.Properties.DownloadToken.eq(downloadToken), ContentPackageDao.Properties.ContentPackageDownloaded.eq(true))
                .orderDesc(ContentPackageDao.Properties.ContentPackagePublicationDate);

        if (max > 0) {
            queryBuilder.limit(max);
        }
        return queryBuilder.list();
    }

    public static List<ContentPackage> getAllContentPackagesToKeepForDate(Context context, String downloadToken, Date publicationDate) {
        Log.e(TAG, "getAllContentPackagesForDownloadToken " + downloadToken);
        TWApplication app = (TWApplication) context.getApplicationContext();

        // Filters on publication date alone, keeping dates strictly later than publicationDate, in
        // database order because no ordering is set.
        List<ContentPackage> list = app.daoSession.getContentPackageDao().queryBuilder()
                .where(ContentPackageDao.Properties.ContentPackagePublicationDate.gt(publicationDate))
                .list();

        return list;
    }

    public static ContentPackage latestLiveNewsContentPackage(Context context) {
        // A null context gives null without touching the database. Otherwise the newest Quality
        // "1" package for the live news token is returned, or null when none matches or the query
        // throws IllegalArgumentException.
        if (context != null) {
            try {
                TWApplication app = (TWApplication) context.getApplicationContext();

                ContentPackage contentPackage = app.daoSession
                        .getContentPackageDao()
                        .queryBuilder()
                        .where(ContentPackageDao.Properties.DownloadToken.eq(TWPreferencesHelper.getLiveNewsDownloadToken(context)), ContentPackageDao.Properties.Quality.eq("1"))
                        .orderDesc(ContentPackageDao.Properties.ContentPackagePublicationDate)
                        .limit(1)
                        .unique();

                return contentPackage;
            } catch (IllegalArgumentException e) {
                return null;
            }
        } else {
            return null;
        }
    }

    public static File teaserListFileForContentPackageId(long contentPackageId, Context context) {
        File teaserListParentPath = TWDownloadFileManager.getTeaserListDirectory(context);
        // The teaser list file is teaser_<id>.json in the teaser list directory. A missing file is
        // created empty, so the caller receives an existing file, or null only when creation
        // throws IOException.
        File teaserContentPackagePath = new File(teaserListParentPath, "teaser_" + contentPackageId + ".json");

        if (!teaserContentPackagePath.exists()) {
            try {
                teaserContentPackagePath.createNewFile();
            } catch (IOException e) {
                return null;
            }
        }
        return teaserContentPackagePath;
    }


    public static ContentPackage getMostRecentEditionForContentPackage(Context context, ContentPackage contentPackage) {
        Log.d(TAG, "getExtraContentPackage " + contentPackage);
        ContentPackage regularContentPackage = null;
        ContentPackage extraContentPackage = null;

        if (contentPackage == null) {
            return null;
        }

        List<ContentPackage> allContentPackagesForContentPackage = new ArrayList<ContentPackage>();

        // Editions are grouped by calendar day. A package of the default token, from the list
        // capped by numberOfContentPackages, joins the group when DateUtils.isSameDay matches its
        // day in the default time zone; the argument itself counts only if it is in that list.
        for (ContentPackage cp : ContentPackageHelper.getAllContentPackagesForDefaultDownloadToken(context)) {
            if (DateUtils.isSameDay(contentPackage.getContentPackagePublicationDate(), cp.getContentPackagePublicationDate())) {
                allContentPackagesForContentPackage.add(cp);
            }
        }

        // When several editions share the day, the loop keeps the last Extra-prefixed package it
        // meets and the first other one; since the list is newest first, these are the oldest
        // Extra and the newest regular edition. The Extra is returned only when the argument is
        // that same Extra. Otherwise the regular edition is returned, which is null when every
        // same-day package is an Extra.
        if (allContentPackagesForContentPackage.size() > 1) {
            for (ContentPackage cp : allContentPackagesForContentPackage) {
                if (cp.getContentPackageFormat().startsWith("Extra")) {
                    extraContentPackage = cp;
                } else if (regularContentPackage == null) {
                    regularContentPackage = cp;
                }
            }

            if (extraContentPackage != null && contentPackage.getContentPackageID() == extraContentPackage.getContentPackageID()) {
                return extraContentPackage;
            } else {
                return regularContentPackage;
            }
        } else {
            // Zero or one same-day package returns the argument unchanged.
            return contentPackage;
        }
    }

    public static int getNumberOfEditionsForContentPackage(Context context, ContentPackage contentPackage) {

        List<ContentPackage> allContentPackagesForContentPackage = new ArrayList<ContentPackage>();

        // Counts same-day packages in the capped default-token list; the argument adds to the
        // count only if it appears in that list.
        for (ContentPackage cp : ContentPackageHelper.getAllContentPackagesForDefaultDownloadToken(context)) {
            if (DateUtils.isSameDay(contentPackage.getContentPackagePublicationDate(), cp.getContentPackagePublicationDate())) {
                allContentPackagesForContentPackage.add(cp);
            }
        }

        return allContentPackagesForContentPackage.size();
    }

    public static ArrayList<ContentPackage> getExtraContentPackages(Context context, ContentPackage contentPackage) {

        ArrayList<ContentPackage> allContentPackagesForContentPackage = new ArrayList<ContentPackage>();

        for (ContentPackage cp : ContentPackageHelper.getAllContentPackagesForDefaultDownloadToken(context)) {
            if (DateUtils.isSameDay(contentPackage.getContentPackagePublicationDate(), cp.getContentPackagePublicationDate())) {
                allContentPackagesForContentPackage.add(cp);
            }
        }

        // ArrayList.remove uses ContentPackage.equals and drops only the first match. If the
        // argument is not in the list, every same-day package is returned, whatever its format.
        allContentPackagesForContentPackage.remove(contentPackage);

        return allContentPackagesForContentPackage;
    }

    public static ArrayList<ContentPackage> getAdditionalContentPackages(Context context) {
        List<String> additionalDownloadTokens = TWPreferencesHelper.getAdditionalDownloadTokens(context);

        ArrayList<ContentPackage> downloadedContentPackages = new ArrayList<ContentPackage>();
        // Concatenates the per-token lists in the order getAdditionalDownloadTokens gives them.
        // Each part is newest first and capped on its own, so the combined list is not sorted by
        // date as a whole.
        for (String downloadToken : additionalDownloadTokens) {
            List<ContentPackage> contentPackages = getAllContentPackagesForDownloadToken(context, downloadToken);
            downloadedContentPackages.addAll(contentPackages);
        }
        return downloadedContentPackages;
    }

    public static ArrayList<ContentPackage> getAdditionalDownloadedOrNotExpiredContentPackages(Context context) {
        List<String> additionalDownloadTokens = TWPreferencesHelper.getAdditionalDownloadTokens(context);

        ArrayList<ContentPackage> downloadedOrNotExpiredContentPackages = new ArrayList<ContentPackage>();
        // Same concatenation as getAdditionalContentPackages, using the downloaded-or-not-expired
        // query for each additional token.
        for (String downloadToken : additionalDownloadTokens) {
            List<ContentPackage> contentPackages = getAllDownloadedOrNotExpiredContentPackagesForDownloadToken(context, downloadToken);
            downloadedOrNotExpiredContentPackages.addAll(contentPackages);
        }
        return downloadedOrNotExpiredContentPackages;
    }

    public static ArrayList<ContentPackage> getAdditionalDownloadedOrNotExpiredContentPackagesForSupportedProductsLogic(Context context) {
        List<ContentPackage> downloadedOrNotExpiredContentPackages = getAdditionalDownloadedOrNotExpiredContentPackages(context);

        ArrayList<ContentPackage> ExtraContentPackages = new ArrayList<ContentPackage>();

        boolean extraSubscription = false;

        // The Extra subscription right is read from the locally stored supported products only
        // when the subscription id is non-zero; otherwise it stays false.
        if (TWLoginHelper.getSubscriptionID(context) != 0) {
            extraSubscription = SupportedProducts.getLocalSupportedProducts(context).getExtraSubscription();
        }

        // ExtraFree packages are always kept, ExtraSubscription packages only with that right, and
        // all other formats are dropped. Because equals is called on the constant, a null format
        // simply does not match.
        for (ContentPackage contentPackage : downloadedOrNotExpiredContentPackages) {
            if ("ExtraFree".equals(contentPackage.getContentPackageFormat())) {
                ExtraContentPackages.add(contentPackage);
            } else {
                if (extraSubscription && "ExtraSubscription".equals(contentPackage.getContentPackageFormat())) {
                    ExtraContentPackages.add(contentPackage);
                }
            }
        }

        return ExtraContentPackages;
    }

    public static ContentPackage getLastAdditionalContentPackage(Context context) {
        List<String> additionalDownloadTokens = TWPreferencesHelper.getAdditionalDownloadTokens(context);

        ArrayList<ContentPackage> downloadedContentPackages = new ArrayList<ContentPackage>();
        for (String downloadToken : additionalDownloadTokens) {
            List<ContentPackage> contentPackages = getAllContentPackagesForDownloadToken(context, downloadToken);
            downloadedContentPackages.addAll(contentPackages);
        }
        // Returns the first element of the concatenated list, which is the newest package of the
        // first additional token that has any packages, not necessarily the newest across all
        // tokens. With no tokens or no packages, the result is null.
        if (downloadedContentPackages.size() > 0) {
            return downloadedContentPackages.get(0);
        } else {
            return null;
        }
    }

    public static ContentPackage latestDailyContentPackage(Context context) {
        try {
            TWApplication app = (TWApplication) context.getApplicationContext();

            // Looks at the ten newest Quality "1" packages of the default token and returns the
            // first whose format is non-null and does not start with Extra. If all ten are Extra
            // or the list is empty, the result is null; a swallowed IllegalArgumentException also
            // leads to null.
            List<ContentPackage> contentPackages = app.daoSession
                    .getContentPackageDao()
                    .queryBuilder()
                    .where(ContentPackageDao.Properties.DownloadToken.eq(TWPreferencesHelper.getDownloadToken(context)), ContentPackageDao.Properties.Quality.eq("1"))
                    .orderDesc(ContentPackageDao.Properties.ContentPackagePublicationDate)
                    .limit(10)
                    .list();

            for (ContentPackage contentPackage : contentPackages) {
                if (contentPackage.getContentPackageFormat() != null && !contentPackage.getContentPackageFormat().startsWith("Extra")) {
                    return contentPackage;
                }
            }
        } catch (IllegalArgumentException e) {

        }
        return null;
    }

    public static ContentPackage getOldestContentPackageForLatestDate(Context context) {
        // Starts from latestDailyContentPackage, gathers the packages of the default token
        // published on that day (from the list capped by numberOfContentPackages) and returns the
        // first non-Extra one in that newest-first order. Null when there is no daily package or
        // no non-Extra package on that day.
        ContentPackage latestContentPackage = ContentPackageHelper.latestDailyContentPackage(context);

        if (latestContentPackage != null) {
            List<ContentPackage> contentPackagesForDate = new ArrayList<ContentPackage>();

            for (ContentPackage cp : ContentPackageHelper.getAllContentPackagesForDefaultDownloadToken(context)) {
                if (DateUtils.isSameDay(latestContentPackage.getContentPackagePublicationDate(), cp.getContentPackagePublicationDate())) {
                    Log.d(TAG, "contentPackagesForDate " + cp.getContentPackagePublicationDate());
                    contentPackagesForDate.add(cp);
                }
            }

            for (ContentPackage cp : contentPackagesForDate) {
                if (!cp.getContentPackageFormat().startsWith("Extra")) {
                    return cp;
                }
            }
        }
        return null;
    }


    public static ArrayList<ContentPackage> getLastContentPackages(Context context, ContentPackage contentPackage) {

        // A null context gives null. Otherwise the result is a new, modifiable copy of the ten
        // newest Quality "1" packages of the default token, or an empty list when no default token
        // is set.
        if (context != null) {
            ArrayList<ContentPackage> lastContentPackages = new ArrayList<ContentPackage>(ContentPackageHelper.getAllContentPackagesForDefaultDownloadToken(context, 10));
            return lastContentPackages;
        } else {
            return null;
        }

    }


    public static class TWPublicationPageNumberComparator implements Comparator<TWPublicationPage> {

        @Override
        public int compare(TWPublicationPage first, TWPublicationPage second) {
            // Orders by getPublicationPageId, lowest first. Boxing to Integer and calling
            // compareTo avoids the overflow that subtracting two ints could cause.
            return ((Integer) first.getPublicationPageId()).compareTo(second.getPublicationPageId());
        }
    }

    public static class PublicationPageNumberComparator implements Comparator<PublicationPage> {

        @Override
        public int compare(PublicationPage first, PublicationPage second) {
            // Orders by page number, lowest first, as used by
            // publicationPagesForTOContentPackageID. Equal numbers compare as 0, and
            // Collections.sort is stable, so such pages keep their parsed order.
            return ((Integer) first.getPageNumber()).compareTo(second.getPageNumber());
        }
    }

    public static boolean isContentPackageHorsSerie(Context context, ContentPackage contentPackage) {
        if (contentPackage != null) {
            List<String> horsSeriesTokens = TWPreferencesHelper.getAdditionalDownloadTokens(context);
            if (contentPackage != null) {
                for (String token : horsSeriesTokens) {
                    // A package counts as HorsSerie when its download token matches one of the
                    // additional download tokens, ignoring case; a null package gives false.
                    if (token.equalsIgnoreCase(contentPackage.getDownloadToken())) {
                        return true;
                    }
                }
            }

        }
        return false;
    }
}
