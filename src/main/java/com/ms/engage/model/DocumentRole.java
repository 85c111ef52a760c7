package com.ms.engage.model;

/**
 * One row of a document's access list: either a team, with the permission given to each kind of
 * member (admin, network, guest, non-member), or a single member with one permission.
 */
public class DocumentRole {

    public boolean isTeam;
    public String name;
    // team rows
    public String adminValue;
    public String networkValue;
    public String guestValue;
    public String nonValue;
    // member rows
    public String roleValue;

    public String getName() {
        return name;
    }

    public String getRoleValue() {
        return roleValue;
    }
}
