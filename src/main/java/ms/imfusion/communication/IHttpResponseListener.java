package ms.imfusion.communication;

import java.util.Hashtable;

/**
 * Receives a plain answer as name/value pairs together with the key of the request it answers.
 */
public interface IHttpResponseListener {

    void gotResponse(Hashtable<String, String> response, String requestKey);
}
