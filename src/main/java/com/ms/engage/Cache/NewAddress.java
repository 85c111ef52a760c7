/*
 * Holds a list of KeyValue address entries in a Throwable subclass.
 */
package com.ms.engage.Cache;

import java.util.ArrayList;

public class NewAddress extends Throwable {
    public ArrayList<KeyValue> addresslist=new ArrayList<>();
}
