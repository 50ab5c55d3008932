/*
 * Caches at most one object per class for each activity, holding both the activity keys and the
 * cached objects weakly. The outer WeakHashMap drops an activity's map once that activity is
 * collected, and each value is a WeakReference, so the cache never keeps an object alive. put
 * creates the per-activity map on first use and replaces any earlier entry for the same class, get
 * returns null for any missing or collected entry, and remove discards everything cached for an
 * activity.
 */
package com.pspdfkit.framework;

import android.app.Activity;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

public class ActivityObjectCache {

    /**
     * Activity to (class to weak object); the initial capacity of 2 assumes few live activities at
     * once.
     */
    private WeakHashMap<Activity, Map<Class, WeakReference<Object>>> cache;

    public ActivityObjectCache() {
        cache = new WeakHashMap<>(2);
    }

    public <T> void put(Activity activity, T object, Class<T> objectClass) {
        Map<Class, WeakReference<Object>> activityMap = cache.get(activity);
        if (activityMap == null) {
            activityMap = new HashMap<>();
            cache.put(activity, activityMap);
        }
        // A later put with the same class replaces the earlier reference.
        activityMap.put(objectClass, new WeakReference<Object>(object));
    }

    @SuppressWarnings("unchecked")
    public <T> T get(Activity activity, Class<T> objectClass) {
        final Map<Class, WeakReference<Object>> activityMap = cache.get(activity);

        if (activityMap != null) {
            final WeakReference<Object> weakObject = activityMap.get(objectClass);
            if (weakObject != null) {
                // The referent may have been collected even though the map entry still exists.
                final Object object = weakObject.get();
                if (object != null) {
                    return (T) object;
                } else {
                    // Object has been GCed, remove reference.
                    activityMap.remove(objectClass);
                }
            }
        }
        return null;
    }

    public void remove(Activity activity) {
        cache.remove(activity);
    }
}
