package ms.imfusion.protocol;

/**
 * Builds the XML form of a request (the push-channel stanzas) from its type and values.
 */
public abstract class MXmlPullEncoder {

    protected static MXmlPullEncoder _instance;

    public abstract String encode(int type, String[] data);
}
