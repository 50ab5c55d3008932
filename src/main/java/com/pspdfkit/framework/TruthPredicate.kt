/*
 * Passes an item only when that item is the Boolean true.
 */
package com.pspdfkit.framework

import io.reactivex.functions.Predicate

internal object TruthPredicate : Predicate<Any> {

    @Throws(Exception::class)
    override fun test(o: Any): Boolean {
        return o as Boolean
    }
}
