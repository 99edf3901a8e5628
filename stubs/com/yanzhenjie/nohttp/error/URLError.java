/*
 * Stand-in for com.yanzhenjie.nohttp.error.URLError (the NoHttp HTTP client): the URL is malformed.
 */
package com.yanzhenjie.nohttp.error;

public class URLError extends Exception {
    public URLError(String message, Throwable cause) {
        super(message, cause);
    }
}
