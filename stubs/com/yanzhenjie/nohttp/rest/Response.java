/*
 * Stand-in for com.yanzhenjie.nohttp.rest.Response (the NoHttp HTTP client): the parsed result, the
 * HTTP status code, and the exception of a failed request.
 */
package com.yanzhenjie.nohttp.rest;

public class Response<T> {
    private final int mResponseCode;
    private final T mResult;
    private final Exception mException;

    Response(int responseCode, T result, Exception exception) {
        mResponseCode = responseCode;
        mResult = result;
        mException = exception;
    }

    public T get() {
        return mResult;
    }

    public int responseCode() {
        return mResponseCode;
    }

    public Exception getException() {
        return mException;
    }
}
