/*
 * Starts a WeChat chat share when the app holds an IWXAPI and WeChat is installed; the share
 * dialog hides in every case.
 */
package com.galritix.fishing.structure.common

import android.view.View
import com.galritix.fishing.structure.biz.FishingApplication

internal class ShareSessionListener(val activity: LinkActivity,
                                    val url: String,
                                    val titleStr: String) : View.OnClickListener {

    override fun onClick(v: View?) {
        val app = activity.application as FishingApplication
        val wxApi = app.wxApi
        if (wxApi != null) {
            if (wxApi.isWXAppInstalled) {
                // A new thread, since the runnable blocks while downloading the cover image.
                Thread(ShareSessionRunnable(wxApi,
                        this)).start()
            } else {
                activity.toast("您还未安装微信客户端")
            }
        }
        activity.shareDialog?.hide()
    }
}
