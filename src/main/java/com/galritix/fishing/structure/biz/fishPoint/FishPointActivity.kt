/*
 * Spot detail screen. It fills the header and image grid from the FishPoint passed in the intent.
 * It shows either a locked view (paid spot: area and price only) or an unlocked one (contact, full
 * address and a still map). It then asks the server for the detail, whose reply decides again
 * which view stays. Comments are paged ten at a time: refresh() restarts at page 1, append()
 * fetches the next page while hasMore is set and nothing is loading, and a failed later page steps
 * page back. Posting a comment disables the button until the reply and reloads the list on
 * success. Returning from the payment screen requests the detail again.
 */
package com.galritix.fishing.structure.biz.fishPoint

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.LinearLayoutManager
import android.text.TextUtils
import android.view.View
import com.baidu.location.BDLocation
import com.baidu.mapapi.map.BitmapDescriptorFactory
import com.baidu.mapapi.map.MapStatus
import com.baidu.mapapi.map.MapStatusUpdateFactory
import com.baidu.mapapi.map.MarkerOptions
import com.baidu.mapapi.model.LatLng
import com.bumptech.glide.Glide
import com.galritix.fishing.R
import com.galritix.fishing.base.BaseActivity
import com.galritix.fishing.base.ui.Appendable
import com.galritix.fishing.base.ui.OnItemClickListener
import com.galritix.fishing.structure.bean.resp.CommentsResp
import com.galritix.fishing.structure.bean.resp.FishPointsResp
import com.galritix.fishing.structure.bean.resp.Thin
import com.galritix.fishing.structure.biz.fishPoint.adapter.CommentAdapter
import com.galritix.fishing.structure.common.GalleryActivity
import com.galritix.fishing.structure.common.ItemImageAdapter
import com.galritix.fishing.structure.common.PayActivity
import com.galritix.fishing.structure.common.PointLocationActivity
import com.galritix.fishing.util.GLIDE_CONFIG_CIRCLE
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
import kotlinx.android.synthetic.main.activity_fish_point.*

/**
 * 钓点详情: 发布人、钓点信息、图片、位置，评论；有偿钓点购买后才显示详细地址和联系方式
 */
