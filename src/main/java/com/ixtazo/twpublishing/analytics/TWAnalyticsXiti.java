/*
 * Wraps the AT Internet tracker in a singleton that is created on first use and sends screen
 * views. initialize must run first. It reads the allowed event tags from a string-array resource
 * and builds one tracker configuration, chosen by the first matching tag. It also applies a
 * device-dependent level 2 and may force the Exempt privacy mode. sendScreenView and
 * sendScreenViewType then rely on the enabled flag, tag list and level 2 stored there, while
 * setCnil switches the library's visitor mode and normalizeString cleans text without touching any
 * state.
 */
package com.ixtazo.twpublishing.analytics;

import android.app.Activity;
import android.content.Context;

import com.atinternet.tracker.ATInternet;
import com.atinternet.tracker.Debugger;
import com.atinternet.tracker.Privacy;
import com.atinternet.tracker.Screen;
import com.atinternet.tracker.Tracker;
import com.ixtazo.twpublishing.R;
import com.ixtazo.twpublishing.api.TWAppManager;
import com.ixtazo.twpublishing.utils.TWUtils;

import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

/**
 * Class allowing to customize Xiti tracking
 */
public class TWAnalyticsXiti {
    private static final String TAG = TWAnalyticsXiti.class.getSimpleName();

    /**
     * Singleton
     */
    private static TWAnalyticsXiti sInstance = null;
    /**
     * Creates the instance on the first call and returns that same object afterwards, so the state
     * set by initialize is shared by every caller.
     */
    public static TWAnalyticsXiti getInstance() {
        if (sInstance == null) {
            sInstance = new TWAnalyticsXiti();
        }
        return sInstance;
    }

    /**
     * Tracker
     */
    private Tracker mTracker;
    /**
     * Event tags read from resources. Both the choice of tracker configuration and the per-call
     * filter in sendScreenViewType depend on it, and it stays null while tracking is disabled.
     */
    private ArrayList<String> mAllowedTags;
    /**
     * Level 2 value for this device type; zero or below means no level 2 is applied.
     */
    private int mLevel2;
    /**
     * Remains false until initialize finds tracking enabled, so send calls made before initialize,
     * or in an app without tracking, do nothing.
     */
    private boolean mEnabled;
    /**
     * Once initialize sets it, nothing clears it, so a later setCnil(false) still keeps the Exempt
     * mode.
     */
    private boolean mForceCnil;

    /**
     * Constructor
     */
    private TWAnalyticsXiti() {

    }

