/*
 * Keeps one headless HolderFragment, looked up by tag in the given FragmentManager, and forwards
 * data, callbacks and state saving to it. Each forwarding method repeats the lookup and does
 * nothing when no fragment is found, so addFragment must run first for setData or getData to have
 * any effect. removeFragment drops the fragment by the same tag.
 */
package com.pspdfkit.framework

import android.os.Bundle
import androidx.fragment.app.FragmentManager
import com.pspdfkit.framework.utilities.ThreadUtils

@Suppress("UnSafeCast")
open class SingleFragmentHolder {
    private val tag: String
    private val fragmentManager: FragmentManager
    private val callbacks: FragmentCallbacks?

    /**
     * @param fragmentManager The FragmentManager to use for operations.
     */
    constructor(fragmentManager: FragmentManager, tag: String) : this(fragmentManager, tag, null)

    constructor(fragmentManager: FragmentManager, tag: String, callbacks: FragmentCallbacks?) {
        this.tag = tag
        this.fragmentManager = fragmentManager
        this.callbacks = callbacks
    }

    open fun setData(data: Any?) {
        (fragmentManager.findFragmentByTag(tag) as HolderFragment?)?.setData(data)
    }

    open fun getData(): Any? = (fragmentManager.findFragmentByTag(tag) as HolderFragment?)?.getData()

    open fun updateCallbacks() {
        (fragmentManager.findFragmentByTag(tag) as HolderFragment?)?.setCallbacks(callbacks)
    }

    open fun saveState() {
        (fragmentManager.findFragmentByTag(tag) as HolderFragment?)?.onSaveInstanceState(Bundle())
    }

    open fun addFragment() {
        // Reuses a fragment already registered under the tag, so repeated calls add no duplicate;
        // its callbacks are reset either way.
        val holder = (fragmentManager.findFragmentByTag(tag) as HolderFragment?) ?: HolderFragment()
        holder.setCallbacks(callbacks)

        ThreadUtils.assertMainThread("addFragment() may only be called from the main thread.")
        if (!holder.isAdded) {
            // Allowing state loss lets the add go through even after the manager has saved its
            // state.
            fragmentManager.beginTransaction().add(holder, tag).commitAllowingStateLoss()
        }
    }

    open fun removeFragment() {
        FrameworkHelpers.removeFragmentByTag(fragmentManager, tag, true)
    }
}
