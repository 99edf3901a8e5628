/*
 * Warns that cancelling affects the credit score before opening CancelActivity, for the two codes
 * injectData puts in a button's tag; any other tag does nothing. Both paths use result code 200,
 * so TripActivity reloads on RESULT_OK.
 */
package com.galritix.fishing.structure.biz.trip

import android.content.Intent
import android.view.View
import com.hss01248.dialog.StyledDialog
import com.hss01248.dialog.interfaces.MyDialogListener

class TripActivityCancelWarningListener(private val activity: TripActivity) : View.OnClickListener {

	override fun onClick(view: View) {
		val code = view.tag as? Int ?: return
		when (code) {
			0x0b -> {
				// 取消行程
				StyledDialog.buildIosAlert("温馨提示", "取消行程会影响您的信用分，确定取消？", object : MyDialogListener() {
					override fun onFirst() {
						val intent = Intent(activity.mContext, CancelActivity::class.java)
						// The publisher cancels the whole trip, so the trip id goes as order, with
						// flag 2.
						intent.putExtra("order", activity.trip!!.ids.toString())
						intent.putExtra("flag", 2)
						activity.startActivityForResult(intent, 200)
					}

					override fun onSecond() {

					}
				}).setBtnText("确定", "取消").setCancelable(true, true).show()
			}
			0x01 -> {
				// 取消加入
				StyledDialog.buildIosAlert("温馨提示", "取消加入则会影响您的信用分，确定取消？", object : MyDialogListener() {
					override fun onFirst() {
						val intent = Intent(activity.mContext, CancelActivity::class.java)
						// A passenger leaves by the order id, with flag 1.
						intent.putExtra("order", activity.order)
						intent.putExtra("flag", 1)
						activity.startActivityForResult(intent, 200)
					}

					override fun onSecond() {

					}
				}).setBtnText("确定", "取消").setCancelable(true, true).show()
			}
		}
	}
}
