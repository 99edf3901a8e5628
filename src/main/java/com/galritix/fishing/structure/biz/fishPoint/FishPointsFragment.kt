/*
 * List page of fishing spots for one city and one type. The type comes from the arguments and is
 * sent both as the request's type and as its what code. City and location come from injectCity,
 * consume or MainActivity.latestLocation, and no request is made without a city. refresh() cancels
 * this fragment's requests and reloads page 1, and the load-more footer advances page. Each reply
 * fills mList, where page 1 replaces it, and tells the footer whether this page brought items.
 * Tapping an item's cover opens its user's page, and tapping the item opens FishPointActivity with
 * the spot and the location.
 */
package com.galritix.fishing.structure.biz.fishPoint

import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.DefaultItemAnimator
import android.support.v7.widget.LinearLayoutManager
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.baidu.location.BDLocation
import com.galritix.fishing.R
import com.galritix.fishing.base.BaseFragment
import com.galritix.fishing.base.ui.LocationConsumer
import com.galritix.fishing.base.ui.OnItemClickListener
import com.galritix.fishing.base.ui.Refreshable
import com.galritix.fishing.structure.bean.resp.FishPointsResp
import com.galritix.fishing.structure.biz.MainActivity
import com.galritix.fishing.structure.biz.fishPoint.adapter.FishPointAdapter
import com.galritix.fishing.structure.biz.mine.follow.UserHomeActivity
import com.galritix.fishing.structure.common.LoadMoreView
import com.galritix.fishing.util.Location
import com.galritix.fishing.util.checkString
import com.galritix.fishing.util.getId
import com.galritix.fishing.util.net.BeanRequest
import com.galritix.fishing.util.net.CallServer
import com.galritix.fishing.util.net.ResponseListener
import com.galritix.fishing.util.net.SCHEMA
import com.galritix.fishing.util.net.SlimResponseListener
import com.yanzhenjie.nohttp.RequestMethod
import com.yanzhenjie.nohttp.rest.Response
import kotlinx.android.synthetic.main.fragment_fish_points.*

/**
 * One tab of FishPointFragment: the chosen city's spots of one kind (0 free, 1 paid, 2 nearest first).
 */
class FishPointsFragment : BaseFragment(), LocationConsumer, Refreshable {
    private val mList = ArrayList<FishPointsResp.FishPoint>()
    private var mAdapter: FishPointAdapter? = null
    // 1-based; advanced by load-more, reset by refresh() and stepped back when a later page fails.
    private var page = 1
    // Also used as the what code of every list request.
    private var type = 0
    // Null or empty makes refresh() return without a request.
    private var city: String? = null
    // Sent as jd/wd with each list request and passed on to FishPointActivity.
    private var mLocation: BDLocation = Location.DEFAULT_LOCATION

    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Falls back to 0 when no arguments are set; newInstance always sets them.
        type = arguments?.getInt("type") ?: 0
        return inflater!!.inflate(R.layout.fragment_fish_points, container, false)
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
        loadMoreView.setEmptyHint("还没有相关钓点信息哦")
        list_view.addFooterView(loadMoreView)
        list_view.setLoadMoreView(loadMoreView)
        list_view.setAutoLoadMore(true)
        // Each load-more raises page before requesting; onFailed undoes the raise.
        list_view.setLoadMoreListener({
            page += 1
            requestFishPoints()
        })
        mAdapter = FishPointAdapter(mContext!!, mList).apply {
            setOnItemCoverClickListener(object : OnItemClickListener<FishPointsResp.FishPoint> {
                override fun onClick(view: View, position: Int, item: FishPointsResp.FishPoint) {
                    startActivity(Intent(mContext, UserHomeActivity::class.java).apply {
                        putExtra("userId", item.userid)
                    })
                }
            })
            setOnItemClickListener(object : OnItemClickListener<FishPointsResp.FishPoint> {
                override fun onClick(view: View, position: Int, item: FishPointsResp.FishPoint) {
                    startActivity(Intent(mContext, FishPointActivity::class.java).apply {
                        putExtra("point", item)
                        putExtra("isMine", false)
                        putExtra("location", mLocation)
                    })
                }
            })
        }
        list_view.adapter = mAdapter

