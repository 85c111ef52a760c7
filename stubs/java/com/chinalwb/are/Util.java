// Stand-in for com.chinalwb.are.Util (rich-text editor "are", not served by any registry): only isHtml.
package com.chinalwb.are;

import java.util.regex.Pattern;

public final class Util {

    /** An opening, closing or empty HTML tag such as <b>, </p> or <br/>. */
    private static final Pattern TAG = Pattern.compile("<\\s*/?\\s*[a-zA-Z][a-zA-Z0-9]*(\\s[^<>]*)?/?\\s*>");

    private Util() {
    }

    /** Whether the text holds HTML markup (any tag); plain text, even with "<" in it, does not. */
    public static boolean isHtml(String text) {
        return text != null && TAG.matcher(text).find();
    }
}
