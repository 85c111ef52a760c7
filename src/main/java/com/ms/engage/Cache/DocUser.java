/*
 * Wraps an EngageUser as a document user whose role is always set to "3", merging the source
 * user's fields when copied.
 */
package com.ms.engage.Cache;

public class DocUser extends EngageUser {
    public String role = "3";

    public DocUser(String pLuid,String pName)
    {
        super(pLuid, pName);
        role = "3";
    }

    public DocUser(EngageUser engageUser) {
        super(engageUser.id, engageUser.name);
        merge(engageUser);
        role = "3";
    }
}
