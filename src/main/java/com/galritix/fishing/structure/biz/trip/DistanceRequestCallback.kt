/*
 * Handles the distance reply for TravelPostActivity, whose data field is a URL. On success it
 * loads that URL in the screen's web view with DistancePageClient attached and arms
 * DistanceTimeoutTask. On failure it undoes the button and loading-dialog state that
 * requestDistance set up.
 */
package com.galritix.fishing.structure.biz.trip

import android.annotation.SuppressLint
import android.webkit.WebView
import android.widget.TextView
import com.galritix.fishing.R
import com.galritix.fishing.structure.bean.resp.Thin
import com.galritix.fishing.util.net.ResponseListener
import com.hss01248.dialog.StyledDialog
import com.yanzhenjie.nohttp.rest.Response

// 距离请求: 返回的页面加载完成后再取高速费用, 超时则恢复按钮
class DistanceRequestCallback(val activity: TravelPostActivity) : ResponseListener<Thin> {
    @SuppressLint("SetJavaScriptEnabled")
    override fun onSucceed(what: Int, response: Response<Thin>?) {
        if (response == null) return
        val thin = response.get() ?: return
        if (!thin.success) {
            onFailed(what, response)
            return
        }
        val webView = activity.findViewById<WebView>(R.id.web_view)
        webView.settings.javaScriptEnabled = true
        webView.webViewClient = DistancePageClient(thin, this)
        webView.loadUrl(thin.data)
        // Runs after 15 s unless DistancePageClient clears the handler first when the page
        // finishes.
        activity.handler.postDelayed(DistanceTimeoutTask(this), 15000L)
    }

    @SuppressLint("SetTextI18n")
    override fun onFailed(what: Int, response: Response<Thin>?) {
        response?.get()?.msg?.let { activity.toast(it) }
        // This is the same reset as DistanceTimeoutTask and TravelPostActivity.restoreNext. Keep
        // the three in step.
        activity.findViewById<TextView>(R.id.button_next).isClickable = true
        activity.findViewById<TextView>(R.id.button_next).text = "下一步"
        StyledDialog.dismissLoading()
    }
}
