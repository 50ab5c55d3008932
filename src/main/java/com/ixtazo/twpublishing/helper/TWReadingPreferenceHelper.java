/*
 * Decides whether the reading preference should be forced now, allowing it at most once per app
 * version name. The per-device flag comes from TWAppManager, using the tablet setting or the phone
 * setting. Versions already handled are kept as a serialized HashMap from version name to that
 * flag, in a file under getFilesDir(). The first call for a version records it and returns the
 * flag; later calls return false.
 */
package com.ixtazo.twpublishing.helper;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.ixtazo.twpublishing.api.TWAppManager;
import com.ixtazo.twpublishing.utils.TWUtils;

import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.HashMap;

public class TWReadingPreferenceHelper {

    /**
     * Numeric codes for the two reading modes, 0 and 1.
     */
    public static int READING_PREFERENCE_REPLICA = 0;
    public static int READING_PREFERENCE_NEXTGEN = 1;

    private static final String TAG = "TWReadingPreferenceHelper";

    private static final String FORCE_READING_PREF_INFO_FILE = "reading_pref_info_file";


    public static boolean shouldForceReadingPreference(Context context) {
        //check what is to be forced
        boolean shouldForce = false;
        if (TWUtils.isTablet(context)) {
            shouldForce = TWAppManager.shouldForceTabletReadingPreference(context);
        }else {
            shouldForce = TWAppManager.shouldForcePhoneReadingPreference(context);
        }

        // The file is created empty if missing. Reading an empty file raises EOFException, which
        // is caught below and leads to a fresh map.
        File infoFile = new File(context.getFilesDir() + "/" +  FORCE_READING_PREF_INFO_FILE);
        if (!infoFile.exists()) {
            try {
                infoFile.createNewFile();
            } catch (IOException err) {
                Log.w(TAG, "update info file creation error: " + err.getMessage());
                return false;
            }
        }

        try {
            HashMap<String,Boolean> previousForcedReadingPrefsHashMap = null;
            try {
                ObjectInputStream ois = new ObjectInputStream(new FileInputStream(infoFile));
                previousForcedReadingPrefsHashMap = (HashMap<String,Boolean>)ois.readObject();
                ois.close();
            } catch (EOFException err) {
                Log.w(TAG, "EOF reached: " + err.getMessage());
            }

            if (previousForcedReadingPrefsHashMap == null) {
                previousForcedReadingPrefsHashMap = new HashMap<String,Boolean>();
            }

            PackageManager packageManager = context.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(
                    context.getPackageName(), 0);

            String applicationVersionName = packageInfo.versionName;

            // force only once per app version
            if (previousForcedReadingPrefsHashMap.containsKey(applicationVersionName)) {
                return false;
            } else {
                // Only the presence of the key matters, so even a stored false blocks later
                // forcing. Example: the first call on version name V with the tablet flag true
                // stores {V=true} and returns true; the next call finds V and returns false.
                previousForcedReadingPrefsHashMap.put(applicationVersionName, shouldForce);
            }

            // The whole map is rewritten over the file before the flag is returned. An
            // IOException, ClassNotFoundException or NameNotFoundException anywhere from reading
            // to writing makes the method return false.
            ObjectOutputStream oos = new ObjectOutputStream(new FileOutputStream(infoFile, false));
            oos.writeObject(previousForcedReadingPrefsHashMap);
            oos.flush();
            oos.close();

        } catch (IOException err) {
            Log.w(TAG, "update info file opening error: " + err.getMessage());
            return false;
        } catch (ClassNotFoundException exp) {
            Log.w(TAG, "update info file opening error: " + exp.getMessage());
            return false;
        } catch (PackageManager.NameNotFoundException err) {
            Log.w(TAG, "getting app version error: " + err.getMessage());
            return false;
        }
        return shouldForce;
    }
}
