/*
 * Shows the user's own fishing points in a paged, pull-to-refresh list and lets them open a point,
 * view its owner or delete it. onCreate reads an optional location from the intent, wires the
 * list, footer loader and adapter callbacks, then calls refresh, which resets page to 1 and
 * requests the first page. Later pages come from the load-more listener, which raises page before
 * each request; the success handler clears mList only for page 1 and appends otherwise. Deletion
 * removes the row locally first and puts it back at the same index if the server reports failure.
 * Both request kinds are tagged with the context so onDestroy can cancel them together.
 */
package com.galritix.fishing.structure.biz.fishPoint

import android.content.Intent
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v7.widget.DefaultItemAnimator
import android.support.v7.widget.LinearLayoutManager
import android.view.View

import com.baidu.location.BDLocation
import com.hss01248.dialog.StyledDialog
import com.hss01248.dialog.interfaces.MyDialogListener
import com.galritix.fishing.R
import com.galritix.fishing.base.BaseActivity
import com.galritix.fishing.base.ui.OnItemClickListener
import com.galritix.fishing.base.ui.Refreshable
import com.galritix.fishing.structure.bean.resp.FishPointsResp
import com.galritix.fishing.structure.bean.resp.Thin
import com.galritix.fishing.structure.biz.fishPoint.adapter.FishPointAdapter
import com.galritix.fishing.structure.biz.mine.follow.UserHomeActivity
import com.galritix.fishing.structure.common.LoadMoreView
import com.galritix.fishing.util.Location
import com.galritix.fishing.util.getId
import com.galritix.fishing.util.net.BeanRequest
import com.galritix.fishing.util.net.CallServer
import com.galritix.fishing.util.net.SCHEMA
import com.galritix.fishing.util.net.ResponseListener
import com.galritix.fishing.util.net.SlimResponseListener
import com.yanzhenjie.nohttp.RequestMethod
import com.yanzhenjie.nohttp.rest.Response
import kotlinx.android.synthetic.main.activity_list.*

