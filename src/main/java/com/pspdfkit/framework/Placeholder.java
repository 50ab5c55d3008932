package com.pspdfkit.framework;

/**
 * Marker interface.
 */
public interface Placeholder {}
