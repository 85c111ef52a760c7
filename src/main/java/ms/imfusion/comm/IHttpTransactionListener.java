package ms.imfusion.comm;

/**
 * Receives a transaction once its request has been answered or has failed; the answer is in
 * transaction.mResponse. Called on the main thread.
 */
public interface IHttpTransactionListener {

    void gotResponse(MTransaction transaction);
}
