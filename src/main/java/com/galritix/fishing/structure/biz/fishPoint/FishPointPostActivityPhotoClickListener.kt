/*
 * Tapping a photo slot asks for storage and camera permission under request code 100, with the
 * library's rationale dialog when needed. Once permission is granted, it opens the album picker in
 * two columns with the camera on. The picker starts from activity.mList and allows at most nine
 * images. The picks return to the activity under request code 201, and a denial only shows a
 * toast.
 */
package com.galritix.fishing.structure.biz.fishPoint

import android.Manifest
import android.support.v4.content.ContextCompat
import android.view.View
import com.galritix.fishing.R
import com.galritix.fishing.base.ui.OnItemClickListener
import com.yanzhenjie.album.Album
import com.yanzhenjie.permission.AndPermission
import com.yanzhenjie.permission.PermissionListener
import com.yanzhenjie.permission.Rationale
import com.yanzhenjie.permission.RationaleListener

class FishPointPostActivityPhotoClickListener(val activity: FishPointPostActivity) : OnItemClickListener<String> {
    override fun onClick(view: View, position: Int, item: String) {
        AndPermission.with(activity.mContext!!)
                .requestCode(100)
                .permission(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA)
                .rationale(object : RationaleListener {
                    override fun showRequestPermissionRationale(requestCode: Int, rationale: Rationale?) {
                        val dialog = AndPermission.rationaleDialog(activity.mContext!!, rationale)
                        dialog.show()
                    }
                }).callback(object : PermissionListener {
                    override fun onSucceed(requestCode: Int, grantPermissions: MutableList<String>) {
                        Album.album(activity)
                                .toolBarColor(ContextCompat.getColor(activity.mContext, R.color.colorPrimary))
                                .statusBarColor(ContextCompat.getColor(activity.mContext, R.color.colorPrimary))
                                .title("选择图片")
                                .withLocation(true)
                                .checkedList(activity.mList)
                                .selectCount(9)
                                .columnCount(2)
                                .camera(true)
                                .start(201)
                    }

                    override fun onFailed(requestCode: Int, deniedPermissions: MutableList<String>) {
                        activity.toast("权限请求被拒绝，无法打开相册")
                    }
                }).start()
    }
}
