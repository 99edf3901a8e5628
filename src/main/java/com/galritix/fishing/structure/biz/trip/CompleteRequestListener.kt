/*
 * Handles the JSON answer to a check-out request for a TripActivity. When "success" is true, it
 * first calls the activity's onChanged and then shows a cancelable alert whose buttons are handled
 * by CompletePublishDialogListener. When the flag is false, the call goes to onFailed, which shows
 * "msg" as a toast if it is non-empty.
 */
package com.galritix.fishing.structure.biz.trip

import com.galritix.fishing.util.net.ResponseListener
import com.hss01248.dialog.StyledDialog
import com.yanzhenjie.nohttp.rest.Response
import org.json.JSONObject

// 签退结果：行程结束，询问是否去发布
class CompleteRequestListener(val activity: TripActivity) : ResponseListener<JSONObject> {

    override fun onSucceed(what: Int, response: Response<JSONObject>?) {
        val json = response?.get() ?: return
        if (!json.optBoolean("success")) {
            onFailed(what, response)
            return
        }
        activity.onChanged()
        StyledDialog.buildIosAlert("温馨提示", "行程已结束，是否发布新的钓点或行程？",
                CompletePublishDialogListener(this))
                .setBtnText("去发布", "取消").setCancelable(true, true).show()
    }

    override fun onFailed(what: Int, response: Response<JSONObject>?) {
        val msg = response?.get()?.optString("msg")
        if (!msg.isNullOrEmpty()) activity.toast(msg)
    }
}
