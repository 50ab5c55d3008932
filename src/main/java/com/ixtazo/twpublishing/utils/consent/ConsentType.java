package com.ixtazo.twpublishing.utils.consent;

public enum ConsentType {
    NONE,
    DIDOMI;

    /**
     * Method to convert a String value to ConsentType enum
     * @param value String
     * @return ConsentType enum
     */
    public static ConsentType fromString( String value ) {
        for ( ConsentType e  : values() ) {
            if ( e.name().equalsIgnoreCase(value) ) {
                return e;
            }
        }
        return NONE;
    }
}