    /**
     * Init tracker
     */
    public void initialize(Context context) {
        mEnabled = TWAppManager.hasXiti(context);
        // Returning here leaves the tracker and tag list unset, and the false enabled flag keeps
        // the send methods from using them.
        if (!mEnabled) {
            return;
        }

        mAllowedTags = new ArrayList<>(Arrays.asList(context.getResources().getStringArray(R.array.xiti_events)));

        HashMap<String, Object> config = new HashMap<>();
        // Tags are tested in this order and the first one present decides the configuration. For
        // example, a resource listing both "vim" and "par" gets the "vim" settings. Every branch
        // registers the tracker under the same name, each with its own site and options.
        if (mAllowedTags.contains("tel")) {
            config.put("log", "logc1");
            config.put("logSSL", "logs4");
            config.put("domain", "xiti.com");
            config.put("pixelPath", "/hit.xiti");
            config.put("site", 552666);
            config.put("secure", true);
            config.put("identifier", "androidId");
            config.put("enableCrashDetection", true);
            config.put("plugins", "tvtracking");
            config.put("storage", "required");
            config.put("hashUserId", false);
            config.put("persistIdentifiedVisitor", true);
            config.put("campaignLastPersistence", false);
            config.put("campaignLifetime", 30);
            config.put("sessionBackgroundDuration", 60);
            mTracker = ATInternet.getInstance().getTracker("defaultTracker", config);
        } else if (mAllowedTags.contains("vim")) {
            config.put("log", "logc2");
            config.put("logSSL", "logs4");
            config.put("domain", "xiti.com");
            config.put("pixelPath", "/hit.xiti");
            config.put("site", 375876);
            config.put("secure", true);
            config.put("identifier", "uuid");
            config.put("plugins", "");
            config.put("enableBackgroundTask", true);
            config.put("storage", "required");
            config.put("hashUserId", false);
            config.put("persistIdentifiedVisitor", true);
            config.put("campaignLastPersistence", false);
            config.put("campaignLifetime", 30);
            config.put("sessionBackgroundDuration", 60);
            config.put("maxHitSize", 8000);
            mTracker = ATInternet.getInstance().getTracker("defaultTracker", config);
        } else if (mAllowedTags.contains("lmo")) {
            config.put("log", "logc2");
            config.put("logSSL", "logs13");
            config.put("domain", "xiti.com");
            config.put("pixelPath", "/hit.xiti");
            config.put("site", 590433);
            config.put("secure", true);
            config.put("identifier", "uuid");
            config.put("plugins", "");
            config.put("enableBackgroundTask", true);
            config.put("storage", "required");
            config.put("hashUserId", false);
            config.put("persistIdentifiedVisitor", true);
            config.put("campaignLastPersistence", false);
            config.put("campaignLifetime", 30);
            config.put("sessionBackgroundDuration", 60);
            config.put("maxHitSize", 8000);
            mTracker = ATInternet.getInstance().getTracker("defaultTracker", config);
        } else if (mAllowedTags.contains("par")) {
            config.put("log", "logc2");
            config.put("logSSL", "logs13");
            config.put("domain", "xiti.com");
            config.put("pixelPath", "/hit.xiti");
            config.put("site", 40086);
            config.put("secure", true);
            config.put("identifier", "uuid");
            config.put("plugins", "");
            config.put("enableBackgroundTask", true);
            config.put("storage", "required");
            config.put("hashUserId", false);
            config.put("persistIdentifiedVisitor", true);
            config.put("campaignLastPersistence", false);
            config.put("campaignLifetime", 30);
            config.put("sessionBackgroundDuration", 60);
            config.put("maxHitSize", 8000);
            config.put("sendHitWhenOptOut", true);
            mTracker = ATInternet.getInstance().getTracker("defaultTracker", config);
        } else { // Default
            config.put("log", "logc1");
            config.put("logSSL", "logs4");
            config.put("domain", "xiti.com");
            config.put("pixelPath", "/hit.xiti");
            config.put("site", 611057);
            config.put("secure", true);
            config.put("identifier", "IDFA");
            config.put("plugins", "");
            config.put("enableBackgroundTask", true);
            config.put("storage", "required");
            config.put("hashUserId", false);
            config.put("persistIdentifiedVisitor", true);
            config.put("campaignLastPersistence", true);
            config.put("campaignLifetime", 30);
            config.put("sessionBackgroundDuration", 60);
            config.put("maxHitSize", 8000);
            mTracker = ATInternet.getInstance().getTracker("defaultTracker", config);
        }

        // Init level 2
        mLevel2 = TWUtils.isTablet(context) ? TWAppManager.xitiLevel2Tablet(context) : TWAppManager.xitiLevel2(context);
        // Level 2 is set on the tracker context here and again on each screen in
        // sendScreenViewType. A tablet reads its own setting, so a device gets one value or the
        // other, never both.
        if (mLevel2 > 0) {
            mTracker.Context().setLevel2(mLevel2);
        }

        // Check CNIL
        if (TWAppManager.hasXitiCnilForced(context)) {
            // setCnil runs before the flag is raised, but enable alone already selects Exempt, so
            // this order changes nothing.
            setCnil(true);
            mForceCnil = true;
        }
    }

    /**
     * Set Cnil
     */
    public void setCnil(boolean enable) {
        // With both false, turning CNIL off resets the visitor mode to OptIn. When the branch
        // does run, the ternary always picks Exempt, because its condition equals the guard.
        if (enable || mForceCnil) {
            Privacy.setVisitorMode(enable || mForceCnil ? Privacy.VisitorMode.Exempt : Privacy.VisitorMode.OptIn);
            // Adds the "s2" parameter to what hits may carry while the visitor is in Exempt mode.
            Privacy.extendIncludeBufferForVisitorMode("Exempt", "s2");
        } else {
            // Reached only when the caller passes false and no forced mode was set by initialize.
            Privacy.setVisitorMode(Privacy.VisitorMode.OptIn);
        }
    }

    /**
     * Send screen view (typed version)
     */
    public void sendScreenViewType(String screen, String tag) {
        if (!mEnabled) {
            return;
        }

        // Check if is allowed
        if (!mAllowedTags.contains(tag)) {
            // Only tags listed in the resource array get through. Because sendScreenView passes
            // "default", plain screen views go out only when the array contains that tag.
            return;
        }

        // Each call adds a new screen to the tracker's screen list and sends its view immediately.
        Screen obj = mTracker.Screens().add(screen);
        if (mLevel2 > 0) {
            obj.setLevel2(mLevel2);
        }
        obj.sendView();
    }

    /**
     * Send screen view
     */
    public void sendScreenView(String screen) {
        // Shortcut that routes plain screen views through the "default" tag filter.
        sendScreenViewType(screen, "default");
    }

    /**
     * Debug
     */
    public void debug(Activity activity) {
        // Attaches the library's on-screen debugger for this tracker to the given activity, then
        // shows its viewer.
        Debugger.create(activity, mTracker);
        Debugger.setViewerVisibility(true);
    }

    /**
     * Normalize string
     */
    public static String normalizeString(String string) {
        // NFD splits accented letters into a base letter plus a combining mark, and the ASCII
        // filter then drops the marks. Each whitespace character becomes one hyphen, and the
        // result is lower-cased. For example, "Café  Été" becomes "cafe--ete", with two hyphens
        // because of the two spaces. Non-Latin letters have no ASCII base, so they vanish
        // entirely.
        return Normalizer.normalize(string, Normalizer.Form.NFD)
                .replaceAll("[^\\p{ASCII}]", "")
                .replaceAll("[\\s]", "-")
                .toLowerCase();
    }
}
