/*
 * Shows a paged list of notifications of one of two kinds and routes a tapped entry to a trip or
 * link screen. onCreate reads the kind from the intent, wires the swipe-to-refresh view, the
 * load-more footer and the adapter, then starts the first load through refresh. Every load goes
 * through requestMessages, which uses the shared page counter and writes into mList, the same list
 * the adapter renders. Tapping an entry may also send a read-state request that updates the entry
 * in place. Each request is tagged with the context so that onDestroy can cancel it.
 */
package com.galritix.fishing.structure.biz.message

import android.content.Intent
import android.os.Bundle
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.DefaultItemAnimator
import android.support.v7.widget.LinearLayoutManager
import android.view.View

import com.galritix.fishing.R
import com.galritix.fishing.base.BaseActivity
import com.galritix.fishing.base.ui.OnItemClickListener
import com.galritix.fishing.base.ui.Refreshable
import com.galritix.fishing.structure.bean.Link
import com.galritix.fishing.structure.bean.resp.MessagesResp
import com.galritix.fishing.structure.bean.resp.Thin
import com.galritix.fishing.structure.biz.message.adapter.MessageAdapter
import com.galritix.fishing.structure.biz.trip.TripActivity
import com.galritix.fishing.structure.common.LinkActivity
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
import com.yanzhenjie.recyclerview.swipe.SwipeMenuRecyclerView

class MessagesActivity : BaseActivity(), Refreshable {

