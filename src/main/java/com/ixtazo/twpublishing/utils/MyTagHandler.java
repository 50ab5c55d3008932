/*
 * Renders HTML list items as plain text for Html.fromHtml, with bullets under <ul> and running
 * numbers under <ol>.
 */
package com.ixtazo.twpublishing.utils;

import android.text.Editable;
import android.text.Html;

import org.xml.sax.XMLReader;

public class MyTagHandler implements Html.TagHandler {

    boolean first = true;
    String parent = null;
    int index = 1;
    boolean start;

    @Override
    public void handleTag(boolean opening, String tag, Editable output,
            XMLReader xmlReader) {

        processLists(tag);

        if (tag.equals("li")) {
            // handleTag runs for both the opening and closing li, and first toggles so only one of
            // the pair appends; parent must already be set by a ul or ol tag, or equals throws
            // NullPointerException.
            if (parent.equals("ul")) {
                if (first) {
                    if(!start) {
                        start=true;
                        output.append("• ");
                    }else {
                        // start lets only the very first bullet skip the leading newline.
                        output.append("\n• ");
                    }

                    first = false;
                } else {
                    first = true;
                }
            } else {

                if (first) {
                    // index is never reset, so a second ordered list continues numbering from
                    // where the first ended.
                    output.append("\n\t"+index+". ");
                    first = false;
                    index++;
                } else {
                    first = true;
                }
            }
        }
    }

    private void processLists(final String tag) {
        if (tag.equals("ul")) {
            parent = "ul";
        }
        else if (tag.equals("ol")){
            parent = "ol";
        }
    }
}
