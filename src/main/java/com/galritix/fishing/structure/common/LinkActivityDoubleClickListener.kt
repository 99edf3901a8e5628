package com.galritix.fishing.structure.common

import android.view.View
import android.webkit.WebView
import com.galritix.fishing.R

// A second tap within two seconds scrolls the page to the top, or refreshes it when already there.
internal class LinkActivityDoubleClickListener(val activity: LinkActivity)
    : Toolbar.ActionListener {

    override fun onClick(v: View) {
        if (activity.isForDoubleClick) {
            activity.isForDoubleClick = false
            val webView = activity.findViewById<WebView>(R.id.webView)
            if (webView.scrollY != 0) {
                webView.scrollTo(0, 0)
            } else {
                activity.refresh()
            }
        } else {
            activity.isForDoubleClick = true
            // an earlier tap's reset must not end this tap's two seconds
            activity.mHandler.removeCallbacksAndMessages(null)
            activity.mHandler.postDelayed(LinkActivityDoubleClickResetTask(this), 2000)
        }
    }
}
