/*
 * Stores the return time picked in a TimeSelector on the activity and shows it on the back label,
 * then clears the departure time if that is not strictly earlier.
 */
package com.galritix.fishing.structure.biz.trip

import android.annotation.SuppressLint
import android.text.TextUtils
import android.widget.TextView
import com.galritix.fishing.R
import org.feezu.liuli.timeselector.TimeSelector

class BackTimeHandler(private val listener: TravelPostActivityBackTimeListener) : TimeSelector.ResultHandler {
    @SuppressLint("SetTextI18n")
    override fun handle(time: String?) {
        listener.activity.backTime = time
        listener.activity.findViewById<TextView>(R.id.back).text = String.format("返程时间  %s", listener.activity.backTime)
        try {
            // before() is strict, so a departure equal to the return, such as both at 08:00, is
            // also cleared; if parsing throws, the catch leaves both values as they are.
            if (!TextUtils.isEmpty(listener.activity.launchTime) &&
                    !TravelPostActivity.FORMAT.parse(listener.activity.launchTime).before(TravelPostActivity.FORMAT.parse(listener.activity.backTime))) {
                listener.activity.toast("返程时间需晚于出发时间")
                listener.activity.findViewById<TextView>(R.id.launch).text = "出发时间"
                listener.activity.launchTime = null
            }
        } catch (e: Exception) {
        }
    }
}
