/*
 * Shows a paged list of the user's bank cards and lets the user withdraw the amount passed in the
 * "price" extra to one of them, delete one by swiping, or add one through CardAddActivity.
 * onCreate wires the toolbar, pull-to-refresh, load-more and swipe menu, then calls refresh, which
 * resets page to 1 and calls requestCards; each load-more advances page first. A page-1 response
 * replaces mList and later pages append to it, and the adapter is notified from that same list.
 * Deleting removes the row locally before the server call and reloads from page 1 if the server
 * reports failure. A successful withdrawal sets RESULT_OK and closes the screen, and every request
 * is tagged with the context so onDestroy can cancel them.
 */
package com.galritix.fishing.structure.biz.mine.wallet

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.DefaultItemAnimator
import android.support.v7.widget.LinearLayoutManager
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup

import com.hss01248.dialog.StyledDialog
import com.hss01248.dialog.interfaces.MyDialogListener
import com.galritix.fishing.R
import com.galritix.fishing.base.BaseActivity
import com.galritix.fishing.base.ui.OnItemClickListener
import com.galritix.fishing.base.ui.Refreshable
import com.galritix.fishing.structure.bean.resp.CardsResp
import com.galritix.fishing.structure.bean.resp.Thin
import com.galritix.fishing.structure.biz.mine.adapter.CardAdapter
import com.galritix.fishing.structure.common.LoadMoreView
import com.galritix.fishing.structure.common.Toolbar
import com.galritix.fishing.util.getId
import com.galritix.fishing.util.net.BeanRequest
import com.galritix.fishing.util.net.CallServer
import com.galritix.fishing.util.net.SCHEMA
import com.galritix.fishing.util.net.ResponseListener
import com.galritix.fishing.util.net.SlimResponseListener
import com.yanzhenjie.nohttp.RequestMethod
import com.yanzhenjie.nohttp.rest.Response
import com.yanzhenjie.recyclerview.swipe.SwipeMenuCreator
import com.yanzhenjie.recyclerview.swipe.SwipeMenuItem
import com.yanzhenjie.recyclerview.swipe.SwipeMenuItemClickListener
import com.yanzhenjie.recyclerview.swipe.SwipeMenuRecyclerView

import kotlinx.android.synthetic.main.activity_list.*

class CardsActivity : BaseActivity(), Refreshable {

