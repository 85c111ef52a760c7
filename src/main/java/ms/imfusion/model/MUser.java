package ms.imfusion.model;

/**
 * A person: name, presence (as a number and as text) and when they were last active.
 */
public class MUser extends MModel {

    public String name;

    /** Presence as a number; 2 is offline. */
    public byte presence;

    /** Presence as text, such as "Online" or "Offline". */
    public String presenceStr;

    /** When the user was last active, in milliseconds; -1 when not known. */
    public long activeAt;

    public MUser(String id, String name) {
        super(id);
        this.name = name;
        objectType = 0;
    }

    @Override
    public String getName() {
        return name;
    }

    public void setPresence(byte presence) {
        this.presence = presence;
    }

    public void setPresenceString(String presenceStr) {
        this.presenceStr = presenceStr;
    }

    public void setActiveAt(long activeAt) {
        this.activeAt = activeAt;
    }
}
