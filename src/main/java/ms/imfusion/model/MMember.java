package ms.imfusion.model;

/**
 * A user's place in a conversation's member list.
 */
public class MMember {

    public String id;

    public MUser user;

    /**
     * Only the id and the user are kept; the callers pass the remaining values as zero, empty or
     * false.
     */
    public MMember(String id, MUser user, int unused1, int unused2, String unused3, byte unused4,
                   boolean unused5, byte unused6) {
        this.id = id;
        this.user = user;
    }

    /** The member's user's name, or null when there is no user. */
    public String getName() {
        return user == null ? null : user.getName();
    }
}
