/*
 * Shows a pull-to-refresh list of trades loaded from the server and lets the user mark one, then
 * returns its name to the caller. The caller's previous choice arrives in the "last" extra and is
 * marked in the adapter, and each tap replaces chosen with the tapped item's hyname. Loading goes
 * through refresh and then request, which replace the list contents and stop the spinner on both
 * success and failure. Both the toolbar back action and the system back key return chosen in the
 * "trade" extra with RESULT_OK.
 */
package com.galritix.fishing.structure.biz.mine.info

import android.content.Intent
import android.os.Bundle
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.DefaultItemAnimator
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.view.View

import com.galritix.fishing.R
import com.galritix.fishing.base.BaseActivity
import com.galritix.fishing.base.ui.OnItemClickListener
import com.galritix.fishing.base.ui.Refreshable
import com.galritix.fishing.structure.bean.resp.TradeResp
import com.galritix.fishing.structure.biz.mine.adapter.TradeAdapter
import com.galritix.fishing.structure.common.Toolbar
import com.galritix.fishing.util.net.BeanRequest
import com.galritix.fishing.util.net.CallServer
import com.galritix.fishing.util.net.ResponseListener
import com.galritix.fishing.util.net.SCHEMA
import com.galritix.fishing.util.net.SlimResponseListener
import com.yanzhenjie.nohttp.RequestMethod
import com.yanzhenjie.nohttp.rest.Response

class TradesActivity : BaseActivity(), Refreshable {

  private val mList = mutableListOf<TradeResp.Trade>()

  private var mAdapter: TradeAdapter? = null

  /**
   * Name of the marked trade; it is null or empty when nothing is marked, and it is returned
   * unchanged when the screen closes.
   */
  private var chosen: String? = null

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setContentView(R.layout.activity_trades)

    chosen = intent.getStringExtra("last")

    val refreshView = findViewById<SwipeRefreshLayout>(R.id.refresh)
    refreshView.setColorSchemeResources(R.color.colorPrimary, R.color.colorPrimaryLight)
    refreshView.setOnRefreshListener {
      refresh()
    }

    val listView = findViewById<RecyclerView>(R.id.list_view)

    listView.layoutManager = LinearLayoutManager(mContext)
    listView.setHasFixedSize(true)
    listView.itemAnimator = DefaultItemAnimator()

    mAdapter = TradeAdapter(mContext!!, mList)

    // Only a non-empty previous name is marked, so a missing extra leaves every row unmarked.
    if (!TextUtils.isEmpty(chosen)) {
      mAdapter!!.setCheckedItem(chosen!!)
    }
    mAdapter!!.setOnItemClickListener(object : OnItemClickListener<TradeResp.Trade> {
      override fun onClick(view: View, position: Int, item: TradeResp.Trade) {
        chosen = item.hyname
        if (!TextUtils.isEmpty(chosen) && null != mAdapter) {
          mAdapter!!.setCheckedItem(chosen!!)
        }
        // Redraws all rows so that the old mark clears and the new one appears.
        mAdapter?.notifyDataSetChanged()
      }
    })
    listView.adapter = mAdapter

    val toolbar = findViewById<Toolbar>(R.id.toolbar)
    toolbar.setBackActionListener(object : Toolbar.ActionListener {
      override fun onClick(v: View) {
        val returnIntent = Intent()
        returnIntent.putExtra("trade", chosen)
        setResult(RESULT_OK, returnIntent)
        finish()
      }
    })

    // Loads the list when the screen is first created; later loads come from the swipe gesture.
    refresh()
  }

  override fun refresh() {
    request()
  }

  private fun request() {
    val request = BeanRequest(SCHEMA + "user/GetHangYe", RequestMethod.GET,
        TradeResp::class.java)
    request.addHeader("Authorization", "Basic <BASIC_AUTH_CREDENTIALS>")

    CallServer.get().request(0, request, SlimResponseListener(mContext!!,
        object : ResponseListener<TradeResp> {
          override fun onSucceed(what: Int, response: Response<TradeResp>?) {
            val resp = response?.get()
            resp?.let {
              // A parsed body whose success flag is false is handled like a failed request, so its
              // msg is toasted.
              if (!it.success) {
                onFailed(what, response)
              } else {
                // Replaces the entries of mList, the list handed to the adapter, in place. The
                // list is cleared even when data is null, which leaves it empty.
                mList.clear()
                it.data?.let {
                  mList.addAll(it)
                }
                mAdapter?.notifyDataSetChanged()
                val refreshView = findViewById<SwipeRefreshLayout>(R.id.refresh)
                refreshView.isRefreshing = false
              }
            }
          }

          override fun onFailed(what: Int, response: Response<TradeResp>?) {
            response?.get()?.msg?.let {
              toast(it)
            }
            val refreshView = findViewById<SwipeRefreshLayout>(R.id.refresh)
            refreshView.isRefreshing = false
          }
        }))
  }

  /**
   * Sets the result before calling super so that the caller gets the same "trade" extra as from
   * the toolbar back action.
   */
  override fun onBackPressed() {
    val returnIntent = Intent()
    returnIntent.putExtra("trade", chosen)
    setResult(RESULT_OK, returnIntent)
    super.onBackPressed()
  }

  override fun onDestroy() {
    super.onDestroy()
    // Cancels requests signed with this context when the screen is destroyed.
    mContext?.let {
      CallServer.get().cancelBySign(it)
    }
  }
}
