/*
 * An immutable holder for a single value that may be null.
 */
package com.pspdfkit.framework;

import androidx.annotation.Nullable;

public class ValueHolder<T> {

    public final T value;

    public ValueHolder(@Nullable T value) {
        this.value = value;
    }
}
