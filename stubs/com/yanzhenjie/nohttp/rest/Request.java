/*
 * Stand-in for com.yanzhenjie.nohttp.rest.Request (the NoHttp HTTP client): a request's URL, method,
 * headers, parameters (query for GET, form fields for POST), JSON body, cancel sign and cancel flag.
 */
package com.yanzhenjie.nohttp.rest;

import com.yanzhenjie.nohttp.Headers;
import com.yanzhenjie.nohttp.RequestMethod;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public abstract class Request<T> {
    final String mUrl;
    final RequestMethod mMethod;
    final List<String[]> mHeaders = new ArrayList<>();
    private final List<String[]> mParams = new ArrayList<>();
    String mJsonBody;
    Object mCancelSign;
    private volatile boolean mCanceled;

    public Request(String url, RequestMethod method) {
        mUrl = url;
        mMethod = method;
    }

    /** Turns the reply's body into the result handed to the listener. */
    public abstract T parseResponse(Headers responseHeaders, byte[] responseBody) throws Exception;

    public Request<T> setCancelSign(Object sign) {
        mCancelSign = sign;
        return this;
    }

    public Request<T> addHeader(String key, String value) {
        mHeaders.add(new String[]{key, value});
        return this;
    }

    public Request<T> add(String key, String value) {
        mParams.add(new String[]{key, value == null ? "" : value});
        return this;
    }

    public Request<T> add(String key, int value) {
        return add(key, String.valueOf(value));
    }

    public Request<T> add(String key, double value) {
        return add(key, String.valueOf(value));
    }

    /** Sends {@code json} as the body (application/json); the parameters then go in the query. */
    public void setDefineRequestBodyForJson(String json) {
        mJsonBody = json;
    }

    /** Nothing more of this request reaches its listener. */
    public void cancel() {
        mCanceled = true;
    }

    public boolean isCanceled() {
        return mCanceled;
    }

    /** The parameters as application/x-www-form-urlencoded text. */
    String encodedParams() throws UnsupportedEncodingException {
        StringBuilder builder = new StringBuilder();
        for (String[] param : mParams) {
            if (builder.length() > 0) builder.append('&');
            builder.append(URLEncoder.encode(param[0], "UTF-8")).append('=').append(URLEncoder.encode(param[1], "UTF-8"));
        }
        return builder.toString();
    }
}
