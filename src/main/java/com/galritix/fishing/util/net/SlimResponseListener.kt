/*
 * Adapts a NoHttp OnResponseListener to a ResponseListener using only a Context, with no dialog,
 * so onStart and onFinish do nothing. A delivered response whose HTTP code is not SUCCESS is
 * forwarded as a failure. Transport failures raise a short Toast picked by exception type before
 * the callback is told.
 */
package com.galritix.fishing.util.net

import android.content.Context
import android.widget.Toast
import com.galritix.fishing.R
import com.yanzhenjie.nohttp.Logger
import com.yanzhenjie.nohttp.error.NetworkError
import com.yanzhenjie.nohttp.error.NotFoundCacheError
import com.yanzhenjie.nohttp.error.TimeoutError
import com.yanzhenjie.nohttp.error.URLError
import com.yanzhenjie.nohttp.error.UnKnownHostError
import com.yanzhenjie.nohttp.rest.OnResponseListener
import com.yanzhenjie.nohttp.rest.Response

class SlimResponseListener<T>(private val mContext: Context, private val callback: ResponseListener<T>): OnResponseListener<T>{

    override fun onSucceed(what: Int, response: Response<T>?) {
        // A null response reaches neither callback method; for example, code 500 here goes to
        // callback.onFailed.
        if (response != null) {
            if (response.responseCode() != SUCCESS) {
                callback.onFailed(what, response)
            } else {
                callback.onSucceed(what, response)
            }
        }
    }

    override fun onFailed(what: Int, response: Response<T>?) {
        if (response != null) {
            val exception = response.exception

            // This is the same type-to-message mapping as RudeResponseListener, but it toasts
            // through mContext directly, so every non-null failure shows exactly one Toast.
            if (exception is NetworkError) {
                Toast.makeText(mContext, R.string.error_please_check_network, Toast.LENGTH_SHORT).show()
            } else if (exception is TimeoutError) {
                Toast.makeText(mContext, R.string.error_timeout, Toast.LENGTH_SHORT).show()
            } else if (exception is UnKnownHostError) {
                Toast.makeText(mContext, R.string.error_not_found_server, Toast.LENGTH_SHORT).show()
            } else if (exception is URLError) {
                Toast.makeText(mContext, R.string.error_url_error, Toast.LENGTH_SHORT).show()
            } else if (exception is NotFoundCacheError) {
                Toast.makeText(mContext, R.string.error_not_found_cache, Toast.LENGTH_SHORT).show()
            } else {
                Toast.makeText(mContext, R.string.error_unknown, Toast.LENGTH_SHORT).show()
            }

            Logger.e("错误：" + response.exception.message)
            callback.onFailed(what, response)
        }
    }

    /**
     * Empty because there is no dialog or other state to show or clear.
     */
    override fun onFinish(what: Int) {
    }

    override fun onStart(what: Int) {
    }
}
