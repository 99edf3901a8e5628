/*
 * Handles the two buttons of the dialog shown after a trip ends. onFirst starts OperationsActivity
 * from the listener's TripActivity, passing MainActivity.latestLocation as "location". onSecond
 * does nothing.
 */
package com.galritix.fishing.structure.biz.trip

import android.content.Intent
import com.hss01248.dialog.interfaces.MyDialogListener
import com.galritix.fishing.structure.biz.MainActivity
import com.galritix.fishing.structure.biz.OperationsActivity

class CompletePublishDialogListener(private val listener: CompleteRequestListener) : MyDialogListener() {

	override fun onFirst() {
		val intent = Intent(listener.activity.mContext, OperationsActivity::class.java)
		intent.putExtra("location", MainActivity.latestLocation)
		listener.activity.startActivity(intent)
	}

	override fun onSecond() {

	}
}
