/*
 * Builds a WeChat webpage share for the activity's link and sends it to a chat; it must run off
 * the main thread, as it waits on a cover download.
 */
package com.galritix.fishing.structure.common

import com.bumptech.glide.Glide
import com.galritix.fishing.util.checkString
import com.galritix.fishing.util.compress
import com.galritix.fishing.util.error
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject
import com.tencent.mm.opensdk.openapi.IWXAPI

internal class ShareSessionRunnable(private val wxApi: IWXAPI,
                                    private val listener: ShareSessionListener) : Runnable {

    override fun run() {
        val req = SendMessageToWX.Req()
        req.transaction = "link"
        val webpage = WXWebpageObject()
        webpage.webpageUrl = listener.url
        val msg = WXMediaMessage(webpage)
        // The link's shareTitle wins, with titleStr passed to checkString as the fallback.
        msg.title = listener.activity.link?.shareTitle.checkString(listener.titleStr.checkString())
        msg.description = listener.activity.link?.shareMessage.checkString()
        if (!listener.activity.link?.cover.isNullOrEmpty()) {
            try {
                // get() blocks until Glide has downloaded the cover and returns its file.
                val path = (Glide.with(listener.activity.mContext)
                        .download(listener.activity.link?.cover)
                        .submit()
                        .get()).absolutePath
                val file = compress(path, 24F)
                if (file != null) {
                    msg.thumbData = file.readBytes()
                }
            } catch (e: Exception) {
                // Download or compression failures are only logged; the share still goes out
                // without a thumbnail.
                error(listener.activity::class.java.simpleName, e.toString())
            }
        }
        req.message = msg
        // A chat session, not the timeline.
        req.scene = SendMessageToWX.Req.WXSceneSession
        wxApi.sendReq(req)
    }
}
