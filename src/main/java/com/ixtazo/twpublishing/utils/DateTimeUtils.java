package com.ixtazo.twpublishing.utils;

import java.util.Date;
import java.util.regex.Pattern;

public class DateTimeUtils {
    /**
     * Parse a Microsoft style date timestamp
     *
     * @param rawmsDate the raw date
     * @return a parsed Java Date object
     */
    public static Date parseMsTimestampToDate(String rawmsDate) {
        if (rawmsDate == null) {
            return null;
        }
        // Keeps only the second group, the millisecond digits, dropping any trailing offset, so
        // "\/Date(1234+0100)\/" becomes "1234".
        String fixedTs = Pattern.compile("\\\\/(Date\\((-*.*?)([\\+\\-].*)?\\))\\\\/").matcher(rawmsDate)
                                .replaceAll("$2");
        // Throws NumberFormatException when the input does not reduce to a plain number.
        return new Date(Long.valueOf(fixedTs));
    }
}
