package com.ixtazo.lib.ersdk.helper;

import android.content.Context;

import java.io.File;

/**
 * Helper methods, to get the correct file for the given type
 */
public class FileHelper {

    /**
     * Returns the directory of the sdk.js file and the survey zip in the private storage
     *
     * @param context Context
     * @return The directory of the sdk.js file and the survey zip in the private storage
     */
    public static File getSdkUpdateDir(Context context) {
        // mkdir creates only this one level; its result is ignored, so a failed create still
        // returns the File.
        File file = new File(context.getFilesDir(), Constants.File.DRE_SDK_DIR);
        if (!file.exists()) {
            file.mkdir();
        }
        return file;
    }

    /**
     * Returns the parent directory of the index.html of the extracted survey zip from the ER platform. (Look in for css, html ect)
     *
     * @param context Context
     * @return Returns the parent directory of the index.html of the extracted survey zip from the ER platform. (Look in for css, html ect)
     */
    public static File getSdkSurveyDir(Context context) {
        // The survey dir is nested under the sdk dir, and mkdir does not create missing parents,
        // so this only succeeds once the sdk dir exists, e.g. after getSdkUpdateDir has run.
        File file = new File(context.getFilesDir(), Constants.File.DRE_SURVEY_DIR);
        if (!file.exists()) {
            file.mkdir();
        }
        return file;
    }

    /**
     * Returns the index.html of the extracted survey zip from the ER platform.
     *
     * @param context Context
     * @return Returns the index.html of the extracted survey zip from the ER platform.
     */

    public static File getSdkSurveyIndexHtml(Context context) {
        // Only builds the path; the file may not exist if no survey zip has been extracted.
        return new File(getSdkSurveyDir(context), Constants.File.DRE_SURVEY_INDEX_HTML);
    }
}
