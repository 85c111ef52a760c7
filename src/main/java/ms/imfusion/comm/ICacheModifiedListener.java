package ms.imfusion.comm;

/**
 * Told after the response handler has put a transaction's answer into the caches.
 */
public interface ICacheModifiedListener {

    MResponse cacheModified(MTransaction transaction);
}