    private var mAdapter: MessageAdapter? = null
    /**
     * This is the same list instance the adapter holds, so it is changed in place and then
     * notifyDataSetChanged is called, never replaced.
     */
    private val mList = mutableListOf<MessagesResp.Message>()
    /**
     * The next page to request, starting at 1; load-more raises it, refresh resets it, and a
     * failed load lowers it again.
     */
    private var page = 1
    /**
     * Sent as showtype and also picks the title and empty hint; only 1 or 2 is accepted.
     */
    private var type = 1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_list)

        // A missing extra defaults to 1, and any value other than 1 or 2 closes the screen before
        // any view is set up.
        type = intent.getIntExtra("type", 1)
        if (type != 1 && type != 2) {
            finish()
            return
        }

        findViewById<Toolbar>(R.id.toolbar).setTbTitle("${if (type == 1) "消息" else "系统"}通知")

        findViewById<SwipeRefreshLayout>(R.id.refresh).apply {
            setColorSchemeResources(R.color.colorPrimary, R.color.colorPrimaryLight)
            setOnRefreshListener { refresh() }
        }

        findViewById<SwipeMenuRecyclerView>(R.id.list_view).apply {
            setHasFixedSize(true)
            layoutManager = LinearLayoutManager(mContext)
            itemAnimator = DefaultItemAnimator()
            // One view serves as both the list footer and the load-more indicator, so the empty
            // hint and error text appear at the bottom of the list.
            val loadMoreView = LoadMoreView(mContext!!).apply {
                setEmptyHint("还没有${if (type == 1) "消息" else "系统"}通知")
            }
            addFooterView(loadMoreView)
            setLoadMoreView(loadMoreView)
            setAutoLoadMore(true)
            // The page is raised before the request is sent, so requestMessages reads the new
            // value; for example, after page 1 the next scroll asks for page 2.
            setLoadMoreListener {
                page++
                requestMessages()
            }

            mAdapter = MessageAdapter(mContext!!, mList).apply {
                setOnItemClickListener(object : OnItemClickListener<MessagesResp.Message> {
                    override fun onClick(view: View, position: Int, item: MessagesResp.Message) {
                        // A state of 0 counts as already read, so no request is sent for it.
                        if (item.state != 0) {
                            requestRead(item)
                        }
                        // The ntype values split into four trip groups that differ only in the
                        // isMine and fromList extras; any value not listed opens nothing.
                        when (item.ntype) {
                            3, 8, 6, 9 -> startActivity(Intent(mContext, TripActivity::class.java).apply {
                                putExtra("order", item.cilckid)
                                putExtra("isMine", true)
                            })
                            30 -> startActivity(Intent(mContext, TripActivity::class.java).apply {
                                putExtra("order", item.cilckid)
                                putExtra("isMine", true)
                                putExtra("fromList", true)
                            })
                            11, 4, 5, 7 -> startActivity(Intent(mContext, TripActivity::class.java).apply {
                                putExtra("order", item.cilckid)
                                putExtra("isMine", false)
                            })
                            40 -> startActivity(Intent(mContext, TripActivity::class.java).apply {
                                putExtra("order", item.cilckid)
                                putExtra("isMine", false)
                                putExtra("fromList", true)
                            })
                            // Opens the entry as a URL link, with title as the title and nimages
                            // as the link value.
                            1 -> startActivity(Intent(mContext, LinkActivity::class.java).apply {
                                putExtra("link", Link(Link.TYPE_URL, item.title, item.nimages, null, false))
                            })
                        }
                    }
                })
            }
            adapter = mAdapter
        }

        refresh()
    }

    override fun refresh() {
        page = 1
        requestMessages()
    }

    private fun requestMessages() {
        // Captures the page this request is for, so the reply can be matched against the current
        // page later.
        val requested = page
        CallServer.get().request(0, BeanRequest(SCHEMA + "message/Gettzliebiaolist", RequestMethod.GET, MessagesResp::class.java)
                .apply {
                    setCancelSign(mContext)
                    addHeader("Authorization", "Basic YOUR_CREDENTIALS")
                    add("page", page)
                    add("limit", 10)
                    add("userid", getId(mContext!!))
                    add("type", 0)
                    add("showtype", type)
                }, SlimResponseListener(mContext!!, object : ResponseListener<MessagesResp> {
            override fun onSucceed(what: Int, response: Response<MessagesResp>?) {
                val resp = response?.get() ?: return
                // A reply to a page that a refresh has since replaced is dropped.
                if (requested != page) return
                // Page 1 replaces the list and later pages append to it, so a refresh discards
                // entries loaded earlier.
                if (page == 1) mList.clear()
                resp.data?.let {
                    if (!it.isEmpty()) mList.addAll(it)
                }
                mAdapter?.notifyDataSetChanged()

                // A page that returns no items tells the footer there is nothing more to load; an
                // empty mList also lets the footer show its empty hint.
                findViewById<SwipeMenuRecyclerView>(R.id.list_view).loadMoreFinish(mList.isEmpty(), resp.data?.isNotEmpty() == true)
                findViewById<SwipeRefreshLayout>(R.id.refresh).isRefreshing = false
            }

            override fun onFailed(what: Int, response: Response<MessagesResp>?) {
                // The page that failed is not counted as loaded.
                if (page > 1) page--
                findViewById<SwipeMenuRecyclerView>(R.id.list_view).loadMoreError(what, "没有更多数据~")
                findViewById<SwipeRefreshLayout>(R.id.refresh).isRefreshing = false
            }
        }))
    }

    /**
     * Marks one entry as read on the server and, only after success is reported, clears its state
     * locally so the list redraws it.
     */
    private fun requestRead(item: MessagesResp.Message) {
        CallServer.get().request(1, BeanRequest(SCHEMA + "message/UpdateReadState", RequestMethod.GET, Thin::class.java)
                .apply {
                    setCancelSign(mContext)
                    addHeader("Authorization", "Basic YOUR_CREDENTIALS")
                    add("nid", item.nid)
                    add("userid", getId(mContext!!))
                }, SlimResponseListener(mContext!!, object : ResponseListener<Thin> {
            override fun onSucceed(what: Int, response: Response<Thin>?) {
                val resp = response?.get() ?: return
                // A reply whose success flag is false is passed to onFailed, so its msg is shown
                // as a toast just like a failed request.
                if (!resp.success) {
                    onFailed(what, response)
                    return
                }
                item.state = 0
                mAdapter?.notifyDataSetChanged()
            }

            override fun onFailed(what: Int, response: Response<Thin>?) {
                response?.get()?.msg?.let { toast(it) }
            }
        }))
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancels every request tagged with this context, which keeps late replies from touching
        // the views after the screen is gone.
        mContext?.let {
            CallServer.get().cancelBySign(it)
        }
    }
}
