package ms.imfusion.comm;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * One request to the server: how it is sent (apiType, httpType, method, url, cookie), what it
 * carries (requestType, requestParam, extraInfo), who hears the answer (listener, then
 * cacheModifiedListener) and the answer itself (mResponse).
 */
public class MTransaction {

    private static final AtomicInteger nextId = new AtomicInteger(1);

    /** Unique per transaction, in creation order; used as a key for queued uploads. */
    public int id = nextId.getAndIncrement();

    /**
     * How the body is encoded: 1 is the JSON API (MJsonEncoder), anything else the XML encoder.
     * Push-channel transactions carry -1 until they are moved to HTTP.
     */
    public int apiType;

    /** How the answer is decoded: 1 is JSON (MJsonDecoder), anything else the XML decoder. */
    public int httpType;

    /** HTTP method: "GET", "POST", "PUT" or "DELETE". */
    public String method;

    /** The full request address, https://&lt;domain&gt;.&lt;server_url&gt;/api/... */
    public String url;

    /** Value of the Cookie header, or null/empty for none. */
    public String cookie;

    /** What the request is; the response side picks its handling by this number. */
    public int requestType;

    /** Values the encoder puts in the body for this request type. */
    public String[] requestParam;

    public IHttpTransactionListener listener;

    public ICacheModifiedListener cacheModifiedListener;

    /** Caller's context for the answer, handed back untouched. */
    public Object extraInfo;

    public int priority;

    public MResponse mResponse = new MResponse();

    public MTransaction(int apiType, String method, String url, String cookie, int requestType,
                        String[] requestParam, IHttpTransactionListener listener, Object extraInfo, int priority) {
        this.apiType = apiType;
        this.httpType = apiType;
        this.method = method;
        this.url = url;
        this.cookie = cookie;
        this.requestType = requestType;
        this.requestParam = requestParam;
        this.listener = listener;
        this.extraInfo = extraInfo;
        this.priority = priority;
    }

    public MTransaction(int apiType, String method, String url, String cookie, int requestType,
                        String[] requestParam, IHttpTransactionListener listener,
                        ICacheModifiedListener cacheModifiedListener, Object extraInfo, int priority) {
        this(apiType, method, url, cookie, requestType, requestParam, listener, extraInfo, priority);
        this.cacheModifiedListener = cacheModifiedListener;
    }

    /**
     * A transaction that is not sent by the HTTP queue itself (uploads, downloads, local
     * bookkeeping): only its type, values and context.
     */
    public MTransaction(int requestType, String[] requestParam, Object extraInfo) {
        this.requestType = requestType;
        this.requestParam = requestParam;
        this.extraInfo = extraInfo;
    }
}
