/*
 * Stand-in for com.yanzhenjie.nohttp.RequestMethod (the NoHttp HTTP client): the methods the app uses.
 */
package com.yanzhenjie.nohttp;

public enum RequestMethod {
    GET,
    POST
}
