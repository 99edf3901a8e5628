/*
 * Takes the row picked in the age picker, stores the matching entry of the activity's ages list as
 * ageStr, and shows it in the age text view; picking row 2, for example, shows ages[2].
 */
package com.galritix.fishing.structure.biz.mine.info

import android.view.View
import android.widget.TextView

import com.bigkoo.pickerview.OptionsPickerView
import com.galritix.fishing.R

class AgeSelectListener(private val clickListener: AgeClickListener) :
    OptionsPickerView.OnOptionsSelectListener {

  override fun onOptionsSelect(options1: Int, option2: Int, option3: Int, v: View?) {
    clickListener.activity.ageStr = clickListener.activity.ages[options1]
    val ageView = clickListener.activity.findViewById<TextView>(R.id.age)
    ageView.text = clickListener.activity.ageStr
  }
}
