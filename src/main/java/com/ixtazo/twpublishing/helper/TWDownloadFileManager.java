/*
 * Resolves, and creates when missing, the folders the app keeps downloaded files in, all rooted at
 * FileLocationHelper.minolixBaseDirectory, and builds file paths inside them. Each directory
 * getter calls mkdir when its folder is absent, and mkdir creates only the last level, so nested
 * getters first call their parent's getter: covers and DefaultReader both go through
 * getHtml5TODirectory. The PathWithID methods only build File objects and do not create the file.
 */
package com.ixtazo.twpublishing.helper;

import android.content.Context;

import com.ixtazo.twpublishing.dao.ContentPackagePublication;
import com.ixtazo.twpublishing.utils.TWUtils;

import java.io.File;

/**
 * Class containing all directories for downloaded files.
 */
public class TWDownloadFileManager {

    private static final String TAG = "TWDownloadFileManager";

    /**
     * Returns HTML5TO/covers, creating HTML5TO through getHtml5TODirectory and then covers if
     * either is absent.
     */
    public static File getCoverThumbnailDirectory(Context context) {
        File baseDir = getHtml5TODirectory(context);
        File coversDir = new File(baseDir, "covers");
        if (!coversDir.exists()) {
            coversDir.mkdir();
        }
        return coversDir;
    }

    public static File getLogcatDirectory(Context context) {
        File baseDir = FileLocationHelper.minolixBaseDirectory(context);
        File logcatDir = new File(baseDir, "logcat");
        if (!logcatDir.exists()) {
            logcatDir.mkdir();
        }
        return logcatDir;
    }

    public static File getTeaserListDirectory(Context context) {
        File baseDir = FileLocationHelper.minolixBaseDirectory(context);
        File teaserListDir = new File(baseDir, "TeaserList");
        if (!teaserListDir.exists()) {
            teaserListDir.mkdir();
        }
        return teaserListDir;
    }

    public static File getHtml5TODirectory(Context context) {
        File baseDir = FileLocationHelper.minolixBaseDirectory(context);
        File html5ToDir = new File(baseDir, "HTML5TO");
        if (!html5ToDir.exists()) {
            html5ToDir.mkdir();
        }
        return html5ToDir;
    }

    public static File getDefaultReaderDirectory(Context context) {
        File html5DirectoryBase = getHtml5TODirectory(context);
        File defaultReaderDirectory = new File(html5DirectoryBase, "DefaultReader");
        if (!defaultReaderDirectory.exists()) {
            defaultReaderDirectory.mkdir();
        }
        return defaultReaderDirectory;
    }

    /**
     * Picks html/index.html for tablets as judged by TWUtils.isHoneycombTablet and
     * html/index_phone.html otherwise. Neither the html subfolder nor the file is created or
     * checked.
     */
    public static File getDefaultReaderHtmlFile(Context context) {
        File html5DirectoryBase = getDefaultReaderDirectory(context);
        File defaultReaderHtmlFile;
        if(TWUtils.isHoneycombTablet(context)){
            defaultReaderHtmlFile = new File(html5DirectoryBase, "html/index.html");

        }else{
            defaultReaderHtmlFile = new File(html5DirectoryBase, "html/index_phone.html");
        }
        return defaultReaderHtmlFile;
    }

    /**
     * Per-package folder named by the id, e.g. HTML5TO/42 for package 42.
     */
    public static File getHtml5TODirectoryForContentPackageId(Context context, long contentPackageId) {
        File html5TODirectory = getHtml5TODirectory(context);
        File contentPackageDir = new File(html5TODirectory, "" + contentPackageId);
        if (!contentPackageDir.exists()) {
            contentPackageDir.mkdir();
        }
        return contentPackageDir;
    }

    /**
     * Nested folder HTML5TO/<id>/<id>, e.g. HTML5TO/42/42. Because mkdir creates one level only,
     * the inner folder is created only if HTML5TO/42 already exists, for instance after
     * getHtml5TODirectoryForContentPackageId has run.
     */
    public static File getContentDirectoryForContentPackageId(Context context, long contentPackageId) {
        File html5TODirectory = getHtml5TODirectory(context);
        File contentDir = new File(html5TODirectory, contentPackageId + "/" + contentPackageId);
        if (!contentDir.exists()) {
            contentDir.mkdir();
        }
        return contentDir;
    }

    /**
     * Builds covers/cover-7.jpg for cover 7; the small variant below gives coversmall-7.jpg.
     */
    public static File getContentPackageCoverThumbPathWithID(int coverID, Context context){
        File coversDir = getCoverThumbnailDirectory(context);
        return new File(coversDir, "cover-" + coverID + ".jpg");
    }

    public static File getContentPackageCoverThumbSmallPathWithID(int coverID, Context context){
        File coversDir = getCoverThumbnailDirectory(context);
        return new File(coversDir, "coversmall-" + coverID + ".jpg");
    }

    /**
     * Builds TeaserList/teaser-image-<id>.jpg, creating TeaserList if needed.
     */
    public static File getTeaserListThumbnailPathWithID(int teaserListID, Context context){
        File coversDir = getTeaserListDirectory(context);
        return new File(coversDir, "teaser-image-"+teaserListID+".jpg");
    }

    /**
     * The file name uses the publication's thumbnail number, not contentPackageId: thumbnail 9
     * gives publication_thumbmail-9.png inside the folder ContentPackageHelper returns for the
     * package.
     */
    public static File getSupplementThumbnailPathForTOContentPackagePublication(
            ContentPackagePublication publication, long contentPackageId, Context context) {
        File supplementsDir = ContentPackageHelper.supplementsThumbnailPathForTOContentPackage(contentPackageId, context);
        int thumbnail = publication.getPublicationThumbnail();
        File thumbnailPath = new File(supplementsDir, "publication_thumbmail-" + thumbnail + ".png");
        return thumbnailPath;
    }

}
