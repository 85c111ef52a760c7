/*
 * Plain holder for a reviewer's user name and id.
 */
package com.ms.engage.Cache;

public class Reviewer {
    public String userName;
    public String userId;
}
