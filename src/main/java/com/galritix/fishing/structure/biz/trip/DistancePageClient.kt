/*
 * WebViewClient for the distance page. Each time a page finishes, it clears every pending callback
 * on the activity's handler, including the 15-second DistanceTimeoutTask and any earlier scheduled
 * call. It then schedules requestHighWayCost with the reply URL 5 seconds later.
 */
package com.galritix.fishing.structure.biz.trip

import android.webkit.WebView
import android.webkit.WebViewClient
import com.galritix.fishing.structure.bean.resp.Thin

class DistancePageClient(private val thin: Thin, private val listener: DistanceRequestCallback) : WebViewClient() {
    override fun onPageFinished(view: WebView?, url: String?) {
        super.onPageFinished(view, url)
        listener.activity.handler.removeCallbacksAndMessages(null)
        listener.activity.handler.postDelayed({
            listener.activity.requestHighWayCost(thin.data)
        }, 5000L)
    }
}
