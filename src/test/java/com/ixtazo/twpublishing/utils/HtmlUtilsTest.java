/*
 * Splits one paragraph's text into pieces of at most 40 characters that break only after whole
 * sentences.
 */
package com.ixtazo.twpublishing.utils;

import static org.junit.Assert.assertEquals;

import java.util.List;

import org.junit.Test;

public class HtmlUtilsTest {

    @Test
    public void aLongParagraphIsReadInWholeSentences() {
        String html = "<p>The rain fell. The sun came out. Then it was night.</p>";

        // The first piece is 32 characters long; with the third sentence it would be 51, which is
        // over the limit of 40.
        List<String> parts = HtmlUtils.fromHtmlNullSafeSplitWithCharLimitAndAvoid(html, 40, "caption");

        assertEquals(List.of("The rain fell. The sun came out.", "Then it was night."), parts);
    }
}
