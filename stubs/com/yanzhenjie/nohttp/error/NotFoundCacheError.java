/*
 * Stand-in for com.yanzhenjie.nohttp.error.NotFoundCacheError (the NoHttp HTTP client): no cached reply was found.
 */
package com.yanzhenjie.nohttp.error;

public class NotFoundCacheError extends Exception {
}
