/*
 * Opens an age picker when its view is clicked, building it only on the first click and keeping it
 * on InfoActivity.agePicker so later clicks reuse it. Rows come from activity.ages, and the picked
 * row is passed to AgeSelectListener, which writes the result back to the activity.
 */
package com.galritix.fishing.structure.biz.mine.info

import android.graphics.Color
import android.support.v4.content.ContextCompat
import android.view.View

import com.bigkoo.pickerview.OptionsPickerView
import com.galritix.fishing.R

class AgeClickListener(val activity: InfoActivity) : View.OnClickListener {

  override fun onClick(v: View?) {
    if (activity.agePicker == null) {
      activity.agePicker = OptionsPickerView.Builder(activity.mContext,
          AgeSelectListener(this))
          .setTextColorCenter(
              ContextCompat.getColor(activity.mContext, R.color.colorContentDark))
          .setTitleColor(ContextCompat.getColor(activity.mContext, R.color.colorTitleLight))
          .setDividerColor(Color.TRANSPARENT)
          .setContentTextSize(17)
          .build<String>()
      activity.agePicker!!.setPicker(activity.ages)
      activity.agePicker!!.show()
    } else {
      activity.agePicker?.show()
    }
  }
}
