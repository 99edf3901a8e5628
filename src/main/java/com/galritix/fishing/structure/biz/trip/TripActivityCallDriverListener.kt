/*
 * Calls the trip's publisher after a confirm dialog showing the number. Confirming asks for
 * CALL_PHONE under request code 111, with the library's rationale dialog when needed. A grant
 * starts ACTION_CALL on a tel: URI, which dials at once; a denial only shows a toast. Taps before
 * the order has loaded do nothing.
 */
package com.galritix.fishing.structure.biz.trip

import android.Manifest
import android.content.Intent
import android.net.Uri
import android.view.View
import com.hss01248.dialog.StyledDialog
import com.hss01248.dialog.interfaces.MyDialogListener
import com.yanzhenjie.permission.AndPermission
import com.yanzhenjie.permission.PermissionListener

class TripActivityCallDriverListener(private val activity: TripActivity) : View.OnClickListener {

	override fun onClick(view: View) {
		if (activity.trip == null) return
		StyledDialog.buildIosAlert("温馨提示", "拨打电话" + activity.trip?.telphone, object : MyDialogListener() {
			override fun onFirst() {
				AndPermission.with(activity.mContext!!).requestCode(111).permission(Manifest.permission.CALL_PHONE).rationale({ requestCode, rationale -> AndPermission.rationaleDialog(activity.mContext!!, rationale).show() }).callback(object : PermissionListener {
					override fun onSucceed(requestCode: Int, grantPermissions: List<String>) {
						val intent = Intent(Intent.ACTION_CALL)
						val data = Uri.parse("tel:" + activity.trip?.telphone)
						intent.data = data
						activity.startActivity(intent)
					}

					override fun onFailed(requestCode: Int, deniedPermissions: List<String>) {
						activity.toast("获取拨号权限失败")
					}
				}).start()
			}

			override fun onSecond() {

			}
		}).setBtnText("呼叫", "取消").setCancelable(true, true).show()
	}
}
