/*
 * Stores the picked row index on the activity as genderFlag and labels the gender view: index 1
 * shows 女 (female), and any other index, such as 0, shows 男 (male).
 */
package com.galritix.fishing.structure.biz.mine.info

import android.view.View
import android.widget.TextView

import com.bigkoo.pickerview.OptionsPickerView
import com.galritix.fishing.R

class GenderSelectListener(private val clickListener: GenderClickListener) :
    OptionsPickerView.OnOptionsSelectListener {

  override fun onOptionsSelect(options1: Int, option2: Int, option3: Int, v: View?) {
    clickListener.activity.genderFlag = options1
    val genderView = clickListener.activity.findViewById<TextView>(R.id.gender)
    genderView.text = if (clickListener.activity.genderFlag == 1) "女" else "男"
  }
}
