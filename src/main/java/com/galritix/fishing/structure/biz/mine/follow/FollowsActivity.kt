/*
 * Shows a paged list of the users the signed-in user follows and opens a user's home screen when a
 * row or its cover is tapped. The first load in onCreate, pull-to-refresh and refresh() all reset
 * page to 1, and the footer's auto load-more raises page by one. Both paths then call request(),
 * which asks for that page with a limit of 10. mList backs the adapter: a response replaces it
 * when page is 1 and appends to it otherwise, and a failure moves page back so the next load-more
 * asks for the same page again. Every request is tagged with the context, so onDestroy can cancel
 * any still in flight.
 */
package com.galritix.fishing.structure.biz.mine.follow

import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.DefaultItemAnimator
import android.support.v7.widget.LinearLayoutManager
import android.view.View
import com.galritix.fishing.R
import com.galritix.fishing.base.BaseActivity
import com.galritix.fishing.base.ui.OnItemClickListener
import com.galritix.fishing.base.ui.Refreshable
import com.galritix.fishing.structure.bean.resp.FollowsResp
import com.galritix.fishing.structure.biz.mine.adapter.FollowAdapter
import com.galritix.fishing.structure.common.LoadMoreView
import com.galritix.fishing.util.getId
import com.galritix.fishing.util.net.BeanRequest
import com.galritix.fishing.util.net.CallServer
import com.galritix.fishing.util.net.ResponseListener
import com.galritix.fishing.util.net.SCHEMA
import com.galritix.fishing.util.net.SlimResponseListener
import com.yanzhenjie.nohttp.RequestMethod
import com.yanzhenjie.nohttp.rest.Response
import kotlinx.android.synthetic.main.activity_list.*

/**
 * 我的关注
 */
class FollowsActivity : BaseActivity(), Refreshable {

    // Built in onCreate over mList, so callbacks reach it through safe calls.
    private var mAdapter: FollowAdapter? = null

    // The same instance is handed to FollowAdapter and is never replaced, only cleared and
    // appended to. Changes show once notifyDataSetChanged runs.
    private val mList = ArrayList<FollowsResp.Follow>()

    // The 1-based page sent with the next request. After a refresh and two load-mores it is 3, so
    // page=3 and limit=10 are sent.
    private var page = 1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_list)

        toolbar.setTbTitle("我的关注")

        with(refresh) {
            setColorSchemeResources(R.color.colorPrimary, R.color.colorPrimaryLight)
            setOnRefreshListener { refresh() }
        }

        with(list_view) {
            setHasFixedSize(true)
            layoutManager = LinearLayoutManager(mContext)
            itemAnimator = DefaultItemAnimator()
            // One view serves as both the added footer and the load-more indicator that
            // loadMoreFinish and loadMoreError update.
            val loadMoreView = LoadMoreView(mContext!!)
            loadMoreView.setEmptyHint("您还没有关注用户哦")
            addFooterView(loadMoreView)
            setLoadMoreView(loadMoreView)
            setAutoLoadMore(true)
            setLoadMoreListener {
                // Incremented before requesting so that onFailed can move it back if this page
                // fails.
                page += 1
                request()
            }
        }
        // Both listeners open the same screen, passing gzuserid as the userId extra that
        // UserHomeActivity reads as an Int with -1 as default.
        mAdapter = FollowAdapter(mContext!!, mList).apply {
            setOnItemClickListener(object : OnItemClickListener<FollowsResp.Follow> {
                override fun onClick(view: View, position: Int, item: FollowsResp.Follow) {
                    startActivity(Intent(mContext, UserHomeActivity::class.java).apply {
                        putExtra("userId", item.gzuserid)
                    })
                }
            })
            setOnItemCoverClickListener(object : OnItemClickListener<FollowsResp.Follow> {
                override fun onClick(view: View, position: Int, item: FollowsResp.Follow) {
                    startActivity(Intent(mContext, UserHomeActivity::class.java).apply {
                        putExtra("userId", item.gzuserid)
                    })
                }
            })
        }
        list_view.adapter = mAdapter
        refresh()
    }

    override fun refresh() {
        // Resetting to 1 makes onSucceed clear mList instead of appending to it.
        page = 1
        request()
    }

    private fun request() {
        //请求参数
        //用户id[userid]、page[页码]、limit[每页条数]
        val req = BeanRequest(SCHEMA + "user/GetmyGz", RequestMethod.GET, FollowsResp::class.java).apply {
            setCancelSign(mContext)
            addHeader("Authorization", "Basic AUTH_PLACEHOLDER")
            add("userid", getId(mContext!!))
            add("page", page)
            add("limit", 10)
        }
        // what is 0 here and is handed back to both callbacks; onFailed forwards it to
        // loadMoreError.
        CallServer.get().request(0, req, SlimResponseListener<FollowsResp>(mContext!!, object : ResponseListener<FollowsResp> {
            override fun onSucceed(what: Int, response: Response<FollowsResp>?) {
                response?.get()?.let {
                    if (page == 1) {
                        mList.clear()
                    }
                    it.data?.let { list ->
                        if (!list.isEmpty()) {
                            mList.addAll(list)
                        }
                    }
                    mAdapter?.notifyDataSetChanged()
                    // Passes whether the whole list is empty and whether this page brought any
                    // items. A null or empty page gives false, which ends further loading: for
                    // example, page 3 returning [] after 20 items gives (false, false).
                    list_view.loadMoreFinish(mList.isEmpty(), it.data?.isNotEmpty() ?: false)
                    refresh.isRefreshing = false
                }
            }

            override fun onFailed(what: Int, response: Response<FollowsResp>?) {
                // The page that failed is not counted as loaded.
                if (page > 1) page--
                list_view.loadMoreError(what, "没有更多数据~")
                // Also stops the spinner when a pull-to-refresh request fails.
                refresh.isRefreshing = false
            }
        }))
    }

    // Cancels requests whose cancel sign is this context, as set by setCancelSign in request().
    override fun onDestroy() {
        super.onDestroy()
        mContext?.let {
            CallServer.get().cancelBySign(it)
        }
    }
}