        // The location may have come before this page was added: take it from the launcher.
        if (TextUtils.isEmpty(city)) {
            // city is taken from the fix too; a fix without a city leaves it empty, and refresh()
            // below then does nothing.
            MainActivity.latestLocation?.let {
                city = it.city
                mLocation = it
            }
        }
        refresh()
    }

    // Only stores the city; the list changes on the next refresh().
    fun injectCity(city: String) {
        this.city = city
    }

    // A null fix keeps the old location but still refreshes. Before the view exists it only stores
    // the location, which onViewCreated then uses. It never sets city.
    override fun consume(location: BDLocation?) {
        location?.let { mLocation = it }
        if (view != null) refresh()
    }

    override fun refresh() {
        // No city yet: nothing to ask for until the location or a chosen city comes.
        if (TextUtils.isEmpty(city)) {
            // Stops a pull-to-refresh spinner that no reply would otherwise stop.
            refresh.isRefreshing = false
            return
        }
        // only the reply to the latest page 1 may fill the list
        CallServer.get().cancelBySign(this)
        page = 1
        requestFishPoints()
    }

    private fun requestFishPoints() {
        CallServer.get().request(
            type,
            BeanRequest<FishPointsResp>(
                SCHEMA + "diaodian/GetDiaodianList",
                RequestMethod.GET,
                FishPointsResp::class.java
            ).apply {
                // The fragment itself is the cancel sign, so refresh() and onDestroyView cancel
                // only this page's requests.
                setCancelSign(this@FishPointsFragment)
                addHeader("Authorization", "Basic <placeholder-credentials>")
                add("userid", getId(mContext!!))
                add("city", checkString(city))
                add("type", type)
                add("jd", mLocation.longitude)
                add("wd", mLocation.latitude)
                add("page", page)
                add("limit", 10)
            },
            SlimResponseListener<FishPointsResp>(mContext!!, object : ResponseListener<FishPointsResp> {
                override fun onSucceed(what: Int, response: Response<FishPointsResp>?) {
                    // A reply that arrives after onDestroyView is dropped, since the views are
                    // gone.
                    if (view == null) return
                    response?.get()?.let {
                        if (!it.success) {
                            onFailed(what, response)
                            return
                        }
                        // Page 1 replaces the list; later pages append to it.
                        if (page == 1)
                            mList.clear()
                        if (it.data?.isEmpty() == false) {
                            mList.addAll(it.data!!)
                        }
                        mAdapter?.notifyDataSetChanged()
                        // Passes whether the whole list is empty and whether this page had items,
                        // e.g. an empty page 3 after 20 items gives (false, false).
                        list_view.loadMoreFinish(mList.isEmpty(), it.data?.isEmpty() == false)
                        refresh.isRefreshing = false
                    }
                }

                override fun onFailed(what: Int, response: Response<FishPointsResp>?) {
                    // The page that failed is not counted as loaded.
                    if (page > 1) page--
                    if (view == null) return
                    // A single space is passed when the reply carries no message.
                    list_view.loadMoreError(what, response?.get()?.msg ?: " ")
                    refresh.isRefreshing = false
                }
            })
        )
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Cancels pending requests so their callbacks do not run against the destroyed views.
        CallServer.get().cancelBySign(this)
    }

    companion object {
        /**
         * type is kept in the arguments, so it survives the system recreating the fragment.
         */
        fun newInstance(type: Int): FishPointsFragment {
            return FishPointsFragment().apply {
                arguments = Bundle().apply { putInt("type", type) }
            }
        }
    }
}
