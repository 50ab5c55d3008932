/*
 * Shared constants: a debug switch that is set on, and one state key string.
 */
package com.ixtazo.twpublishing.constants;

public class Consts {

    public static final boolean DEBUG = true;
    
    public static final String PREFERRED_READER_BUTTON_STATE = "preferredReaderButtonState";
}
