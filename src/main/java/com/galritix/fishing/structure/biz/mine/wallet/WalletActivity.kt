/*
 * Shows the wallet's balance entries as a paged list with pull-to-refresh and automatic load-more,
 * plus a balance read from the first entry of page 1. page is the shared cursor: refresh() resets
 * it to 1, load-more raises it before requesting, and a failed request steps it back. Page 1
 * replaces the list and the balance, while later pages are appended. The toolbar action opens
 * CardsActivity with the balance as "price", and a RESULT_OK from there runs a full refresh.
 */
package com.galritix.fishing.structure.biz.mine.wallet

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.DefaultItemAnimator
import android.support.v7.widget.LinearLayoutManager
import android.view.View

import com.galritix.fishing.R
import com.galritix.fishing.base.BaseActivity
import com.galritix.fishing.base.ui.Refreshable
import com.galritix.fishing.structure.bean.resp.WalletResp
import com.galritix.fishing.structure.biz.mine.adapter.MoneyAdapter
import com.galritix.fishing.structure.common.LoadMoreView
import com.galritix.fishing.structure.common.Toolbar
import com.galritix.fishing.util.getId
import com.galritix.fishing.util.net.BeanRequest
import com.galritix.fishing.util.net.CallServer
import com.galritix.fishing.util.net.ResponseListener
import com.galritix.fishing.util.net.SCHEMA
import com.galritix.fishing.util.net.SlimResponseListener
import com.yanzhenjie.nohttp.RequestMethod
import com.yanzhenjie.nohttp.rest.Response
import kotlinx.android.synthetic.main.activity_wallet.*
import kotlinx.android.synthetic.main.fragment_fish_points.*

/**
 * 我的钱包: the balance entries, newest first, and the balance (the newest entry's); 提现 goes to the bank cards.
 */
class WalletActivity : BaseActivity(), Refreshable {

    private var mAdapter: MoneyAdapter? = null
    private val mList = ArrayList<WalletResp.Money>()
    // A 1-based page number, sent with a fixed limit of 10 rows.
    private var page = 1
    // Stays null until page 1 succeeds; until then the toolbar action does nothing.
    private var balance: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_wallet)
        toolbar.setActionListener(object : Toolbar.ActionListener {
            override fun onClick(v: View) {
                balance?.let { startActivityForResult(Intent(mContext, CardsActivity::class.java).putExtra("price", it), 200) }
            }
        })

        with(refresh) {
            setColorSchemeResources(R.color.colorPrimary, R.color.colorPrimaryLight)
            setOnRefreshListener { refresh() }
        }
        with(list_view) {
            setHasFixedSize(true)
            layoutManager = LinearLayoutManager(mContext)
            itemAnimator = DefaultItemAnimator()
            val loadMoreView = LoadMoreView(mContext!!)
            loadMoreView.setEmptyHint("还没有余额明细哦")
            addFooterView(loadMoreView)
            setLoadMoreView(loadMoreView)
            setAutoLoadMore(true)
            setLoadMoreListener {
                // Raised before the request is sent; onFailed undoes it if the request fails.
                page += 1
                request()
            }
        }
        mAdapter = MoneyAdapter(mContext!!, mList)
        list_view.adapter = mAdapter
        refresh()
    }

    override fun refresh() {
        page = 1
        request()
    }

    private fun request() {
        val req = BeanRequest(SCHEMA + "user/GetYueMingxi", RequestMethod.GET, WalletResp::class.java).apply {
            setCancelSign(mContext)
            addHeader("Authorization", "Basic YOUR_CREDENTIALS")
            add("userid", mContext!!.getId())
            add("page", page)
            add("limit", 10)
        }
        CallServer.get().request(0, req, SlimResponseListener(mContext!!, object : ResponseListener<WalletResp> {
            override fun onSucceed(what: Int, response: Response<WalletResp>?) {
                val data = response?.get() ?: return
                if (!data.success) {
                    onFailed(what, response)
                    return
                }
                // Only page 1 clears the list, so a refresh replaces all rows while later pages
                // append.
                if (page == 1) {
                    mList.clear()
                    // The balance is taken from the first row of page 1; a missing or empty list
                    // gives "0.00".
                    balance = data.data?.firstOrNull()?.totalprice ?: "0.00"
                    rest.text = String.format("余额: %s元", balance)
                }
                // Missing data adds no rows, but the adapter is still notified and load-more is
                // still finished.
                data.data?.let { mList.addAll(it) }
                mAdapter?.notifyDataSetChanged()
                // Passes whether the whole list is empty and whether this page returned any rows.
                list_view.loadMoreFinish(mList.isEmpty(), data.data?.isEmpty() == false)
                refresh.isRefreshing = false
            }

            // For example, if loading page 3 fails, page goes back to 2 and the next load-more
            // asks for page 3 again. A failed page 1 stays at 1 and keeps the old rows and
            // balance.
            override fun onFailed(what: Int, response: Response<WalletResp>?) {
                // The page that failed is not counted as loaded.
                if (page > 1) page--
                list_view.loadMoreError(what, response?.get()?.msg ?: " ")
                // The spinner is cleared on failure as well as on success.
                refresh.isRefreshing = false
            }
        }))
    }

    // a withdraw done in CardsActivity changed the balance
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 200 && resultCode == Activity.RESULT_OK) refresh()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancels the requests tagged with this context in request().
        mContext?.let { CallServer.get().cancelBySign(it) }
    }
}
