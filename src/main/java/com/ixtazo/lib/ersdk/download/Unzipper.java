/*
 * Extracts every entry of a zip file into a destination directory, which SdkDownloader uses to
 * unpack the downloaded SDK. unzip walks the entries in archive order and hands each one to
 * unzipEntry. unzipEntry creates directories, checks that the resolved target stays inside the
 * destination, and then copies the bytes. Any failure stops extraction at that entry, leaving
 * earlier entries on disk, and surfaces as a single ErSdkException.
 */
package com.ixtazo.lib.ersdk.download;

import android.util.Log;

import com.ixtazo.lib.ersdk.ErSdkException;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.apache.commons.io.IOUtils;

public class Unzipper {

    private static final String TAG = "ErSDK.UnZip";

    private final String mFilePath;
    private final String mDestinationPath;

    public Unzipper(String filePath, String destinationPath) {
        mFilePath = filePath;
        mDestinationPath = destinationPath;
    }

    public String getFilePath() {
        return mFilePath;
    }

    public String getDestinationPath() {
        return mDestinationPath;
    }

    /**
     * This function performs the actual unzip action by extracting all the items of zip file on a
     * given location
     * @throws ErSdkException if unzip functionality is failed
     */
    public void unzip() throws ErSdkException {
        // Unzip file and save items
        String zipFile = mFilePath;
        File zip = new File(zipFile);
        // Catching Exception folds IOException, the SecurityException from the path check and the
        // RuntimeException from createDir into one ErSdkException; only the message survives, not
        // the original exception.
        try {
            ZipFile zipFileObj = new ZipFile(zip);
            Enumeration<? extends ZipEntry> zipEntriesEnum = zipFileObj.entries();
            // Retrieve zip entries
            while(zipEntriesEnum.hasMoreElements()) {
                unzipEntry(zipFileObj, zipEntriesEnum.nextElement(), mDestinationPath);
            }
        } catch (Exception e) {
            Log.e(TAG, "Error while extracting file " + zip, e);
            throw new ErSdkException(e.getMessage());
        }
    }

    /**
     * Unzips provided zip entry to given destination path
     * @param zipFile Zip file object
     * @param zipEntry Zip Entry object that needs to be saved to local device
     * @param destDirectory Path where the zip entry needs to be saved
     * @throws IOException In case of file read/write error
     * @throws SecurityException In case of invalid entry
     */
    private void unzipEntry(ZipFile zipFile, ZipEntry zipEntry, String destDirectory) throws IOException, SecurityException {
        // If directory then create a new directory in uncompressed folder
        if (zipEntry.isDirectory()) {
            createDir(new File(destDirectory, zipEntry.getName()));
        }
        // Else create the file
        else {
            // Entry names may contain subfolders, e.g. js/app.js, so the parent is created here
            // when no directory entry for it came earlier in the archive.
            File entryDestination = new File(destDirectory, zipEntry.getName());
            // Verifying the existence of directories
            if(!entryDestination.getParentFile().exists())
                createDir(entryDestination.getParentFile());
            try{
                // Checked before the output stream is opened, so an entry that resolves outside
                // the destination never has any bytes written.
                ensureZipPathSafety(entryDestination, destDirectory);
            } catch(SecurityException ex) {
                Log.e(TAG, "Security Exception: " + ex);
                throw ex;
            }
            // Get the input stream from zip file
            BufferedInputStream in = new BufferedInputStream(zipFile.getInputStream(zipEntry));
            // Instantiate the output stream
            BufferedOutputStream out = new BufferedOutputStream(new FileOutputStream(entryDestination));
            // The finally block closes the output first, flushing its buffer, and then the input,
            // whether or not the copy throws.
            try {
                // Write the contents
                IOUtils.copy(in, out);
            } finally {
                // Close streams
                out.close();
                in.close();
            }
        }
    }

    /**
     * Create directory at given destination
     * @param dir Destination path
     */
    private void createDir(File dir){
        // An existing directory is accepted as is; a failed mkdirs becomes an unchecked
        // RuntimeException, which unzip turns into ErSdkException.
        if(dir.exists()) return;
        if(!dir.mkdirs()) {
            throw new RuntimeException("Can not create dir " + dir);
        }
    }

    /**
     * Ensures that zip entry path is safe in which zip is to be extracted
     * @param destFile Destination path to where the zip entry needs to be saved
     * @param destDirectory Destination directory
     * @throws IOException In case of file i/o error
     * @throws SecurityException In case of invalid entry location
     */
    private void ensureZipPathSafety(final File destFile, final String destDirectory) throws IOException, SecurityException {
        try{
            // Canonical paths resolve '..' segments and symbolic links. An entry named ../x.js
            // extracted into /data/u becomes /data/x.js, which does not start with /data/u and is
            // rejected.
            String destDirCanonicalPath = (new File(destDirectory)).getCanonicalPath();
            String destFileCanonicalPath = destFile.getCanonicalPath();
            if (!destFileCanonicalPath.startsWith(destDirCanonicalPath)) {
                throw new SecurityException(String.format("Found Zip Path Traversal Vulnerability with %s", destFile));
            }
        } catch (Exception ex) {
            throw ex;
        }
    }

    /**
     * Zip activities listener
     */
    public static abstract class onUnzipperListener{
        /**
         * Called when the unZip successfully finished
         */
        public abstract void onUnzipCompleted();

        /**
         * Called when the unZip failed
         * @param error error data
         */
        public abstract void onUnZipFailed(ErSdkException error);
    }
}
