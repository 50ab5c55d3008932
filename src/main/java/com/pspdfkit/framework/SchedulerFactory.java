/*
 * A process-wide static registry of shared helpers. Most getters create their object on first use
 * while holding the class lock, which makes each object a single shared instance. setAppContext
 * must run before getShapeDetector, which throws otherwise. reset clears or drops part of this
 * state so that later calls build fresh instances. Activity tracking goes through a weak
 * reference.
 */
package com.pspdfkit.framework;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pspdfkit.configuration.policy.ApplicationPolicy;
import com.pspdfkit.configuration.policy.DefaultApplicationPolicy;
import com.pspdfkit.exceptions.PSPDFKitNotInitializedException;
import com.pspdfkit.framework.jni.NativePageCache;
import com.pspdfkit.framework.utilities.PreconditionUtils;
import com.pspdfkit.framework.utilities.ViewUtils;
import com.pspdfkit.listeners.DefaultLocalizationListener;
import com.pspdfkit.listeners.LocalizationListener;

import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.List;

public class SchedulerFactory {
    /**
     * Weak, so the registry does not keep a finished Activity from being collected.
     */
    static WeakReference<Activity> currentActivity;
    static Context appContext;
    private static ActivityObjectCache configurationState;
    /**
     * Holds the DataCache that getDataCache returns, despite its name.
     */
    private static DataCache featureFlags;
    static PageCacheManager pageCache;
    private static ApplicationPolicy applicationPolicy;
    static com.pspdfkit.framework.views.utils.ViewHelper viewHelper;
    /**
     * Holds the UtilitiesHelper that getUtilitiesHelper returns.
     */
    static com.pspdfkit.framework.utilities.UtilitiesHelper dataCache;
    private static SdkState sdkState;
    private static LocalizationListener localizationListener;
    private static com.pspdfkit.framework.utilities.SystemUtils systemUtils;
    /**
     * Holds the FeatureFlags that getFeatureFlags returns.
     */
    private static FeatureFlags analytics;
    private static NameList nameList;
    private static ShapeDetector shapeDetector;
    static com.pspdfkit.framework.utilities.ThreadUtils stringUtils;
    static com.pspdfkit.framework.utilities.PathUtils pathUtils;
    static RenderCache renderCache;

    public static synchronized void setApplicationPolicy(@NonNull ApplicationPolicy policy) {
        PreconditionUtils.requireArgumentNotNull(policy, "applicationPolicy");
        applicationPolicy = policy;
    }

    public static synchronized ActivityObjectCache getConfigurationState() {
        if (configurationState == null) {
            configurationState = new ActivityObjectCache();
        }
        return configurationState;
    }

    public static synchronized DataCache getDataCache() {
        if (featureFlags == null) {
            featureFlags = new DataCache();
        }
        return featureFlags;
    }

    public static synchronized FeatureFlags getFeatureFlags() {
        if (analytics == null) {
            analytics = new FeatureFlags();
        }
        return analytics;
    }

    @Nullable
    public static Context getAppContext() {
        return appContext;
    }

    public synchronized static ApplicationPolicy getApplicationPolicy() {
        if (applicationPolicy == null) {
            applicationPolicy = new DefaultApplicationPolicy();
        }
        return applicationPolicy;
    }

    public synchronized static PageCacheManager getPageCache() {
        if (pageCache == null) {
            // The native cache is created with 1024 * 1024 * 15 = 15,728,640 as its argument.
            pageCache = new PageCacheManager(NativePageCache.create(1024 * 1024 * 15));
        }
        return pageCache;
    }

    public synchronized static SdkState getSdkState() {
        if (sdkState == null) {
            sdkState = new SdkState();
        }
        return sdkState;
    }

    public synchronized static com.pspdfkit.framework.utilities.SystemUtils getSystemUtils() {
        if (systemUtils == null) {
            systemUtils = new com.pspdfkit.framework.utilities.SystemUtils();
        }
        return systemUtils;
    }

