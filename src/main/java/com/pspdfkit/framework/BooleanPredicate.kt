/*
 * An RxJava predicate that passes only items equal to Boolean true.
 */
package com.pspdfkit.framework

import io.reactivex.functions.Predicate

internal class BooleanPredicate<T> : Predicate<T> {
    companion object {

        @JvmField
        val instance = BooleanPredicate<Any?>()
    }

    override fun test(`object`: T & Any): Boolean {
        // Any item that is not a Boolean makes the cast throw instead of returning false.
        return java.lang.Boolean.TRUE == `object` as Boolean
    }
}
