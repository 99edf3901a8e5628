/*
 * Stand-in for com.yanzhenjie.nohttp.error.NetworkError (the NoHttp HTTP client): the connection was refused.
 */
package com.yanzhenjie.nohttp.error;

public class NetworkError extends Exception {
    public NetworkError(String message, Throwable cause) {
        super(message, cause);
    }
}
