/*
 * Stand-in for com.yanzhenjie.nohttp.error.TimeoutError (the NoHttp HTTP client): the server did not answer in time.
 */
package com.yanzhenjie.nohttp.error;

public class TimeoutError extends Exception {
    public TimeoutError(String message, Throwable cause) {
        super(message, cause);
    }
}
