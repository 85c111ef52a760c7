/*
 * Holds an initially empty, mutable list of key-value experience entries.
 */
package com.ms.engage.Cache;

import java.util.ArrayList;

public class Experience extends Throwable {
    public ArrayList<KeyValue> experience = new ArrayList<>();
}
