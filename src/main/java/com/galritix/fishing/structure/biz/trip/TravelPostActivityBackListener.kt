/*
 * Decides what back means on the trip-post form. While the post button is visible, the form is in
 * the locked cost view that requestCost set up, and back undoes that state. It restores the next
 * button, re-enables the same controls requestCost disabled, and hides the highway and cost views.
 * The activity's stored cost stays until a new calculation replaces it. Otherwise it shows a
 * confirm alert whose buttons are handled by DiscardDialogListener. Every view is found by id on
 * the activity, so the listener depends on TravelPostActivity's layout.
 */
package com.galritix.fishing.structure.biz.trip

import android.annotation.SuppressLint
import android.support.constraint.ConstraintLayout
import android.view.View
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.TextView
import com.hss01248.dialog.StyledDialog
import com.galritix.fishing.R
import com.galritix.fishing.structure.common.Toolbar

class TravelPostActivityBackListener(val activity: TravelPostActivity) : Toolbar.ActionListener {
    @SuppressLint("SetTextI18n")
    override fun onClick(v: View) {
        if (activity.findViewById<TextView>(R.id.button_post).visibility == View.VISIBLE) {
            activity.findViewById<Toolbar>(R.id.toolbar).apply { setActionTitle("帮助") }
            activity.findViewById<TextView>(R.id.button_post).visibility = View.GONE
            activity.findViewById<TextView>(R.id.button_next).visibility = View.VISIBLE
            activity.findViewById<ConstraintLayout>(R.id.gather_parent).isClickable = true
            activity.findViewById<ConstraintLayout>(R.id.aim_parent).isClickable = true
            activity.findViewById<TextView>(R.id.launch).isClickable = true
            activity.findViewById<TextView>(R.id.back).isClickable = true
            activity.findViewById<EditText>(R.id.input_amount).isEnabled = true
            activity.findViewById<FrameLayout>(R.id.yes).isClickable = true
            activity.findViewById<FrameLayout>(R.id.no).isClickable = true
            activity.findViewById<TextView>(R.id.high_way_cost).visibility = View.GONE
            activity.findViewById<ConstraintLayout>(R.id.cost_parent).visibility = View.GONE
        } else {
            StyledDialog.buildIosAlert("温馨提示",
                    "是否确定放弃编辑？",
                    DiscardDialogListener(this)).setBtnText("确定", "取消").setCancelable(true, true).show()
        }
    }
}
