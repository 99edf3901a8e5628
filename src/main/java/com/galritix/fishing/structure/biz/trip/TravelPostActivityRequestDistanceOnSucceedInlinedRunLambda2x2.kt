package com.galritix.fishing.structure.biz.trip

import android.annotation.SuppressLint
import android.widget.TextView
import com.hss01248.dialog.StyledDialog
import com.galritix.fishing.R
import com.galritix.fishing.structure.bean.resp.Thin
import com.yanzhenjie.nohttp.rest.Response

class TravelPostActivityRequestDistanceOnSucceedInlinedRunLambda2x2(private val listener: DistanceRequestCallback, private val what: Int, private val response: Response<Thin>) : Runnable {
    @SuppressLint("SetTextI18n")
    override fun run() {
        listener.activity.toast("获取高速费用超时")
        listener.activity.findViewById<TextView>(R.id.button_next).isClickable = true
        listener.activity.findViewById<TextView>(R.id.button_next).text = "下一步"
        StyledDialog.dismissLoading()
    }
}
