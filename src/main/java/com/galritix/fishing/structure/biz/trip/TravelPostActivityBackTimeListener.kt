/*
 * Opens a date-time picker for the return time: its earliest choice is the launch time already
 * picked, or the current time formatted by TravelPostActivity.FORMAT when none is set.
 * BackTimeHandler receives the pick.
 */
package com.galritix.fishing.structure.biz.trip

import android.text.TextUtils
import android.view.View
import java.util.Date
import org.feezu.liuli.timeselector.TimeSelector

class TravelPostActivityBackTimeListener(val activity: TravelPostActivity) : View.OnClickListener {
    override fun onClick(view: View?) {
        TimeSelector(
                activity.mContext,
                BackTimeHandler(this),
                if (TextUtils.isEmpty(activity.launchTime)) TravelPostActivity.FORMAT.format(Date()) else activity.launchTime,
                "2099-12-31 23:59"
        ).show()
    }
}
