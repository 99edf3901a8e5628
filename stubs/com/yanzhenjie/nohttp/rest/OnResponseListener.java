/*
 * Stand-in for com.yanzhenjie.nohttp.rest.OnResponseListener (the NoHttp HTTP client): called on the
 * main thread with onStart, then onSucceed (a reply came and parsed) or onFailed, then onFinish.
 */
package com.yanzhenjie.nohttp.rest;

public interface OnResponseListener<T> {
    void onStart(int what);

    void onSucceed(int what, Response<T> response);

    void onFailed(int what, Response<T> response);

    void onFinish(int what);
}
