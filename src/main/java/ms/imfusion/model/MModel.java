package ms.imfusion.model;

import java.util.ArrayList;

/**
 * Base of the app's data models: an id, the kind of object (objectType: 0 a user, 1 a
 * conversation), and the time of its last activity. Fields marked transient are kept in memory
 * only and are not stored with the model.
 */
public abstract class MModel {

    public String id;

    /** 0 for a user, 1 for a conversation, 2 for a message, -1 for any other model. */
    public byte objectType = -1;

    /** Stored with the model; the base layer does not read it. */
    public byte modelDirty;

    /** Offsets in the name where the current search text matched, for underlining; null when none. */
    public transient ArrayList<Integer> indexList;

    /** Time of the last activity, in milliseconds; 0 when unknown. */
    public transient long lastActiveAt;

    protected MModel(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public abstract String getName();

    public long getTimeOfLastActivity() {
        return lastActiveAt;
    }

    public void setLastActiveAt(long lastActiveAt) {
        this.lastActiveAt = lastActiveAt;
    }

    /**
     * Takes over the other model's values; subclasses copy their own fields after this. The id is
     * kept. A later activity time wins over an earlier one.
     *
     * @return false when there was nothing to take over
     */
    public boolean merge(MModel model) {
        if (model == null) {
            return false;
        }
        objectType = model.objectType;
        if (model.lastActiveAt > lastActiveAt) {
            lastActiveAt = model.lastActiveAt;
        }
        return true;
    }

    @Override
    public String toString() {
        String name = getName();
        return name != null ? name : String.valueOf(id);
    }
}
