/*
 * Callers must call startBatch before adding operations, because addToBatch keeps operations only
 * while batching is on. flushBatch sends what was collected to the dispatcher as one operation and
 * leaves batching off.
 */
package com.pspdfkit.framework;

import java.util.ArrayList;
import java.util.List;

/**
 * Collects operations while batching is active and dispatches them together when the batch is flushed.
 */
public abstract class BatchQueue<T extends EditOperation> {

    private boolean batching = false;

    private final Dispatcher dispatcher;

    protected List<T> pending = new ArrayList<>();

    protected BatchQueue(Dispatcher dispatcher) {
        this.dispatcher = dispatcher;
    }

    public void startBatch() {
        batching = true;
    }

    public void flushBatch() {
        batching = false;

        // An empty batch dispatches nothing.
        if (pending.size() == 0) {
            return;
        }

        final EditOperation operation;
        // A single operation is dispatched as it is; two or more are wrapped in a
        // CompositeOperation.
        if (pending.size() == 1) {
            operation = pending.get(0);
        } else {
            operation = new CompositeOperation(pending);
        }
        dispatcher.dispatch(operation);

        // The list is replaced rather than cleared, so the list handed to the dispatched operation
        // is left untouched.
        pending = new ArrayList<>();
    }

    /**
     * Operations added while no batch is active are silently dropped.
     */
    protected void addToBatch(T operation) {
        if (batching) {
            pending.add(operation);
        }
    }
}
