package com.pspdfkit.framework;

/**
 * Marker interface.
 */
interface MarkerInterface {}
