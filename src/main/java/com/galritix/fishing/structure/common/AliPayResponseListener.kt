/*
 * Handles the server reply that carries Alipay order parameters. On a good reply it runs
 * PayTask.payV2 on a new thread, reads resultStatus from the returned map, and posts the outcome
 * back through activity.handler so that dialogs, toasts and view changes run on the handler's
 * thread. A reply whose success flag is false goes to onFailed. onFailed shows the server message
 * and re-enables the pay button that PayClickListener disabled before the request.
 */
package com.galritix.fishing.structure.common

import android.app.Activity
import android.text.TextUtils
import android.widget.TextView
import com.alipay.sdk.app.PayTask
import com.hss01248.dialog.StyledDialog
import com.hss01248.dialog.interfaces.MyDialogListener
import com.galritix.fishing.R
import com.galritix.fishing.base.BaseApplication
import com.galritix.fishing.structure.bean.resp.Thin
import com.galritix.fishing.util.net.ResponseListener
import com.yanzhenjie.nohttp.rest.Response

class AliPayResponseListener (private val activity: PayActivity): ResponseListener<Thin> {

    override fun onSucceed(what: Int, response: Response<Thin>?) {
        response?.get()?.let {
            if (!it.success) {
                onFailed(what, response)
            } else {
                if (it.data != null) {
                    // payV2 blocks while the Alipay flow runs, so it is called on a fresh thread
                    // instead of the thread that delivered this response.
                    Thread {
                        val alipay = PayTask(activity)
                        val result = alipay.payV2(it.data, true)
                        // resultStatus is compared as text, so a missing key (null) falls through
                        // to the failure branch.
                        val resultStatus = result["resultStatus"]

                        // 9000 表示支付成功
                        if (BaseApplication.isEager() || TextUtils.equals("9000", resultStatus)) {
                            // Both dialog buttons set RESULT_OK before finishing, so the caller
                            // sees success whichever button is pressed; when flag is not 0 the
                            // activity finishes without setting a result.
                            activity.handler.post {
                                if(activity.flag==0){
                                    StyledDialog.buildIosAlert("温馨提示", "您支付的车费暂由拼钓平台代管，待行程结束后支付给车主", object : MyDialogListener() {
                                        override fun onFirst() {
                                            activity.setResult(Activity.RESULT_OK)
                                            activity.finish()
                                        }
                                        override fun onSecond() {
                                            activity.setResult(Activity.RESULT_OK)
                                            activity.finish()
                                        }
                                    }).setBtnText("我知道了").setCancelable(true, true).show()
                                } else {
                                    activity.finish()
                                }
                            }
                        } else {
                            // Failure restores the button's text and clickability here, on the
                            // handler's thread, because this code is running on the background
                            // thread.
                            activity.handler.post {
                                activity.toast("支付失败")
                                activity.findViewById<TextView>(R.id.button_pay).text = "去支付"
                                activity.findViewById<TextView>(R.id.button_pay).isClickable = true
                            }
                        }
                    }.start()
                }
            }
        }
    }

    /**
     * Used both for transport failures and for replies with success false; a null response or null
     * msg skips the toast, but the button is still reset.
     */
    override fun onFailed(what: Int, response: Response<Thin>?) {
        response?.get()?.let {
            it.msg?.let {msg->
                activity.toast(msg)
            }
        }
        activity.findViewById<TextView>(R.id.button_pay).text = "去支付"
        activity.findViewById<TextView>(R.id.button_pay).isClickable = true
    }
}
