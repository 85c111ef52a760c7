/*
 * Wraps one identifier string, stored unchanged by the single constructor.
 */
package com.ms.engage.Cache;

public class FeedLike {
    public String felixId;

    public FeedLike(String felId) {
        felixId = felId;
    }
}
