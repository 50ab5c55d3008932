package com.ixtazo.twpublishing.ui.to;

/**
 *
 * Interface to alert MainActivity
 * with archive grid interactions :
 * * content package selected
 * * content package deleted
 */
public interface ArchiveActionInterface {
    /**
     * Alert main activity that a content package has been selected
     * by user
     * @param contentPackageID
     * @param isDownloaded     Does content package is downloaded (if not it will be, else it will be displayed)
     */
    void onContentPackageSelected(int contentPackageID, boolean isDownloaded);

    /**
     * Alert main activity that content package deletion is asked
     * @param contentPackageID
     */
    void onContentPackageDeleted(int contentPackageID);
}
