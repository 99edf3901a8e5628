/*
 * Handles a reply listing spot properties (type 0) or waters (any other type) for the posting
 * screen. It appends the items to the matching activity list. The first time only, it builds a
 * picker over that list. Picking stores the chosen item and shows its cdxz in the matching text
 * view. A reply with success false goes to onFailed.
 */
package com.galritix.fishing.structure.biz.fishPoint

import android.support.v4.content.ContextCompat
import android.widget.TextView
import com.bigkoo.pickerview.OptionsPickerView
import com.galritix.fishing.R
import com.galritix.fishing.structure.bean.resp.PropertiesOrWatersResp
import com.galritix.fishing.util.checkString
import com.galritix.fishing.util.net.ResponseListener
import com.yanzhenjie.nohttp.rest.Response

class FishPointPostActivityOptionsListener(val activity: FishPointPostActivity, val type: Int) : ResponseListener<PropertiesOrWatersResp> {
    override fun onSucceed(what: Int, response: Response<PropertiesOrWatersResp>?) {
        val resp = response?.get() ?: return
        if (resp.success) {
            if (type == 0) {
                // Items are appended to the list the picker was given, so they keep the order the
                // picker indexes by.
                resp.data?.let { activity.properties.addAll(it) }
                if (activity.propertyPicker == null) {
                    // options1 is the picked row, used as an index into activity.properties.
                    val picker = OptionsPickerView.Builder(activity.mContext) { options1, option2, options3, v ->
                        activity.chosenProperty = activity.properties[options1]
                        val tv = activity.findViewById<TextView>(R.id.show_property)
                        tv.text = activity.chosenProperty?.cdxz.checkString()
                    }
                            .setTextColorCenter(ContextCompat.getColor(activity.mContext, R.color.colorContentDark))
                            .setTitleColor(ContextCompat.getColor(activity.mContext, R.color.colorTitleLight))
                            .setDividerColor(0)
                            .setContentTextSize(17)
                            .build() as OptionsPickerView<PropertiesOrWatersResp.Inner>
                    // Kept on the activity so later replies skip the build; this listener never
                    // shows the picker itself.
                    activity.propertyPicker = picker
                    picker.setPicker(activity.properties)
                }
            } else {
                resp.data?.let { activity.waters.addAll(it) }
                if (activity.waterPicker == null) {
                    // Same as the property picker, but it writes chosenWater and show_water; water
                    // items also display their cdxz field.
                    val picker = OptionsPickerView.Builder(activity.mContext) { options1, option2, options3, v ->
                        activity.chosenWater = activity.waters[options1]
                        activity.findViewById<TextView>(R.id.show_water).text = activity.chosenWater?.cdxz.checkString()
                    }
                            .setTextColorCenter(ContextCompat.getColor(activity.mContext, R.color.colorContentDark))
                            .setTitleColor(ContextCompat.getColor(activity.mContext, R.color.colorTitleLight))
                            .setDividerColor(0)
                            .setContentTextSize(17)
                            .build() as OptionsPickerView<PropertiesOrWatersResp.Inner>
                    activity.waterPicker = picker
                    picker.setPicker(activity.waters)
                }
            }
        } else {
            onFailed(what, response)
        }
    }

    /**
     * Toasts the server message when the reply carries one; otherwise nothing is shown.
     */
    override fun onFailed(what: Int, response: Response<PropertiesOrWatersResp>?) {
        response?.get()?.msg?.let { activity.toast(it) }
    }
}
