/*
 * Gson type token that keeps the HashMap<String, String> generic type available at runtime for
 * deserialization.
 */
package com.ms.engage.ui;

import com.google.gson.reflect.TypeToken;

import java.util.HashMap;

class StringMapTypeToken extends TypeToken<HashMap<String, String>> {

    StringMapTypeToken(BaseActivity baseactivity) {
        super();
    }
}
