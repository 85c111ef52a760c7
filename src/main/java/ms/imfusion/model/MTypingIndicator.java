package ms.imfusion.model;

/**
 * That a member is typing in a conversation: the typing state (10001 composing, 10002 paused),
 * the member's photo, and when the state last changed, from which stale indicators time out.
 */
public class MTypingIndicator {

    public int state;

    public String profileImgUrl;

    /** When the state was last set, in milliseconds. */
    public long updateAt;

    public MTypingIndicator(int state, String profileImgUrl) {
        this.profileImgUrl = profileImgUrl;
        updateState(state);
    }

    public void updateState(int state) {
        this.state = state;
        this.updateAt = System.currentTimeMillis();
    }
}
