/*
 * When the photo permission needs explaining, shows AndPermission's stock rationale dialog for the
 * pending request.
 */
package com.galritix.fishing.structure.biz.trip

import com.yanzhenjie.permission.AndPermission
import com.yanzhenjie.permission.Rationale
import com.yanzhenjie.permission.RationaleListener

class PhotoPermissionRationale(private val listener: TravelPostActivityPhotoClickListener) : RationaleListener {
    override fun showRequestPermissionRationale(requestCode: Int, rationale: Rationale) {
        // mContext is forced non-null here, so a null context throws.
        AndPermission.rationaleDialog(listener.activity.mContext!!, rationale).show()
    }
}
