/*
 * Stateless static helpers called from across the app. log formats a line for logcat and appends
 * it, with a timestamp, to the file from logFile. isTablet and isHoneycombTablet feed
 * deviceIdentifier, the device kind sent to the server. The file helpers read, write and delete
 * files, throwing or returning null on failure as each one states. registerDeviceTokenPost stores
 * a push token and posts it with the newsstand choice from isNewsstandEnabled.
 */
package com.ixtazo.twpublishing.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.util.Log;

import com.google.gson.Gson;
import com.ixtazo.lib.ersdk.helper.Utils;
import com.ixtazo.twpublishing.R;
import com.ixtazo.twpublishing.api.RecurrentAndroidQuery;
import com.ixtazo.twpublishing.api.TWApiClient;
import com.ixtazo.twpublishing.api.TWApiException;
import com.ixtazo.twpublishing.api.TWAppManager;
import com.ixtazo.twpublishing.api.TWUserValidationHelper;
import com.ixtazo.twpublishing.api.model.RegisterDeviceTokenRequest;
import com.ixtazo.twpublishing.api.model.TWChannelProduct;
import com.ixtazo.twpublishing.api.model.TWChannelProducts;
import com.ixtazo.twpublishing.messaging.MessagingService;

import org.apache.commons.io.IOUtils;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * Static helpers shared by the whole app: logging to a log file, device and network checks, files
 * and assets, resource look-ups and the push token hand-over.
 */
public class TWUtils {
    private static final String TAG = "TWUtils";

    private static final String LOG_FILE_NAME = "twpublishing-log.txt";
    /** The log file starts over once it grows past this size. */
    private static final long MAX_LOG_FILE_SIZE = 512 * 1024;

    /**
     * Sent as the device kind by every device that doesn't get the tablet identifier.
     */
    private static final String PHONE_DEVICE_IDENTIFIER = "AndroidPhone";

    /**
     * Logs a message of the given class and method to logcat and to the log file; details are
     * appended one per line.
     */
    public static void log(Context context, String message, Class<?> source, String method, String... details) {
        // Example: TWUtils.log(ctx, "failed", Foo.class, "load", "a") gives "Foo.load: failed"
        // followed by a new line holding "    a".
        StringBuilder line = new StringBuilder(source.getSimpleName()).append('.').append(method).append(": ").append(message);
        for (String detail : details) {
            line.append("\n    ").append(detail);
        }
        Log.d(TAG, line.toString());
        writeLogToFile(line.toString(), context);
    }

    /**
     * The app's log file, in the external files folder when there is one (so it can be attached
     * to an e-mail), else in the private files folder.
     */
    public static File logFile(Context context) {
        // getExternalFilesDir returns null when external storage is unavailable.
        File dir = context.getExternalFilesDir(null);
        return new File(dir != null ? dir : context.getFilesDir(), LOG_FILE_NAME);
    }

