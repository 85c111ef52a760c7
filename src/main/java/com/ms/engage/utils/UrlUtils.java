package com.ms.engage.utils;

import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public class UrlUtils {

    private static final String TAG = "UrlUtils";

    /**
     * Decodes a percent-encoded URL part ("a%20b" gives "a b", "+" gives a space). Null stays
     * null, and text that is not valid encoding is returned as given.
     */
    public static String urlDecode(String text) {
        if (text == null)
            return null;
        try {
            return URLDecoder.decode(text, "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            Log.d(TAG, "urlDecode() :: " + e.getMessage());
            return text;
        }
    }
}
