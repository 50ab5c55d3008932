package com.pspdfkit.framework;

import android.graphics.Bitmap;

import com.pspdfkit.document.PdfDocument;
import com.pspdfkit.framework.jni.NativePageCache;
import com.pspdfkit.framework.jni.NativePageRenderingConfig;

import io.reactivex.Completable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class PageCacheManager {

    private NativePageCache nativeCache;

    private RenderQueue renderQueue;

    public PageCacheManager(NativePageCache nativeCache) {
        this.renderQueue = new RenderQueue();

        this.nativeCache = nativeCache;
    }

    /**
     * Sets the new size of the cache.
     *
     * @param size the new size.
     */
    synchronized public void setCacheSize(int size) {
        this.nativeCache.setSize(size);
    }

    public NativePageCache getNativeCache() {
        return this.nativeCache;
    }

    public Completable prefetchPage(PdfDocument document, int pageIndex) {
        // Despite the name, these methods evict pages rather than load them; see prefetchPages.
        return prefetchPages(document, Collections.singletonList(pageIndex));
    }

    public Completable prefetchAllPages(PdfDocument dh) {
        List<Integer> pages = new ArrayList<>(dh.getPageCount());
        for (int p=0; p < dh.getPageCount(); p++) {
            pages.add(p);
        }
        return prefetchPages(dh, pages);
    }

    public RenderQueue getRenderQueue() {
        return this.renderQueue;
    }

    // Removes the given pages from the native cache and the render queue.
    public Completable prefetchPages(final PdfDocument document, final Collection<Integer> pageIndices) {
        // Runs lazily, so nothing is removed until the Completable is subscribed.
        return Completable.fromAction(() -> {
            String uid = document.getUid();
            for (int p : pageIndices)  {
                nativeCache.remove(buildPageKey(uid, p));
                renderQueue.removePage(document, p);
            }
        });
    }

    public String buildPageKey(String dh, int index) {
        // Keys must be built the same way here as in getCachedBitmap, or lookups miss. Example:
        // uid "a" and page 3 give d[a]p[3]_.
        return String.format(Locale.getDefault(), "d[%s]p[%d]_", dh, index);
    }

    /**
     * Copies the cached rendering of a page into the target bitmap, if it is available.
     * @param target the target bitmap which receives data.
     * @param dh document handle
     * @param index the page index
     * @param config rendering configuration
     * @return whether the page was found in the cache.
     */
    public boolean getCachedBitmap(Bitmap target, DocumentHolder dh, int index, NativePageRenderingConfig config) {
        String key = this.buildPageKey(dh.getUid(), index);
        return this.nativeCache.get(target, key, config);
    }

    public void clearCache() {
        nativeCache.clear();
        renderQueue.clear();
    }
}
