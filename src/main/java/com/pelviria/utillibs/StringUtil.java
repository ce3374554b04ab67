/*
 * True for null or a zero-length string; a string of spaces counts as not empty.
 */
package com.pelviria.utillibs;

public class StringUtil {

    public static boolean isEmptyString(String text) {
        return text == null || text.isEmpty();
    }
}