    // Withdrawal amount from the launching intent; onCreate finishes at once when it is null or
    // empty, so later code treats it as present.
    private var price: String? = null
    private var mAdapter: CardAdapter? = null
    // Backing list shared with CardAdapter, so every change here must be followed by an adapter
    // notification.
    private val mList: MutableList<CardsResp.Card> = ArrayList()
    // 1-based page number placed in the list URL, which asks for 10 cards per page.
    private var page = 1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_list)
        toolbar.setTbTitle("添加银行卡")
        toolbar.setActionTitle("添加")
        toolbar.setActionListener(object : Toolbar.ActionListener {
            override fun onClick(v: View) {
                // Request code 200 is matched in onActivityResult to reload the list after a card
                // is added.
                startActivityForResult(Intent(mContext, CardAddActivity::class.java), 200)
            }
        })
        price = intent.getStringExtra("price")
        if (TextUtils.isEmpty(price)) {
            finish()
            return
        }

        refresh.apply {
            setColorSchemeResources(R.color.colorPrimary, R.color.colorPrimaryLight)
            setOnRefreshListener(object : SwipeRefreshLayout.OnRefreshListener {
                override fun onRefresh() {
                    refresh()
                }
            })
        }

        list_view.apply {
            setHasFixedSize(true)
            layoutManager = LinearLayoutManager(mContext)
            itemAnimator = DefaultItemAnimator()
            val loadMoreView = LoadMoreView(mContext!!).apply {
                setEmptyHint("您还没有添加银行卡哦")
            }
            addFooterView(loadMoreView)
            setLoadMoreView(loadMoreView)
            // Auto load-more calls onLoadMore when the footer comes into view; page is advanced
            // before the request so onFailed can step it back.
            setAutoLoadMore(true)
            setLoadMoreListener(object : SwipeMenuRecyclerView.LoadMoreListener {
                override fun onLoadMore() {
                    page++
                    requestCards()
                }
            })

            // Only the right-hand menu gets an item, a single delete button; the other menus stay
            // empty.
            setSwipeMenuCreator(SwipeMenuCreator { _, swipeRightMenu, _ ->
                val item = SwipeMenuItem(mContext)
                item.text = "  删除  "
                item.background = ContextCompat.getDrawable(mContext, R.drawable.selector_button_color_primary)
                item.setTextColor(ContextCompat.getColor(mContext, R.color.white))
                item.textSize = 14
                item.height = ViewGroup.LayoutParams.MATCH_PARENT
                swipeRightMenu.addMenuItem(item)
            })

            setSwipeMenuItemClickListener(SwipeMenuItemClickListener {
                it.closeMenu()
                val index = it.adapterPosition
                // Skips a position of -1 or one past the end, which can occur when the row is no
                // longer bound.
                if (index < 0 || index >= mList.size) return@SwipeMenuItemClickListener
                // The row is removed before the server answers; if deletion fails, requestDelete
                // reloads page 1 and the card reappears.
                mAdapter?.notifyItemRemoved(index)
                requestDelete(mList.removeAt(index))
            })
        }

        mAdapter = CardAdapter(mContext!!, mList).apply {
            setOnItemClickListener(object : OnItemClickListener<CardsResp.Card> {
                override fun onClick(view: View, position: Int, item: CardsResp.Card) {
                    StyledDialog.buildIosAlert("温馨提示",
                            "提现" + price + "元至银行卡\n" + item.bankno + "?",
                            object : MyDialogListener() {
                                override fun onFirst() {
                                    // The card's bid is sent as the yhkid parameter of the
                                    // withdrawal request.
                                    requestCash(item.bid)
                                }

                                override fun onSecond() {
                                }
                            }).setBtnText("确定", "取消").setCancelable(true, true).show()
                }
            })
        }
        list_view.adapter = mAdapter

        refresh()
    }


    override fun refresh() {
        page = 1
        requestCards()
    }

    private fun requestCards() {
        // For page 2 the path ends in "user/GetMybanklist/<user id>/2/10".
        val req = BeanRequest<CardsResp>(SCHEMA + "user/GetMybanklist/" + mContext!!.getId() + "/" + page + "/10",
                RequestMethod.GET,
                CardsResp::class.java).apply {
            setCancelSign(mContext)
            addHeader("Authorization", "Basic YOUR_CREDENTIALS")
        }

        CallServer.get().request(0, req, SlimResponseListener<CardsResp>(mContext!!,
                object : ResponseListener<CardsResp> {
                    override fun onSucceed(what: Int, response: Response<CardsResp>?) {
                        val data = response?.get() ?: return
                        // A first-page result replaces the list, so pull-to-refresh and reloads do
                        // not duplicate cards; later pages append.
                        if (page == 1) mList.clear()
                        data.data?.let {
                            if (it.isNotEmpty()) mList.addAll(it)
                        }
                        mAdapter?.notifyDataSetChanged()
                        // The first flag lets the footer show the empty hint when there are no
                        // cards; the second is true for any non-empty page, so loading stops only
                        // after a page comes back empty.
                        list_view.loadMoreFinish(mList.isEmpty(), data.data != null && data.data!!.isNotEmpty())
                        refresh.isRefreshing = false
                    }

                    override fun onFailed(what: Int, response: Response<CardsResp>?) {
                        // The page that failed is not counted as loaded.
                        if (page > 1) page--
                        list_view.loadMoreError(what, "没有更多数据~")
                        refresh.isRefreshing = false
                    }
                }))
    }

    /**
     * 删除
     */
    private fun requestDelete(item: CardsResp.Card) {
        val req = BeanRequest<Thin>(SCHEMA + "user/DeleteForMyBankCard/" + mContext!!.getId() + "/" + item.bid,
                RequestMethod.GET,
                Thin::class.java).apply {
            setCancelSign(mContext)
            addHeader("Authorization", "Basic YOUR_CREDENTIALS")
        }

        // The what codes 0, 1 and 2 tell the three requests apart on the shared queue; these
        // listeners do not branch on them.
        CallServer.get().request(2, req, SlimResponseListener<Thin>(mContext!!,
                object : ResponseListener<Thin> {
                    override fun onSucceed(what: Int, response: Response<Thin>?) {
                        val data = response?.get() ?: return
                        // A parsed reply with success false is handled as a failure, which shows
                        // the server message and reloads.
                        if (!data.success) {
                            onFailed(what, response)
                        }
                    }

                    override fun onFailed(what: Int, response: Response<Thin>?) {
                        response?.get()?.msg?.let { toast(it) }
                        // Reloading from page 1 puts the card that was removed ahead of time back
                        // into the list.
                        refresh()
                    }
                }))
    }

    fun requestCash(yhkid: Int) {
        val req = BeanRequest<Thin>(SCHEMA + "user/AddSQ",
                RequestMethod.GET,
                Thin::class.java).apply {
            setCancelSign(mContext)
            addHeader("Authorization", "Basic YOUR_CREDENTIALS")
            // The user id, amount and card id are added as request parameters rather than placed
            // in the path as the other two calls do.
            add("mlsid", mContext!!.getId())
            add("price", price)
            add("yhkid", yhkid)
        }

        CallServer.get().request(1, req, SlimResponseListener<Thin>(mContext!!,
                object : ResponseListener<Thin> {
                    override fun onSucceed(what: Int, response: Response<Thin>?) {
                        val data = response?.get()
                        if (data == null) {
                            return
                        }
                        if (!data.success) {
                            // The return stops a rejected withdrawal from reaching setResult and
                            // finish.
                            onFailed(what, response)
                            return
                        }
                        // RESULT_OK tells the caller the withdrawal was accepted; the screen then
                        // closes without reloading.
                        setResult(Activity.RESULT_OK)
                        finish()
                    }

                    override fun onFailed(what: Int, response: Response<Thin>?) {
                        response?.get()?.msg?.let { toast(it) }
                    }
                }))
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Ignores cancelled or failed results, so backing out of the add screen does not reload.
        if (resultCode != Activity.RESULT_OK) {
            return
        }
        when (requestCode) {
            200 -> refresh()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancels every request tagged with setCancelSign(mContext), so no callback touches the
        // views after the activity is gone.
        mContext?.let { CallServer.get().cancelBySign(it) }
    }
}
