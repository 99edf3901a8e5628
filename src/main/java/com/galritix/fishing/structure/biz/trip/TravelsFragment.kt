/*
 * Loads trips from PbRoute/GetRouteList ten at a time around the latest known location and shows
 * them in a refreshable list with a load-more footer. page is the one piece of state the paths
 * share: refresh resets it to 1, the load-more listener raises it before each request, and a
 * failed request lowers it again. A page-1 response replaces mList, any later page is appended,
 * and TravelAdapter draws from that same list. A trip opened from here comes back with request
 * code 200, and RESULT_OK then triggers a refresh.
 */
package com.galritix.fishing.structure.biz.trip

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.DefaultItemAnimator
import android.support.v7.widget.LinearLayoutManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.galritix.fishing.R
import com.galritix.fishing.base.BaseFragment
import com.galritix.fishing.base.ui.OnItemClickListener
import com.galritix.fishing.base.ui.Refreshable
import com.galritix.fishing.structure.bean.resp.CostCalcResp
import com.galritix.fishing.structure.bean.resp.TravelsResp
import com.galritix.fishing.structure.biz.MainActivity
import com.galritix.fishing.structure.biz.mine.follow.UserHomeActivity
import com.galritix.fishing.structure.biz.trip.adapter.TravelAdapter
import com.galritix.fishing.structure.common.LoadMoreView
import com.galritix.fishing.util.Location
import com.galritix.fishing.util.getId
import com.galritix.fishing.util.net.BeanRequest
import com.galritix.fishing.util.net.CallServer
import com.galritix.fishing.util.net.ResponseListener
import com.galritix.fishing.util.net.SCHEMA
import com.galritix.fishing.util.net.SlimResponseListener
import com.yanzhenjie.nohttp.RequestMethod
import com.yanzhenjie.nohttp.rest.Response
import kotlinx.android.synthetic.main.fragment_fish_points.*
import java.io.Serializable

/**
 * The 行程 tab of MainActivity: the open trips, newest first; a trip opens TravelActivity.
 */
class TravelsFragment : BaseFragment(), Refreshable {
    /**
     * Backing list handed to TravelAdapter; it is cleared and refilled in place, never replaced,
     * so the adapter keeps seeing it.
     */
    private val mList = ArrayList<TravelsResp.Travel>()
    private var mAdapter: TravelAdapter? = null
    /**
     * 1-based number of the page last requested; for example, after a refresh and two load-mores
     * it is 3.
     */
    private var page = 1

    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater!!.inflate(R.layout.fragment_travels, container, false)
    }

    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        with(refresh) {
            setColorSchemeResources(R.color.colorPrimary, R.color.colorPrimaryLight)
            setOnRefreshListener { refresh() }
        }
        list_view.setHasFixedSize(true)
        list_view.layoutManager = LinearLayoutManager(mContext)
        list_view.itemAnimator = DefaultItemAnimator()
        val loadMoreView = LoadMoreView(mContext!!)
        loadMoreView.setEmptyHint("还没有行程哦")
        list_view.addFooterView(loadMoreView)
        list_view.setLoadMoreView(loadMoreView)
        list_view.setAutoLoadMore(true)
        // Because page is raised before the request, a failure must undo it, which onFailed does.
        list_view.setLoadMoreListener({
            page += 1
            requestTravels()
        })
        // The whole card and its join button share this listener; code 200 is what
        // onActivityResult checks before refreshing.
        val open = object : OnItemClickListener<TravelsResp.Travel> {
            override fun onClick(view: View, position: Int, item: TravelsResp.Travel) {
                startActivityForResult(Intent(mContext, TravelActivity::class.java).apply { putExtra("trip", item) }, 200)
            }
        }
        mAdapter = TravelAdapter(mContext!!, mList).apply {
            setOnItemClickListener(open)
            setOnItemJoinClickListener(open)
            setOnItemCoverClickListener(object : OnItemClickListener<TravelsResp.Travel> {
                override fun onClick(view: View, position: Int, item: TravelsResp.Travel) {
                    startActivity(Intent(mContext, UserHomeActivity::class.java).apply {
                        putExtra("userId", item.userid)
                    })
                }
            })
            setOnItemInfoClickListener(object : OnItemClickListener<TravelsResp.Travel> {
                override fun onClick(view: View, position: Int, item: TravelsResp.Travel) {
                    startActivity(Intent(mContext, PriceInfoActivity::class.java).apply {
                        putExtra("cost", CostCalcResp.Cost(item.totalpeice, item.qitprice,
                                item.chengkezhichufeiyong, item.chezhushouyifeiyong))
                        // The cast selects the Serializable overload of putExtra.
                        putExtra("count", item.renshu as Serializable?)
                    })
                }
            })
        }
        list_view.adapter = mAdapter
        refresh()
    }

    override fun refresh() {
        // requestTravels marks every call with this fragment as cancel sign, so an older page
        // still in flight is dropped before page goes back to 1 and cannot be appended to the
        // fresh list.
        CallServer.get().cancelBySign(this)
        page = 1
        requestTravels()
    }

    private fun requestTravels() {
        // Without a location fix yet, the list is still loaded around Location.DEFAULT_LOCATION.
        val location = MainActivity.latestLocation ?: Location.DEFAULT_LOCATION
        CallServer.get().request(
            0,
            BeanRequest<TravelsResp>(SCHEMA + "PbRoute/GetRouteList", RequestMethod.GET, TravelsResp::class.java).apply {
                setCancelSign(this@TravelsFragment)
                addHeader("Authorization", "Basic <placeholder-credentials>")
                add("userid", getId(mContext!!))
                add("jd", location.longitude)
                add("wd", location.latitude)
                add("page", page)
                add("limit", 10)
            },
            SlimResponseListener<TravelsResp>(mContext!!, object : ResponseListener<TravelsResp> {
                override fun onSucceed(what: Int, response: Response<TravelsResp>?) {
                    // list_view and refresh belong to the fragment's view, so nothing is touched
                    // once that view is destroyed.
                    if (view == null) return
                    response?.get()?.let {
                        if (!it.success) {
                            onFailed(what, response)
                            return
                        }
                        // Only the first page replaces the list; for example, page 2 with 10 trips
                        // leaves 20 rows.
                        if (page == 1)
                            mList.clear()
                        if (it.data?.isEmpty() == false) {
                            mList.addAll(it.data!!)
                        }
                        mAdapter?.notifyDataSetChanged()
                        // The first argument says the list is empty; the second is true only when
                        // this page brought at least one trip, so a null or empty page reports
                        // that nothing more follows.
                        list_view.loadMoreFinish(mList.isEmpty(), it.data?.isEmpty() == false)
                        refresh.isRefreshing = false
                    }
                }

                override fun onFailed(what: Int, response: Response<TravelsResp>?) {
                    // The page that failed is not counted as loaded.
                    if (page > 1) page--
                    if (view == null) return
                    // A single space is passed when the response carries no message.
                    list_view.loadMoreError(what, response?.get()?.msg ?: " ")
                    refresh.isRefreshing = false
                }
            })
        )
    }

    // a trip joined in TravelActivity leaves it with RESULT_OK: its seats and join state have changed
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 200 && resultCode == Activity.RESULT_OK) refresh()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Drops pending list requests so their callbacks do not run after the view is gone.
        CallServer.get().cancelBySign(this)
    }
}
