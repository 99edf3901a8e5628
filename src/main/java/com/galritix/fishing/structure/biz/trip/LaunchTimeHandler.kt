/*
 * Stores the departure time picked in a TimeSelector on the activity and shows it on the launch
 * label; if a return time exists and is not strictly later, the return time is cleared.
 */
package com.galritix.fishing.structure.biz.trip

import android.annotation.SuppressLint
import android.text.TextUtils
import android.widget.TextView
import com.galritix.fishing.R
import org.feezu.liuli.timeselector.TimeSelector

class LaunchTimeHandler(private val listener: TravelPostActivityLaunchTimeListener) : TimeSelector.ResultHandler {
    @SuppressLint("SetTextI18n")
    override fun handle(time: String?) {
        listener.activity.launchTime = time
        listener.activity.findViewById<TextView>(R.id.launch).text = String.format("出发时间  %s", listener.activity.launchTime)
        try {
            // before() is strict, so a return time equal to the departure is also cleared; if
            // parsing throws, the check is skipped.
            if (!TextUtils.isEmpty(listener.activity.backTime) &&
                    !TravelPostActivity.FORMAT.parse(listener.activity.launchTime).before(TravelPostActivity.FORMAT.parse(listener.activity.backTime))) {
                listener.activity.toast("返程时间需晚于出发时间")
                listener.activity.findViewById<TextView>(R.id.back).text = "返程时间"
                listener.activity.backTime = null
            }
        } catch (e: Exception) {
        }
    }
}
