/*
 * Runs when the distance page hasn't finished loading 15 seconds after DistanceRequestCallback
 * armed this task. It shows a toast, re-enables the next button and restores its label, and closes
 * the loading dialog.
 */
package com.galritix.fishing.structure.biz.trip

import android.annotation.SuppressLint
import android.widget.TextView
import com.hss01248.dialog.StyledDialog
import com.galritix.fishing.R

class DistanceTimeoutTask(private val listener: DistanceRequestCallback) : Runnable {
    @SuppressLint("SetTextI18n")
    override fun run() {
        listener.activity.toast("获取高速费用超时")
        listener.activity.findViewById<TextView>(R.id.button_next).isClickable = true
        listener.activity.findViewById<TextView>(R.id.button_next).text = "下一步"
        StyledDialog.dismissLoading()
    }
}
