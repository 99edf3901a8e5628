/*
 * Opens a date-time picker for the launch time that starts at the current moment, formatted by
 * TravelPostActivity.FORMAT, and hands the pick to LaunchTimeHandler.
 */
package com.galritix.fishing.structure.biz.trip

import android.view.View
import java.util.Date
import org.feezu.liuli.timeselector.TimeSelector

class TravelPostActivityLaunchTimeListener(val activity: TravelPostActivity) : View.OnClickListener {
    override fun onClick(view: View?) {
        TimeSelector(
                activity.mContext,
                LaunchTimeHandler(this),
                TravelPostActivity.FORMAT.format(Date()),
                "2099-12-31 23:59"
        ).show()
    }
}
