package com.fenvabex.network.callback;

/**
 * Answer of an HTTP request as text; both methods are called on the main thread.
 */
public interface StringCallback {

    /** The response body of a 2xx answer. */
    void onSuccess(String result);

    /** No answer (connection, timeout) or an answer other than 2xx. */
    void onFailure(Throwable throwable);
}
