/*
 * Caches CachedResource values by string key with LRU eviction, releasing an entry's resource
 * whenever it is evicted, removed or replaced.
 */
package com.pspdfkit.framework

import androidx.collection.LruCache

internal class ResourceLruCache internal constructor(initialCapacity: Int, maxSize: Int) :
    LruCache<String, CachedResource>(maxSize) {

    override fun entryRemoved(
        evicted: Boolean,
        key: String,
        oldValue: CachedResource,
        newValue: CachedResource?
    ) {
        super.entryRemoved(evicted, key, oldValue, newValue)
        oldValue.resource.release()
    }
}
