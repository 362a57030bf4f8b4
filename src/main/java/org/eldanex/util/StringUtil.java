package org.eldanex.util;

import java.util.ArrayList;

public class StringUtil {

    /**
     * Splits text on separator taken literally (not as a regular expression), keeping the pieces
     * in order.
     */
    public static String[] split(String text, String separator) {
        ArrayList list = new ArrayList();
        int start = 0;
        int pos;
        while ((pos = text.indexOf(separator, start)) != -1) {
            list.add(text.substring(start, pos));
            start = pos + separator.length();
        }
        // Always adds the tail after the last match: "a,,b," split on "," gives "a", "", "b", "",
        // and text without the separator gives a single piece.
        list.add(text.substring(start));
        return (String[]) list.toArray(new String[list.size()]);
    }
}
