/*
 * Marks a view that can be recycled for reuse.
 */
package com.pspdfkit.framework;

public interface PooledView {

    void recycle();
}
