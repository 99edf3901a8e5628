/*
 * Hides the soft keyboard, then shows a price picker over activity.prices. The picker is built on
 * the first click and kept on the activity. Picking writes the chosen string into input_price.
 */
package com.galritix.fishing.structure.biz.fishPoint

import android.content.Context
import android.support.v4.content.ContextCompat
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.TextView
import com.bigkoo.pickerview.OptionsPickerView
import com.galritix.fishing.R

class FishPointPostActivityPriceClickListener(val activity: FishPointPostActivity) : View.OnClickListener {
    override fun onClick(v: View?) {
        val imm = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // Closing the keyboard first keeps it from covering the picker.
        imm.hideSoftInputFromWindow(v!!.windowToken, 0)

        if (activity.pricePicker == null) {
            // options1 indexes activity.prices, the same list passed to setPicker below.
            val picker = OptionsPickerView.Builder(activity.mContext) { options1, option2, options3, v ->
                val tv = activity.findViewById<TextView>(R.id.input_price)
                tv.text = activity.prices[options1]
            }
                    .setTextColorCenter(ContextCompat.getColor(activity.mContext, R.color.colorContentDark))
                    .setTitleColor(ContextCompat.getColor(activity.mContext, R.color.colorTitleLight))
                    .setDividerColor(0)
                    .setContentTextSize(17)
                    .build() as OptionsPickerView<String>
            activity.pricePicker = picker
            picker.setPicker(activity.prices)
        }
        // Shown on every click, including the first one, after the one-time build.
        activity.pricePicker?.show()
    }
}
