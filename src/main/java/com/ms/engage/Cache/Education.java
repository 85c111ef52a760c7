/*
 * Holds education details as a list of KeyValue entries, starting empty.
 */
package com.ms.engage.Cache;

import java.util.ArrayList;

public class Education {
    public ArrayList<KeyValue> education;
    public Education()
    {
        education = new ArrayList<KeyValue>();
    }
}
