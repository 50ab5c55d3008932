/*
 * Declares no members of its own; it only extends ListenerBase.
 */
package com.pspdfkit.framework;

public interface ListenerContract extends ListenerBase {}
