/*
 * Holds pending and active flags that only subclasses can set, while callers read both and may
 * clear the pending flag; subclasses decide enablement and may override reset and busy behaviour.
 */
package com.pspdfkit.framework;

public abstract class FlagHolder {
    private boolean pending;
    private boolean active;

    protected final void setPending(boolean pending) {
        this.pending = pending;
    }

    protected final void setActive(boolean active) {
        this.active = active;
    }

    public void onReset() {}

    public boolean isBusy() {
        return false;
    }

    public final void clearPending() {
        pending = false;
    }

    public abstract boolean isEnabled();

    public final boolean isActive() {
        return active;
    }

    public final boolean isPending() {
        return pending;
    }
}
