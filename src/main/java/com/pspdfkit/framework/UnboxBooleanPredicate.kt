/*
 * A singleton Rx predicate that returns its argument unboxed as a Boolean, so only true passes; a
 * non-Boolean argument throws ClassCastException.
 */
package com.pspdfkit.framework

import io.reactivex.functions.Predicate

internal object UnboxBooleanPredicate : Predicate<Any> {
    override fun test(bool: Any): Boolean {
        return bool as Boolean
    }
}
