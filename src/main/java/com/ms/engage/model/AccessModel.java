/*
 * Data holder for one access record: a text, time, type and the user's name and id, exposed both
 * as public fields and through read-only getters.
 */
package com.ms.engage.model;

public class AccessModel {
    public  String accessStr;
    public  String accessTime;
    public  String accessType;
    public  String userName;
    public  String userId;

    public String getAccessStr() {
        return accessStr;
    }

    public String getAccessTime() {
        return accessTime;
    }

    public String getAccessType() {
        return accessType;
    }

    public String getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }
}