    /**
     * Synchronized so that lines written from several threads of this process don't interleave in
     * the file.
     */
    public static synchronized void writeLogToFile(String text, Context context) {
        File file = logFile(context);
        // The append flag is false once the file reaches the size limit, which makes FileWriter
        // truncate it, so the new line begins a fresh file.
        try (FileWriter writer = new FileWriter(file, file.length() < MAX_LOG_FILE_SIZE)) {
            // Locale.US keeps the timestamp digits ASCII whatever the device language.
            String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date());
            writer.write(time + " " + text + "\n");
        } catch (IOException e) {
            // A failed write is only reported to logcat, so logging never throws to its caller.
            Log.w(TAG, "log file not writable: " + e.getMessage());
        }
    }

    /**
     * A 10" screen (smallest width 720dp) is a tablet; a 7" one (600dp) only when the app enables
     * 7" tablets.
     */
    public static boolean isTablet(Context context) {
        // The smallest width doesn't change with rotation. Example: 800 is a tablet, 600 is one
        // only when 7" tablets are enabled, and 480 never is.
        int smallestWidth = context.getResources().getConfiguration().smallestScreenWidthDp;
        return smallestWidth >= 720 || (smallestWidth >= 600 && TWAppManager.isTablet7inchEnabled(context));
    }

    /**
     * A tablet that gets the tablet screens (Honeycomb and later, unless the app disables them).
     */
    public static boolean isHoneycombTablet(Context context) {
        return isTablet(context) && hasHoneycomb() && !TWAppManager.isTabletHoneycombDisabled(context);
    }

    public static boolean hasHoneycomb() {
        return Utils.hasHoneycomb();
    }

    public static boolean hasJellyBean() {
        return Utils.hasJellyBean();
    }

    public static boolean hasKitkat() {
        return Utils.hasKitkat();
    }

    public static boolean haveNetworkConnection(Context context) {
        NetworkInfo info = activeNetwork(context);
        // getActiveNetworkInfo is null when no network is active.
        return info != null && info.isConnected();
    }

    public static boolean haveWifiNetworkConnection(Context context) {
        NetworkInfo info = activeNetwork(context);
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    private static NetworkInfo activeNetwork(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Null when the connectivity service is missing, which counts as no connection.
        return manager == null ? null : manager.getActiveNetworkInfo();
    }

    /**
     * Newsstand downloads are on when the app offers them and the user left them on.
     */
    public static boolean isNewsstandEnabled(Context context) {
        return TWAppManager.isNewsstandEnabledByConfig(context) && TWPreferencesHelper.isNewsstandSettingEnabled(context);
    }

    /**
     * The device kind the server is told about: the configured tablet identifier on tablets (and on
     * phones that ask for it), else the phone identifier.
     */
    public static String deviceIdentifier(Context context) {
        // A phone configured with the tablet-optimized identifier also reports the tablet
        // identifier.
        if (isHoneycombTablet(context) || TWAppManager.hasPhoneTabletOptimizedIdentifier(context)) {
            return TWAppManager.getTabletDeviceIdentifier(context);
        }
        return PHONE_DEVICE_IDENTIFIER;
    }

    public static Locale getAppLocale(Context context) {
        return context.getResources().getConfiguration().locale;
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static float convertDpToPixel(float dp, Context context) {
        // Pixels = dp * dpi / 160; for example, 10dp at 480 dpi gives 30px.
        return dp * context.getResources().getDisplayMetrics().densityDpi / 160f;
    }

    /**
     * Deletes a file or a folder with all it holds; a missing file is no error.
     */
    public static void deleteRecursive(File file) throws TWApiException {
        // A null or missing file returns quietly.
        if (file == null || !file.exists()) {
            return;
        }
        // listFiles is null for a plain file. A folder's children go first because File.delete
        // fails on a folder that isn't empty.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteRecursive(child);
            }
        }
        // Throws at the first entry that won't delete, so the entries after it in the same folder
        // are left in place.
        if (!file.delete()) {
            throw new TWApiException("could not delete " + file.getAbsolutePath());
        }
    }

    /**
     * Reads a text file: from the file system when fromStorage is set, else from the app's assets.
     */
    public static String loadFile(String path, boolean fromStorage, Context context) throws IOException {
        if (!fromStorage) {
            return Utils.loadAssetFile(path, context);
        }
        // contentsFromFile reports failure as null, which this method turns into an IOException.
        String contents = contentsFromFile(new File(path));
        if (contents == null) {
            throw new IOException("cannot read " + path);
        }
        return contents;
    }

    /**
     * The text of a file as UTF-8, or null when it can't be read.
     */
    public static String contentsFromFile(File file) {
        try (FileInputStream in = new FileInputStream(file)) {
            // Reads the whole file into memory as one string.
            return IOUtils.toString(in, "UTF-8");
        } catch (IOException e) {
            return null;
        }
    }

    public static boolean isResourceAvailable(String name, String type, Context context) {
        return getResourceIfExists(name, type, context) != null;
    }

    /**
     * The id of the app's resource of that name and type, or null when the app has none.
     */
    public static Integer getResourceIfExists(String name, String type, Context context) {
        int id = context.getResources().getIdentifier(name, type, context.getPackageName());
        // getIdentifier returns 0 when no such resource exists, mapped here to null.
        return id != 0 ? id : null;
    }

    /**
     * The broadcast action that tells the screens to refresh their content.
     */
    public static String actionRefreshFilter(Context context) {
        // The action is prefixed with the package name, so it is unique to this app.
        return context.getPackageName() + ".ACTION_REFRESH";
    }

    /**
     * The channel products OpenSession stored, or null before the first session.
     */
    public static ArrayList<TWChannelProduct> getChannelProducts(Context context) {
        String json = TWPreferencesHelper.getStringValue(context, "channelProducts");
        if (json == null) {
            return null;
        }
        // The stored JSON is parsed with Gson into TWChannelProducts, which then yields the list
        // for this context.
        return new Gson().fromJson(json, TWChannelProducts.class).getChannelProducts(context);
    }

    /**
     * The text to show for a failed call: the server's own message when it sent one, the "no
     * internet" text when the device is offline, else null so that the caller shows its own.
     */
    public static String getErrorMessageForException(TWApiException exception, Context context) {
        // The server's message wins even when the device is offline.
        if (exception.getCustomStatusMessage() != null) {
            return exception.getCustomStatusMessage();
        }
        if (!haveNetworkConnection(context)) {
            return context.getString(R.string.no_internet);
        }
        return null;
    }

    /**
     * Asks Firebase for the device's push token and registers it for the user now logged in.
     */
    public static void registerForPushNotifications(Context context) {
        MessagingService.setupFirebaseToken(context);
    }

    /**
     * Keeps the push token and registers it with the publisher for this device and user.
     */
    public static void registerDeviceTokenPost(String registrationId, final Context context) {
        // The token is stored before the request, so it is kept even if the post fails.
        TWPreferencesHelper.setRegistrationDeviceToken(context, registrationId);

        final RegisterDeviceTokenRequest request = new RegisterDeviceTokenRequest();
        // The logged-in user's id, read from the "UD_USER_ID" preference.
        request.userId = TWPreferencesHelper.getIntvalue(context, "UD_USER_ID");
        request.deviceToken = registrationId;
        // The device's ANDROID_ID is sent as its reference.
        request.deviceReference = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        request.allowNewsStandNotifications = isNewsstandEnabled(context);
        request.allowTextNotifications = true;
        // The push type is "GCM" when available, else "C2DM".
        request.pushType = TWAppManager.isGCMAvailable(context) ? "GCM" : "C2DM";

        TWApiClient client = new TWApiClient(context);
        String apiUrl = TWApiClient.getApiUrl(context) + "Newsstand/Newsstandservice.svc/Register_DeviceToken";
        try {
            RecurrentAndroidQuery.RecurrentQueryListener<JSONObject> listener = new RecurrentAndroidQuery.RecurrentQueryListener<JSONObject>() {
                @Override
                public void onQuerySuccess(JSONObject callResult) {
                    // Only after a successful registration are the user profiles refreshed.
                    new TWUserValidationHelper(context).updateUserProfiles();
                }

                @Override
                public void onQueryFailure() {
                    Log.d(TAG, "registerDeviceToken failure");
                }
            };
            // The post runs asynchronously and reports through the listener. A TWApiException
            // raised while starting it is only printed, and nothing here retries it.
            client.executeAsyncPost(apiUrl, new Gson().toJson(request), listener);
        } catch (TWApiException e) {
            e.printStackTrace();
        }
    }
}
