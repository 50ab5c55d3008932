/*
 * Counts words by splitting on whitespace after trimming, which stops leading blanks from giving
 * an empty first token, so " a  b " gives 2.
 */
package com.ixtazo.twpublishing.utils;

public class WordsUtils {

    /**
     * The number of words, a word being a run of characters between white space.
     */
    public static int getNumberOfWords(String text) {
        if (text == null || text.trim().isEmpty()) {
            return 0;
        }
        return text.trim().split("\\s+").length;
    }
}
