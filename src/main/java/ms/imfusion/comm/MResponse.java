package ms.imfusion.comm;

import java.util.HashMap;

/**
 * The answer to one transaction. The HTTP layer fills {@link #response} with the decoded answer
 * (or with its failure keys, see MHttpManager) and marks transport failures; the response handler
 * and the screens' cacheModified read it and set isHandled when they have dealt with it.
 */
public class MResponse {

    /** Decoded answer: keys of the server's JSON, or failure keys such as "gotResponse" and "CO". */
    public HashMap<String, Object> response = new HashMap<String, Object>();

    public boolean isError;

    public String errorString;

    /** Error code: the HTTP status of a failed answer, or a code set by a handler (e.g. "1003"). */
    public String code;

    /** Set by a listener that has already dealt with the answer, so later listeners skip it. */
    public boolean isHandled;
}
