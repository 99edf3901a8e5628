/*
 * Holds one process-wide pair of NoHttp queues, a request queue sized 5 and a download queue sized
 * 3, reached through get(). Callers add work with a what code and a listener, and cancel by sign
 * or all at once. The second request overload wraps a ResponseListener in RudeResponseListener, so
 * the waiting dialog and error toasts come with the call.
 */
package com.galritix.fishing.util.net

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.galritix.fishing.base.BaseActivity
import com.yanzhenjie.nohttp.NoHttp
import com.yanzhenjie.nohttp.download.DownloadListener
import com.yanzhenjie.nohttp.download.DownloadQueue
import com.yanzhenjie.nohttp.download.DownloadRequest
import com.yanzhenjie.nohttp.rest.OnResponseListener
import com.yanzhenjie.nohttp.rest.Request
import com.yanzhenjie.nohttp.rest.RequestQueue

class CallServer private constructor() {
    companion object {
        /**
         * Lenient parsing lets BeanRequest accept slightly malformed JSON; every BeanRequest parse
         * goes through this one instance.
         */
        val gson: Gson = GsonBuilder()
                .setLenient()
                .create()

        fun get() = Inner.instance
    }

    /**
     * The instance is created when get() first touches Inner, through JVM class initialization.
     */
    private object Inner {
        var instance: CallServer = CallServer()
    }

    private var mRequestQueue: RequestQueue = NoHttp.newRequestQueue(5)
    private var mDownloadQueue: DownloadQueue = NoHttp.newDownloadQueue(3)

    fun <T> request(what: Int, request: Request<T>, listener: OnResponseListener<T>) {
        mRequestQueue.add(what, request, listener)
    }

    fun <T> request(activity: BaseActivity, what: Int, request: Request<T>, listener: ResponseListener<T>, cancelable: Boolean, loading: Boolean) {
        // With loading false no dialog is built; cancelable lets the user dismiss the dialog,
        // which also cancels the request.
        mRequestQueue.add(what, request, RudeResponseListener(activity, request, listener, cancelable, loading))
    }

    fun download(what: Int, request: DownloadRequest, listener: DownloadListener) {
        mDownloadQueue.add(what, request, listener)
    }

    /**
     * Touches only the request queue; downloads need cancelDownloadBySign.
     */
    fun cancelBySign(sign: Any) {
        mRequestQueue.cancelBySign(sign)
    }

    fun cancelAll() {
        mRequestQueue.cancelAll()
    }

    fun cancelDownloadBySign(sign: Any) {
        mDownloadQueue.cancelBySign(sign)
    }

    fun cancelDownloadAll() {
        mDownloadQueue.cancelAll()
    }
}
