/*
 * Reads a Link from the intent, titles the toolbar with it and loads it into a JavaScript-enabled
 * WebView through refresh(), which can run again later from the same Link. The title's tap
 * handling goes to LinkActivityDoubleClickListener, which receives this activity. Sharing is
 * offered only when the Link says canShare, and it builds one bottom sheet lazily and reuses it.
 */
package com.galritix.fishing.structure.common

import android.app.Dialog
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.webkit.WebView
import android.webkit.WebViewClient
import com.galritix.fishing.R
import com.galritix.fishing.base.BaseActivity
import com.galritix.fishing.structure.bean.Link
import com.galritix.fishing.util.checkString
import com.hss01248.dialog.StyledDialog

/**
 * 网页: extra "link"; a URL ([Link.TYPE_URL]) or H5 content ([Link.TYPE_H5]) in the WebView, shared to
 * WeChat when the link allows it. A double tap on the title scrolls up or reloads.
 */
class LinkActivity : BaseActivity() {

    var link: Link? = null
    var shareDialog: Dialog? = null
    var isForDoubleClick = false
    val mHandler = Handler()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_link)
        // Later steps use link!!, so without a link the activity finishes and returns at once.
        link = intent.getParcelableExtra("link")
        if (link == null) {
            finish()
            return
        }
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        toolbar.setTbTitle(link?.title.checkString())
        toolbar.titleActionListener = LinkActivityDoubleClickListener(this)
        if (link!!.canShare) {
            toolbar.setActionTitle("分享")
            toolbar.setActionListener(object : Toolbar.ActionListener {
                override fun onClick(v: View) {
                    share()
                }
            })
        }

        val webView = findViewById<WebView>(R.id.webView)
        webView.settings.javaScriptEnabled = true
        // A plain WebViewClient keeps followed links inside this WebView instead of handing them
        // to another app.
        webView.webViewClient = WebViewClient()
        refresh()
    }

    /**
     * Reloads from the Link rather than from the WebView's history. H5 content is loaded as a
     * string with no base URL, and anything else loads link.url, which is an empty string when
     * null.
     */
    fun refresh() {
        val webView = findViewById<WebView>(R.id.webView)
        if (link?.type == Link.TYPE_H5) {
            webView.loadDataWithBaseURL(null, link?.content.checkString(), "text/html", "utf-8", null)
        } else {
            webView.loadUrl(link?.url.checkString())
        }
    }

    private fun share() {
        if (shareDialog == null) {
            // Shares shareUrl when it is set and not empty, and the page's own url otherwise.
            val url = if (link?.shareUrl.isNullOrEmpty()) link?.url.checkString() else link!!.shareUrl!!
            val sheetView = LayoutInflater.from(mContext).inflate(R.layout.sheet_share, null)
            sheetView.findViewById<View>(R.id.share_session).setOnClickListener(ShareSessionListener(this, url, link?.title.checkString()))
            sheetView.findViewById<View>(R.id.share_timeline).setOnClickListener(ShareTimelineListener(this, url, link?.title.checkString()))
            // hide keeps the dialog, so the next share() call can show it again.
            sheetView.findViewById<View>(R.id.close_button).setOnClickListener { shareDialog?.hide() }
            shareDialog = StyledDialog.buildCustomBottomSheet(sheetView).show()
        } else {
            shareDialog?.show()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        mHandler.removeCallbacksAndMessages(null)
    }
}
