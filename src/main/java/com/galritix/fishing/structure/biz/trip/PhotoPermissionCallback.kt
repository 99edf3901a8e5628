/*
 * Once the photo permission is granted, opens the album picker in the primary colour with the
 * activity's mList preselected and the camera enabled; if the permission is denied, it only shows
 * a toast.
 */
package com.galritix.fishing.structure.biz.trip

import android.support.v4.content.ContextCompat
import com.galritix.fishing.R
import com.yanzhenjie.album.Album
import com.yanzhenjie.permission.PermissionListener

class PhotoPermissionCallback(private val listener: TravelPostActivityPhotoClickListener) : PermissionListener {
    override fun onSucceed(requestCode: Int, grantPermissions: MutableList<String>) {
        // The picker returns its result to the activity under request code 201, which the
        // activity's result handling must match; selection is capped at nine images.
        Album.album(listener.activity)
                .toolBarColor(ContextCompat.getColor(listener.activity.mContext, R.color.colorPrimary))
                .statusBarColor(ContextCompat.getColor(listener.activity.mContext, R.color.colorPrimary))
                .title("选择图片")
                .checkedList(listener.activity.mList)
                .selectCount(9)
                .columnCount(2)
                .camera(true)
                .start(201)
    }

    override fun onFailed(requestCode: Int, deniedPermissions: MutableList<String>) {
        listener.activity.toast("权限请求被拒绝，无法打开相册")
    }
}
