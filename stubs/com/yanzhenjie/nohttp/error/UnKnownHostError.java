/*
 * Stand-in for com.yanzhenjie.nohttp.error.UnKnownHostError (the NoHttp HTTP client): the host name could not be resolved.
 */
package com.yanzhenjie.nohttp.error;

public class UnKnownHostError extends Exception {
    public UnKnownHostError(String message, Throwable cause) {
        super(message, cause);
    }
}
