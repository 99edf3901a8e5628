/*
 * Runs the action whose code injectData stored in the tapped button's tag, and ignores a tag that
 * is not an Int. Cancel and pay open CancelActivity or PayActivity for result code 200, which
 * TripActivity turns into a reload on RESULT_OK; sign in and sign out call the matching request on
 * the activity. The rating sheet is built on first use and kept in activity.commentDialog, so
 * later taps only show it again, with the adapter and its selection kept.
 */
package com.galritix.fishing.structure.biz.trip

import android.content.Intent
import android.support.v7.widget.DefaultItemAnimator
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import com.hss01248.dialog.StyledDialog
import com.galritix.fishing.R
import com.galritix.fishing.base.ui.OnItemClickListener
import com.galritix.fishing.structure.bean.resp.LevelsResp
import com.galritix.fishing.structure.biz.trip.adapter.LevelAdapter
import com.galritix.fishing.structure.common.PayActivity

class TripActivityActionListener(private val activity: TripActivity) : View.OnClickListener {

	override fun onClick(view: View) {
		val action = view.tag as? Int ?: return

		when (action) {
			ACTION_CANCEL -> {
				// 取消
				val intent = Intent(activity.mContext, CancelActivity::class.java)
				intent.putExtra("order", activity.order)
				// flag 0 marks this direct cancel; the warning listener sends 1 and 2.
				intent.putExtra("flag", 0)
				activity.startActivityForResult(intent, 200)
			}
			ACTION_PAY -> {
				// 付款
				val intent = Intent(activity.mContext, PayActivity::class.java)
				intent.putExtra("type", 0)
				// trip is set here, because this button is shown only after injectData has run.
				intent.putExtra("tripId", activity.trip!!.ids)
				intent.putExtra("order", activity.order)
				intent.putExtra("price", activity.trip!!.chengkezhichufeiyong)
				intent.putExtra("amount", activity.trip!!.renshu)
				activity.startActivityForResult(intent, 200)
			}
			ACTION_LEVELS -> {
				// 打开钓鱼等级选择对话框
				if (activity.commentDialog == null) {
					val sheetView = LayoutInflater.from(activity.mContext).inflate(R.layout.sheet_comment_level, null)
					// hide rather than dismiss keeps the dialog for the next show().
					sheetView.findViewById<View>(R.id.close_button).setOnClickListener { activity.commentDialog?.hide() }

					val levelList = sheetView.findViewById<RecyclerView>(R.id.levels)
					levelList.setHasFixedSize(true)
					levelList.layoutManager = GridLayoutManager(activity.mContext, 2)
					levelList.itemAnimator = DefaultItemAnimator()
					levelList.isNestedScrollingEnabled = false
					// Built over activity.levels, the list that requestLevels fills, so levels
					// that arrive later still show.
					activity.levelAdapter = LevelAdapter(activity.mContext!!, activity.levels)
					activity.levelAdapter?.setOnItemClickListener(object : OnItemClickListener<LevelsResp.Level> {
						override fun onClick(view: View, position: Int, item: LevelsResp.Level) {
							activity.levelAdapter?.select = position
							activity.levelAdapter?.notifyDataSetChanged()
						}
					})
					levelList.adapter = activity.levelAdapter
					levelList.clearFocus()
					levelList.isFocusable = false
					levelList.isFocusableInTouchMode = false

					sheetView.findViewById<View>(R.id.done_button).setOnClickListener {
						// Elvis binds tighter than <, so a missing adapter counts as -1, meaning
						// no selection.
						if (activity.levelAdapter?.select ?: -1 < 0) {
							activity.toast("请选择一个钓鱼级别")
						} else {
							activity.requestComment()
						}
					}

					// 创建Dialog
					activity.commentDialog = StyledDialog.buildCustomBottomSheet(sheetView).show()
				} else {
					activity.commentDialog?.show()
				}
			}
			ACTION_SIGN_IN -> activity.requestLaunch()
			ACTION_SIGN_OUT -> activity.requestComplete()
		}
	}

	companion object {

		const val ACTION_CANCEL = 0x0
		const val ACTION_PAY = 0x2
		const val ACTION_LEVELS = 0xa
		const val ACTION_SIGN_IN = 0xF
		const val ACTION_SIGN_OUT = 0x10
	}
}
