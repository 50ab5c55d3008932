/*
 * Maps each edit-operation class to one handler and finds handlers by an operation's runtime
 * class.
 */
package com.pspdfkit.framework;

import androidx.annotation.Nullable;

import java.util.HashMap;

public class AnnotationHandlerRegistry {

    private final HashMap<Class<? extends EditOperation>, EditOperationHandler> handlers;

    public AnnotationHandlerRegistry() {
        handlers = new HashMap<>();
    }

    public <T extends EditOperation> void register(final EditOperationHandler<T> handler) {
        // The handler must be a BaseEditOperationHandler, because getEditClass supplies the key;
        // registering a second handler for the same class replaces the first.
        final BaseEditOperationHandler baseHandler = (BaseEditOperationHandler) handler;
        handlers.put(baseHandler.getEditClass(), baseHandler);
    }

    @Nullable
    public <T extends EditOperation> EditOperationHandler<? super T> findHandler(final T operation) {
        final Class<? extends EditOperation> type = operation.getClass();
        // The match is on the exact class, so an unregistered subclass gets null.
        return handlers.get(type);
    }

}
