/*
 * Callback pair that both wrapping listeners forward results to.
 */
package com.galritix.fishing.util.net

import com.yanzhenjie.nohttp.rest.Response

interface ResponseListener<T> {
    fun onSucceed(what: Int, response: Response<T>?)

    fun onFailed(what: Int, response: Response<T>?)
}
