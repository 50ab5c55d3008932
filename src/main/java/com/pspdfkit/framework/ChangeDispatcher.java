package com.pspdfkit.framework;

import com.pspdfkit.annotations.Annotation;
import com.pspdfkit.framework.utilities.ListenerSet;

/**
 * Forwards change notifications for one annotation holder to observers registered through it.
 */
public class ChangeDispatcher<T extends Annotation> {
    private final ListenerSet<AnnotationHolder.AnnotationObserver<T>> listeners = new ListenerSet<>();
    private final AnnotationHolder<T> source;

    public ChangeDispatcher(AnnotationHolder<T> target) {
        this.source = target;
    }

    /**
     * Adds a change listener that will be notified of changes to the dispatcher target.
     *
     * @param listener Listener to be notified of changes.
     */
    public void addListener(AnnotationHolder.AnnotationObserver<T> listener) {
        listeners.add(listener);
    }

    /** Notifies listeners of the changes to the dispatcher target and clears listeners. */
    public void notifyListeners() {
        // Each listener gets the same source, and the set is emptied afterwards, so a listener
        // fires at most once per registration and must be re-added for later changes.
        for (AnnotationHolder.AnnotationObserver<T> listener : listeners) {
            listener.onChange(source);
        }
        listeners.clear();
    }

    /** Removes all listeners from the change dispatcher target. */
    public void clearListeners() {
        listeners.clear();
    }
}