    public synchronized static com.pspdfkit.framework.utilities.UtilitiesHelper getUtilitiesHelper() {
        if (dataCache == null) {
            dataCache = new com.pspdfkit.framework.utilities.UtilitiesHelper();
        }
        return dataCache;
    }

    @NonNull
    public synchronized static LocalizationListener getLocalizationListener() {
        if (localizationListener == null) {
            localizationListener = new DefaultLocalizationListener();
        }
        return localizationListener;
    }

    public static synchronized com.pspdfkit.framework.views.utils.ViewHelper getViewHelper() {
        if (viewHelper == null) {
            viewHelper = new com.pspdfkit.framework.views.utils.ViewHelper();
        }
        return viewHelper;
    }

    public static synchronized ShapeDetector getShapeDetector() {
        // The check uses appContext and not the existing instance, so after reset this throws even
        // though shapeDetector is kept.
        if (appContext == null) {
            throw new PSPDFKitNotInitializedException("PSPDFKit must be initialized before working with shape detector!");
        }
        if (shapeDetector == null) {
            shapeDetector = new ShapeDetector(appContext);
        }
        return shapeDetector;
    }

    public synchronized static RenderCache getRenderCache() {
        if (renderCache == null) {
            renderCache = new RenderCache();
        }
        return renderCache;
    }

    public static synchronized NameList getNameList() {
        if (nameList == null) {
            nameList = new NameList(Collections.emptyList());
        }
        return nameList;
    }

    public static synchronized com.pspdfkit.framework.utilities.ThreadUtils getStringUtils() {
        if (stringUtils == null) {
            stringUtils = new com.pspdfkit.framework.utilities.ThreadUtils();
        }
        return stringUtils;
    }

    public static synchronized com.pspdfkit.framework.utilities.PathUtils getPathUtils() {
        if (pathUtils == null) {
            pathUtils = new com.pspdfkit.framework.utilities.PathUtils();
        }
        return pathUtils;
    }

    /**
     * Resets the cached objects.
     */
    public static synchronized void reset() {
        // The DataCache and UtilitiesHelper are cleared but kept. The page cache and SDK state are
        // released and then dropped, so their getters build new ones. configurationState,
        // localizationListener, systemUtils, shapeDetector, stringUtils and pathUtils are not
        // touched.
        if (featureFlags != null) {
            featureFlags.clear();
        }
        if (dataCache != null) {
            dataCache.clear();
        }
        if (pageCache != null) {
            pageCache.clearCache();
            pageCache = null;
        }
        if (sdkState != null) {
            sdkState.release();
            sdkState = null;
        }

        applicationPolicy = null;
        viewHelper = null;
        // After this, getAppContext returns null and getShapeDetector throws until setAppContext
        // is called again.
        appContext = null;
        currentActivity = null;
        analytics = null;
        renderCache = null;
        nameList = null;
    }

    public static synchronized void setNameList(@NonNull List<String> list) {
        nameList = new NameList(list);
    }

    public static void setLocalizationListener(@Nullable LocalizationListener localizationListener) {
        // Passing null makes the next getLocalizationListener call install a
        // DefaultLocalizationListener.
        SchedulerFactory.localizationListener = localizationListener;
    }

    public static boolean trackActivity(Context context) {
        PreconditionUtils.requireArgumentNotNull(context, "context");
        // If the context does not resolve to an Activity, the method returns false and the
        // previously tracked Activity stays in place.
        Activity activity = ViewUtils.findActivity(context);
        if (activity != null) {
            currentActivity = new WeakReference<>(activity);
            return true;
        }
        return false;
    }

    public static void setAppContext(Context appContext) {
        // Only the application context is stored, so no Activity is held. The argument must be
        // non-null.
        SchedulerFactory.appContext = appContext.getApplicationContext();
    }

    public static Activity getCurrentActivity() {
        // Returns null if no Activity was tracked, after reset, or once the Activity has been
        // garbage-collected.
        return currentActivity != null ? currentActivity.get() : null;
    }
}
