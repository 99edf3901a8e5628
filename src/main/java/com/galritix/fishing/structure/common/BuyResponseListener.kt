/*
 * Handles the server reply to a payment that needs no client SDK step, so everything happens on
 * the calling thread. A reply with success false is passed to onFailed, which shows the server
 * message and restores the pay button. Otherwise it ends the activity in the same way as the
 * Alipay path.
 */
package com.galritix.fishing.structure.common

import android.app.Activity
import android.widget.TextView
import com.hss01248.dialog.StyledDialog
import com.hss01248.dialog.interfaces.MyDialogListener
import com.galritix.fishing.R
import com.galritix.fishing.structure.bean.resp.Thin
import com.galritix.fishing.util.net.ResponseListener
import com.yanzhenjie.nohttp.rest.Response

class BuyResponseListener (private val activity: PayActivity): ResponseListener<Thin> {

    override fun onSucceed(what: Int, response: Response<Thin>?) {
        response?.get()?.let {
            if (!it.success) {
                onFailed(what, response)
            }else {
                // flag 0 shows a notice first, and both buttons set RESULT_OK before finishing;
                // any other flag finishes at once without setting a result.
                if (activity.flag == 0) {
                    StyledDialog.buildIosAlert("温馨提示", "您支付的车费暂由拼钓平台代管，待行程结束后支付给车主", object : MyDialogListener() {
                        override fun onFirst() {
                            activity.setResult(Activity.RESULT_OK)
                            activity.finish()
                        }
                        override fun onSecond() {
                            activity.setResult(Activity.RESULT_OK)
                            activity.finish()
                        }
                    }) .setBtnText("我知道了").setCancelable(true, true).show()
                } else {
                    activity.finish()
                }
            }
        }
    }

    /**
     * The button text and clickability are reset even when the response or its msg is null.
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
