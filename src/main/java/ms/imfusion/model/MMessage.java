package ms.imfusion.model;

/**
 * One message of a conversation: who sent it, its body (data), its kind (type, subType), when it
 * was sent (dateTime), and its delivery and acknowledgement state.
 */
public class MMessage extends MModel {

    /** Id of the user who sent it. */
    public String sender;
    public String senderId;
    /** Shown name of the sender. */
    public String fromUserName;
    public String senderImageUrl;

    public byte[] data;
    public byte type;
    public byte subType;
    public byte platform;
    public String transId;
    public String extData;
    public String fileName;
    /** Name of the animation sent with the message, or null/empty. */
    public String anim;

    /** When it was sent, in milliseconds. */
    public long dateTime;
    public String updatedAt;

    /** Delivery state; 0 and 1 while it is still being sent. */
    public int ackStatus;
    /** What acknowledgement the sender asked for. */
    public int messageAckType;
    /** How many members have acknowledged it. */
    public int messageAckCount;
    public boolean haveIAcked;
    public boolean isError;
    public boolean isDeleted;

    /** The conversation it belongs to; not stored with the message. */
    public transient MConversation conv;

    public MMessage(String sender, String id, byte[] data, byte type, byte subType, long dateTime,
                    String fromUserName) {
        super(id);
        this.sender = sender;
        this.data = data;
        this.type = type;
        this.subType = subType;
        this.dateTime = dateTime;
        this.fromUserName = fromUserName;
        objectType = 2;
    }

    /**
     * The body as text.
     */
    @Override
    public String getName() {
        return data == null ? "" : new String(data);
    }

    /**
     * The body as text, as the chat lists show it.
     */
    @Override
    public String toString() {
        return getName();
    }

    @Override
    public long getTimeOfLastActivity() {
        return dateTime;
    }
}
