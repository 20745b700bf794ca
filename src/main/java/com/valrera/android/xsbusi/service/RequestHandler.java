package com.valrera.android.xsbusi.service;

/**
 * Answer of BaseService.postRequest, delivered on the main thread. The response type is read from
 * the type argument of the anonymous implementation.
 */
public interface RequestHandler<R> {
    /** code "0": the whole answer parsed into R; msg is the raw JSON. */
    void onPostRequestSuccess(String action, R response, String msg);

    /** No answer or a bad HTTP status (status or -1). */
    void onPostRequestFail(String action, int code, String msg);

    /** The server answered with a code other than "0". */
    void onPostRequestServerError(String action, String errCode, String msg);
}
