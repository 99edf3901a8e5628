/*
 * Opens a picker titled with a gender prompt when its view is clicked, building it only once and
 * keeping it on InfoActivity.genderPicker for later clicks. Rows come from activity.genders, and
 * the picked row goes to GenderSelectListener, which records the choice on the activity.
 */
package com.galritix.fishing.structure.biz.mine.info

import android.graphics.Color
import android.support.v4.content.ContextCompat
import android.view.View

import com.bigkoo.pickerview.OptionsPickerView
import com.galritix.fishing.R

class GenderClickListener(val activity: InfoActivity) : View.OnClickListener {

  override fun onClick(v: View?) {
    if (activity.genderPicker == null) {
      activity.genderPicker = OptionsPickerView.Builder(activity.mContext, GenderSelectListener(this))
          .setTitleText("请选择性别")
          .setTextColorCenter(
              ContextCompat.getColor(activity.mContext, R.color.colorContentDark))
          .setTitleColor(ContextCompat.getColor(activity.mContext, R.color.colorTitleLight))
          .setDividerColor(Color.TRANSPARENT)
          .setContentTextSize(17)
          .build<String>()
      activity.genderPicker!!.setPicker(activity.genders)
      activity.genderPicker!!.show()
    } else {
      activity.genderPicker?.show()
    }
  }
}
