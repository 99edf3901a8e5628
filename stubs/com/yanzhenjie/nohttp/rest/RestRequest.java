/*
 * Stand-in for com.yanzhenjie.nohttp.rest.RestRequest (the NoHttp HTTP client): the base of the app's
 * BeanRequest, which parses the reply itself in parseResponse.
 */
package com.yanzhenjie.nohttp.rest;

import com.yanzhenjie.nohttp.RequestMethod;

public abstract class RestRequest<T> extends Request<T> {
    public RestRequest(String url, RequestMethod method) {
        super(url, method);
    }
}
