/*
 * Holds one constant, written in lower camel case as its event name.
 */
package com.ixtazo.lib.ersdk.elements;

/**
 * The events that track(..) hands to the JavaScript SDK, by name.
 */
public enum EventType {
    elementInViewChanged
}
