/*
 * On a tap, asks for storage and camera permissions under request code 100;
 * PhotoPermissionRationale handles the rationale step and PhotoPermissionCallback the outcome,
 * each given this listener, while the tapped position and item go unused.
 */
package com.galritix.fishing.structure.biz.trip

import android.view.View
import com.galritix.fishing.base.ui.OnItemClickListener
import com.yanzhenjie.permission.AndPermission

class TravelPostActivityPhotoClickListener(val activity: TravelPostActivity) : OnItemClickListener<String> {
    override fun onClick(view: View, position: Int, item: String) {
        AndPermission
                .with(activity.mContext!!)
                .requestCode(100)
                .permission("android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.CAMERA")
                .rationale(PhotoPermissionRationale(this))
                .callback(PhotoPermissionCallback(this))
                .start()
    }
}
