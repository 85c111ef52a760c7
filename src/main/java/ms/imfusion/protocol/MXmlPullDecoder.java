package ms.imfusion.protocol;

import java.io.InputStream;
import java.util.HashMap;

/**
 * Reads an XML answer into a map, with a pull parser; the app's decoder knows the tags.
 */
public abstract class MXmlPullDecoder {

    public abstract HashMap decode(InputStream stream, int type);
}