class FishPointsActivity : BaseActivity(), Refreshable {
    // The adapter reads this list directly, so every change to it here is followed by a notify
    // call on mAdapter.
    private val mList = ArrayList<FishPointsResp.FishPoint>()
    private var mAdapter: FishPointAdapter? = null
    // 1-based number of the last page requested: reset by refresh, raised by load-more, and
    // lowered again when a later page fails.
    private var page = 1
    // Stays at Location.DEFAULT_LOCATION unless the intent carries a "location" extra; its
    // coordinates go with every list request and are handed on to the detail screen.
    private var mLocation: BDLocation = Location.DEFAULT_LOCATION

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_list)
        toolbar.setTbTitle("钓点管理")
        content.setBackgroundColor(ContextCompat.getColor(mContext, R.color.colorBackgroundBase))

        intent.getParcelableExtra<BDLocation>("location")?.let {
            mLocation = it
        }

        with(refresh) {
            setColorSchemeResources(R.color.colorPrimary, R.color.colorPrimaryLight)
            setOnRefreshListener { refresh() }
        }
        empty.setImageResource(R.mipmap.fish_point_mine_empty)
        list_view.setHasFixedSize(true)
        list_view.layoutManager = LinearLayoutManager(mContext)
        list_view.itemAnimator = DefaultItemAnimator()
        val loadMoreView = LoadMoreView(mContext!!)
        loadMoreView.setEmptyHint("还没有相关钓点信息哦")
        loadMoreView.ignoreEmpty()
        list_view.addFooterView(loadMoreView)
        list_view.setLoadMoreView(loadMoreView)
        list_view.setAutoLoadMore(true)
        // The page number is raised before the request, so a failed load-more relies on onFailed
        // to step it back and retry the same page next time.
        list_view.setLoadMoreListener({
            page += 1
            requestFishPoints()
        })
        mAdapter = FishPointAdapter(mContext!!, mList, true).apply {
            setOnItemCoverClickListener(object : OnItemClickListener<FishPointsResp.FishPoint> {
                override fun onClick(
                    view: View,
                    position: Int,
                    item: FishPointsResp.FishPoint
                ) {
                    startActivity(Intent(mContext, UserHomeActivity::class.java).apply {
                        putExtra("userId", item.userid)
                    })
                }
            })
            setOnItemDeleteClickListener(object : OnItemClickListener<FishPointsResp.FishPoint> {
                override fun onClick(
                    view: View,
                    position: Int,
                    item: FishPointsResp.FishPoint
                ) {
                    // Only the first button deletes; the second button and a cancel both just
                    // close the dialog.
                    StyledDialog.buildIosAlert("温馨提示", "删除该钓点?", object : MyDialogListener() {
                        override fun onFirst() {
                            requestDelete(item)
                        }

                        override fun onSecond() {

                        }
                    }).setBtnText("确定", "取消").setCancelable(true, true).show()
                }
            })
            setOnItemClickListener(object : OnItemClickListener<FishPointsResp.FishPoint> {
                override fun onClick(
                    view: View,
                    position: Int,
                    item: FishPointsResp.FishPoint
                ) {
                    startActivity(
                        Intent(
                            mContext,
                            FishPointActivity::class.java
                        ).apply {
                            putExtra("point", item)
                            putExtra("isMine", true)
                            // Forwards the same location used for the list request.
                            putExtra("location", mLocation)
                        })
                }
            })
        }

        list_view.adapter = mAdapter

        // Initial load, running the same path as pull-to-refresh.
        refresh()
    }

    override fun refresh() {
        page = 1
        requestFishPoints()
    }

    fun requestDelete(point: FishPointsResp.FishPoint?) {
        // Points with a null value or ids of zero or less are ignored; an index of -1 means the
        // item is no longer in mList, so no request is sent.
        if (point != null && point.ids > 0) {
            val index = mList.indexOf(point)
            if (index == -1) return
            // The row is removed before the server answers; index and point are captured by the
            // listener below so a failure can reinsert the item at the same spot.
            mAdapter?.notifyItemRemoved(index)
            mList.removeAt(index)
            CallServer.get().request(
                1,
                BeanRequest<Thin>(
                    SCHEMA + "diaodian/DeleteMydd",
                    RequestMethod.GET,
                    Thin::class.java
                ).apply {
                    setCancelSign(mContext)
                    addHeader("Authorization", "Basic <placeholder-credentials>")
                    // The server identifies the point by ddid (the point's ids) together with the
                    // current user's id.
                    add("userid", getId(mContext!!))
                    add("ddid", point.ids)
                },
                SlimResponseListener<Thin>(mContext!!, object : ResponseListener<Thin> {
                    // A reply whose body has success false is routed to onFailed so the row is
                    // restored; a reply with no body leaves the removal in place.
                    override fun onSucceed(what: Int, response: Response<Thin>?) {
                        response?.get()?.let {
                            if (!it.success) {
                                onFailed(what, response)
                            }
                        }
                    }

                    // Puts the removed item back when the deletion did not go through
                    override fun onFailed(what: Int, response: Response<Thin>?) {
                        response?.get()?.msg?.let { toast(it) }
                        mList.add(index, point)
                        mAdapter?.notifyItemInserted(index)
                    }
                })
            )
        }
    }

    private fun requestFishPoints() {
        CallServer.get().request(
            0,
            BeanRequest<FishPointsResp>(
                SCHEMA + "diaodian/GetMyDiaodian",
                RequestMethod.GET,
                FishPointsResp::class.java
            ).apply {
                setCancelSign(mContext)
                addHeader("Authorization", "Basic <placeholder-credentials>")
                add("userid", getId(mContext!!))
                add("jd", mLocation.longitude)
                add("wd", mLocation.latitude)
                add("page", page)
                // Ten points per page, so page 3 covers items 21 to 30.
                add("limit", 10)
            },
            SlimResponseListener<FishPointsResp>(
                mContext!!,
                object : ResponseListener<FishPointsResp> {
                    override fun onSucceed(what: Int, response: Response<FishPointsResp>?) {
                        response?.get()?.let {
                            // Page 1 replaces the whole list, so a refresh drops pages appended
                            // earlier; e.g. page 3 with 10 items grows mList from 20 to 30
                            // entries.
                            if (page == 1)
                                mList.clear()
                            // Null or empty data adds nothing but still reaches the notify and
                            // footer updates below.
                            if (it.data?.isEmpty() == false) {
                                mList.addAll(it.data!!)
                            }
                            mAdapter?.notifyDataSetChanged()

                            // The second argument is false when this page brought no items,
                            // including when data is null.
                            list_view.loadMoreFinish(mList.isEmpty(), it.data?.isEmpty() == false)
                            // The empty view depends on the whole list, not just this page, so an
                            // empty later page keeps showing earlier points.
                            empty_parent.visibility = if (mList.isEmpty()) View.VISIBLE else View.GONE
                            // Only runs when the response has a body; with no body the refresh
                            // spinner and footer are left as they were.
                            refresh.isRefreshing = false
                        }
                    }

                    override fun onFailed(what: Int, response: Response<FishPointsResp>?) {
                        // The page that failed is not counted as loaded.
                        if (page > 1) page--
                        list_view.loadMoreError(what, " ")
                        // Items already loaded are kept on failure, so the empty view appears only
                        // if nothing was loaded before.
                        empty_parent.visibility = if (mList.isEmpty()) View.VISIBLE else View.GONE
                        refresh.isRefreshing = false
                    }
                }

            )
        )
    }

    override fun onDestroy() {
        super.onDestroy()
        // Both the list and delete requests were tagged with this context through setCancelSign,
        // so this cancels whichever are still pending.
        mContext?.let { CallServer.get().cancelBySign(it) }
    }
}
