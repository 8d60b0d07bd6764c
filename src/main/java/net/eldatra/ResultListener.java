package net.eldatra;

/**
 * Listener interface for receiving the results of a processed HTTP response.
 */
public interface ResultListener {

    /**
     * Called when the server response has been fully processed.
     *
     * @param errorInfo currently always an empty string.
     */
    void onResult(String errorInfo);

    /**
     * Called when a request or the processing of its response has failed.
     *
     * @param errorCode 0 if the server rejected a chunk or answered with an
     *                  unexpected sequence number, 1 otherwise.
     */
    void onError(int errorCode);

}
