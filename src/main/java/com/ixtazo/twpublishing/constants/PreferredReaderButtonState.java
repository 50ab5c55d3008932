/*
 * Reader button choices, with ordinals in declaration order: UNKNOWN, REPLICA, NEXTGEN.
 */
package com.ixtazo.twpublishing.constants;

public enum PreferredReaderButtonState {
    UNKNOWN,
    REPLICA,
    NEXTGEN;
}