class FishPointActivity : BaseActivity(), Appendable {
    // Required: onCreate finishes the screen when the intent lacks it, so later code can assume it
    // is set.
    private lateinit var point: FishPointsResp.FishPoint
    // Passed to CommentAdapter; false when the extra is missing.
    private var isMine = false
    // Replaced only when a location extra is given; its longitude and latitude go into the detail
    // request as jd and wd.
    private var mLocation: BDLocation = Location.DEFAULT_LOCATION
    private val images = ArrayList<FishPointsResp.Image>()
    private val comments = ArrayList<CommentsResp.Comment>()
    private var mAdapter: CommentAdapter? = null
    // 1-based index of the comment page last requested.
    private var page = 1
    // 评论列表滑到底部时加载下一页，直到某页为空
    private var hasMore = true
    // True while a comment request is out, so append() cannot start a second one.
    private var loading = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_fish_point)
        // When no point was passed, the elvis return ends onCreate early and none of the views
        // below are set up.
        point = intent.getParcelableExtra("point") ?: return finish()
        isMine = intent.getBooleanExtra("isMine", false)
        intent.getParcelableExtra<BDLocation>("location")?.let { mLocation = it }

        Glide.with(this).load(point.uimage).apply(GLIDE_CONFIG_CIRCLE).into(cover)
        name.text = point.uname.checkString()
        date.text = point.createtime.checkString()
        icon_type.setImageResource(if (point.sfyc == 1) R.mipmap.ic_point_pay else R.mipmap.ic_point_free)
        type.text = point.sfycstr.checkString()
        point_name.text = point.ddname.checkString()
        property.text = String.format("%s  %s", point.cdxz.checkString(), point.syxzstr.checkString())
        description.text = point.reamk.checkString()
        // juli is shown as given with a km suffix; a missing value reads 0km.
        distance.text = String.format("%skm", point.juli ?: "0")

        point.imgs?.let { images.addAll(it) }
        images_view.layoutManager = GridLayoutManager(mContext, 3)
        images_view.isNestedScrollingEnabled = false
        // The gallery gets the whole image list and the tapped index, so it can open at that
        // image.
        images_view.adapter = ItemImageAdapter(mContext!!, images).apply {
            setOnItemClickListener(object : OnItemClickListener<ItemImageAdapter.Dummy> {
                override fun onClick(view: View, position: Int, item: ItemImageAdapter.Dummy) {
                    startActivity(Intent(mContext, GalleryActivity::class.java).apply {
                        putParcelableArrayListExtra("gallery", images)
                        putExtra("position", position)
                    })
                }
            })
        }

        // 有偿钓点购买前只显示所在地区和价格；详细地址、联系方式和地图上的位置以服务器的详情为准
        if (point.sfyc == 1) lock() else unlock(point)
        // Sent for free spots too; a reply without data locks even a free spot, and one with data
        // redraws the unlocked view from the server's copy.
        requestDetail()
        // Request code 300 ties the return from PayActivity to onActivityResult, which asks for
        // the detail again.
        button_buy.setOnClickListener {
            startActivityForResult(Intent(mContext, PayActivity::class.java).apply {
                putExtra("type", 1)
                putExtra("tripId", point.ids)
                putExtra("price", point.price)
                putExtra("amount", 1)
            }, 300)
        }

        comments_view.layoutManager = LinearLayoutManager(mContext)
        comments_view.isNestedScrollingEnabled = false
        mAdapter = CommentAdapter(mContext!!, comments, isMine)
        comments_view.adapter = mAdapter
        button_comment.setOnClickListener { requestAddComment() }
        // Loads page 1 of the comments.
        refresh()
    }

    // Shows contact and full address, and when wd and jd both parse as doubles, a map centred at
    // zoom 15 with one marker; the map is cleared first, so repeated calls leave a single marker.
    private fun unlock(detail: FishPointsResp.FishPoint) {
        pay_parent.visibility = View.GONE
        contact_parent.visibility = View.VISIBLE
        contact.text = if (TextUtils.isEmpty(detail.lxfs)) "未留联系方式" else detail.lxfs
        address.text = detail.addrssxxdz.checkString("不详")
        // wd is the latitude and jd the longitude; if either is missing or fails to parse (e.g.
        // "abc"), latLng is null and the map is hidden.
        val latLng = detail.wd?.toDoubleOrNull()?.let { wd -> detail.jd?.toDoubleOrNull()?.let { LatLng(wd, it) } }
        if (latLng != null) {
            map_parent.visibility = View.VISIBLE
            map.map.clear()
            map.map.setMapStatus(MapStatusUpdateFactory.newMapStatus(MapStatus.Builder().target(latLng).zoom(15f).build()))
            map.map.addOverlay(MarkerOptions().icon(BitmapDescriptorFactory.fromResource(R.mipmap.ic_marker)).position(latLng))
            // With gestures off the map is a still preview; taps go to map_dummy, which opens the
            // location screen with edit set to false.
            map.map.uiSettings.setAllGesturesEnabled(false)
            map_dummy.setOnClickListener {
                startActivity(Intent(mContext, PointLocationActivity::class.java).apply {
                    putExtra("point", latLng)
                    putExtra("edit", false)
                })
            }
        } else {
            map_parent.visibility = View.GONE
        }
    }

    // Hides contact and map and shows the price (0 when missing) together with the area address
    // addressszdz instead of the detailed one.
    private fun lock() {
        pay_parent.visibility = View.VISIBLE
        contact_parent.visibility = View.GONE
        map_parent.visibility = View.GONE
        price.text = String.format("¥%s", point.price.checkString("0"))
        address.text = point.addressszdz.checkString("不详")
    }

    /** 服务器只把已购买(或自己发布)的有偿钓点详情给出，否则回复失败 */
    private fun requestDetail() {
        // Sends user id, spot id and current jd/wd; the what code 2 keeps this reply apart from
        // comment pages (0) and comment posts (1).
        val request = BeanRequest(SCHEMA + "diaodian/GetDiaodianXq", RequestMethod.GET, FishPointsResp::class.java).apply {
            setCancelSign(mContext)
            addHeader("Authorization", "Basic AUTH_PLACEHOLDER")
            add("userid", getId(mContext!!))
            add("ddid", point.ids)
            add("jd", mLocation.longitude)
            add("wd", mLocation.latitude)
        }
        CallServer.get().request(2, request, SlimResponseListener(mContext!!, object : ResponseListener<FishPointsResp> {
            override fun onSucceed(what: Int, response: Response<FishPointsResp>?) {
                // Only the first entry of data is used; an empty or missing list locks the screen.
                val detail = response?.get()?.data?.firstOrNull()
                if (detail != null) unlock(detail) else lock()
            }

            // On failure the screen keeps whichever view it already shows.
            override fun onFailed(what: Int, response: Response<FishPointsResp>?) {
            }
        }))
    }

    // Restarts paging; the reply for page 1 replaces the list instead of appending to it.
    fun refresh() {
        page = 1
        hasMore = true
        requestComments()
    }

    // Does nothing while a request is out or after an empty page; otherwise it advances page
    // before requesting, e.g. 2 to 3.
    override fun append(uri: Uri?) {
        if (hasMore && !loading) {
            page += 1
            requestComments()
        }
    }

    private fun requestComments() {
        // Set before sending and cleared in both callbacks.
        loading = true
        val request = BeanRequest(SCHEMA + "diaodian/GetPinglun", RequestMethod.GET, CommentsResp::class.java).apply {
            setCancelSign(mContext)
            addHeader("Authorization", "Basic AUTH_PLACEHOLDER")
            add("ddid", point.ids)
            add("page", page)
            add("limit", 10)
        }
        CallServer.get().request(0, request, SlimResponseListener(mContext!!, object : ResponseListener<CommentsResp> {
            override fun onSucceed(what: Int, response: Response<CommentsResp>?) {
                loading = false
                // A reply without data returns here, leaving page, hasMore and the list unchanged.
                val data = response?.get()?.data ?: return
                if (page == 1) comments.clear()
                comments.addAll(data)
                // Only an empty page ends paging until the next refresh(); a short non-empty page
                // such as 4 items still allows one more request.
                hasMore = data.isNotEmpty()
                mAdapter?.notifyDataSetChanged()
                // The empty hint follows the whole list, not just this page.
                empty_comment.visibility = if (comments.isEmpty()) View.VISIBLE else View.GONE
            }

            override fun onFailed(what: Int, response: Response<CommentsResp>?) {
                // The page that failed is not counted as loaded.
                if (page > 1) page--
                loading = false
            }
        }))
    }

    // Rejects empty text, then posts user id, spot id and text with the button locked until the
    // reply; success clears the input and reloads comments from page 1.
    private fun requestAddComment() {
        val content = input_comment.text.toString()
        if (TextUtils.isEmpty(content)) {
            toast("请输入评论内容")
            return
        }
        button_comment.isClickable = false
        val request = BeanRequest(SCHEMA + "diaodian/AddPinglun", RequestMethod.POST, Thin::class.java).apply {
            setCancelSign(mContext)
            addHeader("Authorization", "Basic AUTH_PLACEHOLDER")
            add("userid", getId(mContext!!))
            add("ddid", point.ids)
            add("plconent", content)
        }
        CallServer.get().request(1, request, SlimResponseListener(mContext!!, object : ResponseListener<Thin> {
            override fun onSucceed(what: Int, response: Response<Thin>?) {
                val result = response?.get() ?: return
                // A reply with success false goes to onFailed, so the server's msg is shown and
                // the button is re-enabled.
                if (!result.success) return onFailed(what, response)
                button_comment.isClickable = true
                input_comment.setText("")
                toast("评论成功")
                refresh()
            }

            override fun onFailed(what: Int, response: Response<Thin>?) {
                response?.get()?.msg?.let { toast(it) }
                button_comment.isClickable = true
            }
        }))
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // 钓点支付完成时支付页只是关闭(不带结果)，所以回来后总要重新问一次
        if (requestCode == 300) requestDetail()
    }

    override fun onResume() {
        super.onResume()
        // The map view is told of resume, pause and destroy in step with the activity.
        map.onResume()
    }

    override fun onPause() {
        super.onPause()
        map.onPause()
    }

    override fun onDestroy() {
        super.onDestroy()
        map.onDestroy()
        // All three request kinds were tagged with mContext as cancel sign, so this cancels any
        // still pending before their callbacks touch views.
        mContext?.let { CallServer.get().cancelBySign(it) }
    }
}
