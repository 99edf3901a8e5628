/*
 * Adapts a NoHttp OnResponseListener to a ResponseListener and manages a waiting dialog tied to a
 * BaseActivity. The dialog is built in init only when an activity is given and loading is true, is
 * shown in onStart and dismissed in onFinish, and cancelling it cancels the request. A delivered
 * response whose HTTP code is not SUCCESS goes to callback.onFailed. Transport failures first get
 * a toast chosen by exception type.
 */
package com.galritix.fishing.util.net

import com.galritix.fishing.R
import com.galritix.fishing.base.BaseActivity
import com.galritix.fishing.structure.common.WaitingDialog
import com.yanzhenjie.nohttp.Logger
import com.yanzhenjie.nohttp.error.NetworkError
import com.yanzhenjie.nohttp.error.NotFoundCacheError
import com.yanzhenjie.nohttp.error.TimeoutError
import com.yanzhenjie.nohttp.error.URLError
import com.yanzhenjie.nohttp.error.UnKnownHostError
import com.yanzhenjie.nohttp.rest.OnResponseListener
import com.yanzhenjie.nohttp.rest.Request
import com.yanzhenjie.nohttp.rest.Response

class RudeResponseListener<T>(private val mActivity: BaseActivity?, request: Request<T>, private val callback: ResponseListener<T>, cancelable: Boolean, loading: Boolean): OnResponseListener<T>{
    private var mWaitDialog: WaitingDialog? = null

    init {
        if(this.mActivity != null && loading) {
            mWaitDialog = WaitingDialog(this.mActivity)
            mWaitDialog?.setCancelable(cancelable)
            // Fires when the user backs out of a cancelable dialog, so leaving the dialog also
            // abandons the request.
            mWaitDialog?.setOnCancelListener {
                request.cancel()
            }
        }
    }

    override fun onStart(what: Int) {
        // A finishing activity gets no dialog; the isShowing check keeps a repeated onStart from
        // showing it twice.
        if (mActivity != null && !mActivity.isFinishing) {
            if (mWaitDialog != null && !mWaitDialog!!.isShowing) {
                mWaitDialog !!.show()
            }
        }
    }

    override fun onSucceed(what: Int, response: Response<T>?) {
        // A null response reaches neither callback method. For example, code 404 arrives here and
        // is forwarded to callback.onFailed, not onSucceed.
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

            // The checks run in order, so the first matching type picks the one toast and any
            // other exception gets error_unknown. With a null mActivity no toast appears, but the
            // callback still runs.
            if (exception is NetworkError) {
                mActivity?.toast(R.string.error_please_check_network)
            } else if (exception is TimeoutError) {
                mActivity?.toast(R.string.error_timeout)
            } else if (exception is UnKnownHostError) {
                mActivity?.toast(R.string.error_not_found_server)
            } else if (exception is URLError) {
                mActivity?.toast(R.string.error_url_error)
            } else if (exception is NotFoundCacheError) {
                mActivity?.toast(R.string.error_not_found_cache)
            } else {
                mActivity?.toast(R.string.error_unknown)
            }

            Logger.e("错误：" + response.exception.message)
            callback.onFailed(what, response)
        }
    }

    override fun onFinish(what: Int) {
        // a finishing activity's dialog is still dismissed; a destroyed one's window is gone already
        if (mActivity != null && !mActivity.isDestroyed) {
            if (mWaitDialog != null && mWaitDialog !!.isShowing) {
                mWaitDialog !!.dismiss()
            }
        }
    }
}
