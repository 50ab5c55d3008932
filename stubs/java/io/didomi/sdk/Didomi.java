// Stand-in for the Didomi consent SDK (not served). It knows the purpose and vendor ids of a local
// configuration in the app's assets ({"purposes": [...], "vendors": [...]}, default
// didomi_config.json) and keeps the user's choice, agree or disagree to all of them, in shared
// preferences. Its notice and preferences are one plain dialog with two buttons. Events come on the
// main thread: ready after initialize (error if the configuration can't be read), consentChanged
// on a choice, hideNotice when the dialog closes with a choice.
package io.didomi.sdk;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import io.didomi.sdk.events.ConsentChangedEvent;
import io.didomi.sdk.events.ErrorEvent;
import io.didomi.sdk.events.EventListener;
import io.didomi.sdk.events.HideNoticeEvent;
import io.didomi.sdk.events.ReadyEvent;
import io.didomi.sdk.exceptions.DidomiNotReadyException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

public class Didomi {

    private static final String TAG = "Didomi";
    private static final String DEFAULT_CONFIGURATION = "didomi_config.json";
    private static final String PREFERENCES = "didomi_consent";
    private static final String KEY_AGREED = "agreed";

    private static Didomi sInstance;

    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private final List<EventListener> mListeners = new CopyOnWriteArrayList<>();
    private final Set<String> mPurposeIds = new HashSet<>();
    private final Set<String> mVendorIds = new HashSet<>();
    private SharedPreferences mPreferences;
    private boolean mReady;
    private int mLogLevel = Log.INFO;

    public static synchronized Didomi getInstance() {
        if (sInstance == null) {
            sInstance = new Didomi();
        }
        return sInstance;
    }

    public void setLogLevel(int logLevel) {
        mLogLevel = logLevel;
    }

    public void addEventListener(EventListener listener) {
        mListeners.add(listener);
    }

    /**
     * Only the local asset path and noticeId are used here: apiKey, the remote configuration URL,
     * providerId, disableRemoteConfiguration and languageCode are ignored, whereas the SDK uses
     * the key to identify the app and can fetch its configuration remotely.
     */
    public void initialize(Application application, String apiKey, String localConfigurationPath,
                           String remoteConfigurationUrl, String providerId, boolean disableRemoteConfiguration,
                           String languageCode, String noticeId) {
        mPreferences = application.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
        String path = localConfigurationPath != null ? localConfigurationPath : DEFAULT_CONFIGURATION;
        try (InputStream in = application.getAssets().open(path)) {
            JSONObject configuration = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            mPurposeIds.clear();
            mVendorIds.clear();
            addAll(mPurposeIds, configuration.getJSONArray("purposes"));
            addAll(mVendorIds, configuration.getJSONArray("vendors"));
        } catch (IOException | JSONException e) {
            Log.e(TAG, "Cannot read the consent configuration " + path, e);
            mMainHandler.post(() -> {
                for (EventListener listener : mListeners) {
                    listener.error(new ErrorEvent());
                }
            });
            return;
        }
        mMainHandler.post(() -> {
            mReady = true;
            log("ready, notice " + noticeId + ", choice " + (mPreferences.contains(KEY_AGREED) ? agreed() : "none"));
            for (EventListener listener : mListeners) {
                listener.ready(new ReadyEvent());
            }
        });
    }

    public boolean isReady() {
        return mReady;
    }

    /** True until the user has agreed or disagreed. */
    public boolean shouldConsentBeCollected() throws DidomiNotReadyException {
        checkReady();
        return !mPreferences.contains(KEY_AGREED);
    }

    public Set<String> getEnabledPurposeIds() throws DidomiNotReadyException {
        checkReady();
        return agreed() ? new HashSet<>(mPurposeIds) : new HashSet<>();
    }

    public Set<String> getEnabledVendorIds() throws DidomiNotReadyException {
        checkReady();
        return agreed() ? new HashSet<>(mVendorIds) : new HashSet<>();
    }

    /**
     * Here a vendor counts only by its id being in the configuration plus the single
     * all-or-nothing choice; the SDK weighs that vendor's own required purposes.
     */
    public boolean getUserConsentStatusForVendorAndRequiredPurposes(String vendorId) throws DidomiNotReadyException {
        checkReady();
        return agreed() && mVendorIds.contains(vendorId);
    }

    public void forceShowNotice(AppCompatActivity activity) {
        showDialog(activity, true);
    }

    public void showPreferences(AppCompatActivity activity) {
        showDialog(activity, false);
    }

    private void showDialog(AppCompatActivity activity, boolean notice) {
        boolean[] chosen = {false};
        new AlertDialog.Builder(activity)
                .setTitle(notice ? "Your consent" : "Consent preferences")
                .setMessage("This app and its partners would like to use your data for measurement, ads and sharing.")
                .setPositiveButton("Agree to all", (dialog, which) -> { chosen[0] = true; setUserChoice(true); })
                .setNegativeButton("Disagree to all", (dialog, which) -> { chosen[0] = true; setUserChoice(false); })
                .setCancelable(!notice)
                .setOnDismissListener(dialog -> {
                    if (chosen[0]) {
                        for (EventListener listener : mListeners) {
                            listener.hideNotice(new HideNoticeEvent());
                        }
                    }
                })
                .show();
    }

    private void setUserChoice(boolean agreed) {
        mPreferences.edit().putBoolean(KEY_AGREED, agreed).apply();
        log("user " + (agreed ? "agreed" : "disagreed") + " to all");
        for (EventListener listener : mListeners) {
            listener.consentChanged(new ConsentChangedEvent());
        }
    }

    private boolean agreed() {
        return mPreferences.getBoolean(KEY_AGREED, false);
    }

    private void checkReady() throws DidomiNotReadyException {
        if (!mReady) {
            throw new DidomiNotReadyException();
        }
    }

    private void log(String message) {
        if (mLogLevel <= Log.INFO) {
            Log.i(TAG, message);
        }
    }

    private static void addAll(Set<String> ids, JSONArray array) throws JSONException {
        for (int i = 0; i < array.length(); i++) {
            ids.add(array.getString(i));
        }
    }
}
