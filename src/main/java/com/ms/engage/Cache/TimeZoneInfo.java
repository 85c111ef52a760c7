/*
 * Holds one time zone as four strings; toString returns value, so any code that prints or lists
 * the object shows that string.
 */
package com.ms.engage.Cache;

public class TimeZoneInfo {
    public String time_zone_server;
    public String name;
    public String value;
    public String offset;

    public TimeZoneInfo(String name, String value, String time_zone_server, String offset) {
        this.name = name;
        this.value = value;
        this.time_zone_server = time_zone_server;
        this.offset = offset;
    }

    @Override
    public String toString() {
        return value;
    }
}
