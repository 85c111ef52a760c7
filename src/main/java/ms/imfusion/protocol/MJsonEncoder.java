package ms.imfusion.protocol;

/**
 * Builds the JSON body of a request from its request type, its values and its extra context.
 * The app's encoder fills in one body layout per request type.
 */
public abstract class MJsonEncoder {

    protected static MJsonEncoder _instance;

    /**
     * @return the body to send, or an empty string when the request type sends none.
     */
    public abstract String encode(int request, String[] data, Object details);
}
