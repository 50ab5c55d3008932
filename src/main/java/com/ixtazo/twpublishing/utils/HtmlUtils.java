/*
 * Turns HTML into plain text with regular expressions. It can also split paragraph text into
 * chunks shorter than a limit, breaking at sentence ends.
 */
package com.ixtazo.twpublishing.utils;

import java.util.ArrayList;

public class HtmlUtils {
	public static final String fromHtml(String str) {
		String result = str;
		if (result != null) {
			// Clean up tags
			result = result.replaceAll("<[^>]+>", "");
			// Apostrophes are deleted entirely, not replaced, so "don't" becomes "dont".
			result = result.replaceAll("&nbsp;", " ");
			// Clean up quotes
			result = result.replaceAll("'", "");
		}
		return result;
	}
	
	public static final String fromHtmlWithDash(String str) {
		String result = str;
		if (str != null) {
			// Both plain spaces and char 160 (non-breaking space) become dashes, e.g. "a b"
			// becomes "a-b".
			result = HtmlUtils.fromHtml(str).replaceAll(" ", "-").replaceAll((char)160+"", "-");
		}
		return result;
	}
	
	public static final ArrayList<String> fromHtmlNullSafeSplitWithCharLimitAndAvoid(String str, int charLimit, String avoidClassName) {
		ArrayList<String> result = new ArrayList<String>();
		if (str != null) {
			String input = str;
			
			// avoidClassName is used as a regex fragment and must be non-null; matching paragraphs
			// get a <skip> marker after the split and are then dropped.
			if (avoidClassName.length() > 0) {
				input = input.replaceAll("(?i)<p class=.("+avoidClassName+").>", "<p><skip>");
			}
			
			String[] splitted = input.split("(?i)<.?p[^>]*>");
			for (String part : splitted) {
				if (!part.startsWith("<skip>")) {
					String temporaryString = HtmlUtils.fromHtml(part);
					if (temporaryString.length() >= charLimit) {
						// The split keeps the lowercase letter and period ending each sentence,
						// and pieces are rejoined with a single space.
						String[] parts = temporaryString.split("(?<=[a-z]\\.)\\s+");
						StringBuilder temporaryPart = new StringBuilder();
						for (String snippet : parts) {
							// A chunk is flushed before it would reach charLimit, but a single
							// sentence longer than the limit still stays whole as its own chunk.
							if (temporaryPart.length() > 0 && temporaryPart.length() + 1 + snippet.length() >= charLimit) {
								result.add(temporaryPart.toString());
								temporaryPart = new StringBuilder();
							}
							temporaryPart.append(temporaryPart.length() > 0 ? " " + snippet : snippet);
						}
						if (temporaryPart.length() > 0) {
							result.add(temporaryPart.toString());
						}
					} else if (temporaryString.length() > 0){
						result.add(temporaryString);
					}
				}
			}
		}
		return result;
	}
}
