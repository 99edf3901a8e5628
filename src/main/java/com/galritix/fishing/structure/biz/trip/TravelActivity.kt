/*
 * Shows one trip that arrives in the "trip" extra: it fills text views, an image grid and a map
 * marker, and links out to the publisher's home, price details, the gallery, navigation and the
 * join flow. onCreate reads the trip and finishes if it is missing, then hides the join controls
 * and wires the listeners. It then calls injectData, which fills the content and decides whether
 * those controls show. getH5 later supplies the link behind the hint. The join and link screens
 * both use request code 200, and a RESULT_OK reply with data closes this screen and hands the
 * returned "trip" to the caller.
 */
package com.galritix.fishing.structure.biz.trip

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Parcelable
import android.support.constraint.ConstraintLayout
import android.support.v7.widget.DefaultItemAnimator
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.Html
import android.text.TextUtils
import android.view.View
import android.widget.CheckedTextView
import android.widget.ImageView
import android.widget.TextView
import com.baidu.mapapi.map.BaiduMap
import com.baidu.mapapi.map.BitmapDescriptorFactory
import com.baidu.mapapi.map.MapStatus
import com.baidu.mapapi.map.MapStatusUpdateFactory
import com.baidu.mapapi.map.MarkerOptions
import com.baidu.mapapi.map.TextureMapView
import com.baidu.mapapi.model.LatLng
import com.bumptech.glide.Glide
import com.hss01248.dialog.StyledDialog
import com.hss01248.dialog.interfaces.MyDialogListener
import com.galritix.fishing.R
import com.galritix.fishing.base.BaseActivity
import com.galritix.fishing.base.ui.OnItemClickListener
import com.galritix.fishing.structure.bean.Link
import com.galritix.fishing.structure.bean.resp.CostCalcResp
import com.galritix.fishing.structure.bean.resp.TravelsResp
import com.galritix.fishing.structure.biz.mine.follow.UserHomeActivity
import com.galritix.fishing.structure.common.GalleryActivity
import com.galritix.fishing.structure.common.ItemImageAdapter
import com.galritix.fishing.structure.common.LinkActivity
import com.galritix.fishing.util.GLIDE_CONFIG_CIRCLE
import com.galritix.fishing.util.H5Getter
import com.galritix.fishing.util.checkString
import com.galritix.fishing.util.error
import com.galritix.fishing.util.getH5
import com.galritix.fishing.util.isAvailable
import java.io.Serializable

class TravelActivity : BaseActivity() {

    /**
     * This list backs the adapter, and the same instance is put into the gallery intent, so it
     * must hold the current images when a cell is tapped.
     */
    private val mList = mutableListOf<ItemImageAdapter.Dummy>()
    private var mAdapter: ItemImageAdapter? = null

    /**
     * Set once from the intent in onCreate; the listeners and injectData read it after the null
     * check, so trip!! in the cover listener relies on that early finish.
     */
    private var trip: TravelsResp.Travel? = null

    /**
     * Stays null until the getH5 callback fires, and a later call overwrites it; until then a tap
     * on the hint does nothing.
     */
    private var h5Cancel: Link? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_travel)

        trip = intent.getParcelableExtra("trip")
        if (trip == null) {
            finish()
            return
        }

        val join = findViewById<TextView>(R.id.button_join)
        // The join controls start hidden, and injectData shows them again only when the trip is
        // neither the user's own nor already joined.
        join.visibility = View.GONE
        val checkbox = findViewById<CheckedTextView>(R.id.checkbox)
        checkbox.visibility = View.GONE
        val hint = findViewById<TextView>(R.id.hint)
        hint.visibility = View.GONE

        val map = findViewById<TextureMapView>(R.id.map)
        // Hides the map view's child at index 1 when it exists; on a view with one child
        // getChildAt returns null and the step is skipped.
        val logo = map.getChildAt(1)
        if (logo != null) {
            logo.visibility = View.GONE
        }
        val baiduMap = map.map
        // The map stays blank and ignores gestures until injectData switches it to the normal type
        // and centres it on the meeting point, so a tap falls through to the parent's click
        // listener.
        baiduMap.mapType = BaiduMap.MAP_TYPE_NONE
        baiduMap.uiSettings.setAllGesturesEnabled(false)
        val parent = findViewById<ConstraintLayout>(R.id.map_parent)
        parent.setOnClickListener {
            // A confirmation dialog; only the first button ("确定") starts navigation, and the
            // second does nothing.
            StyledDialog.buildIosAlert("温馨提示", "是否开始导航？", object : MyDialogListener() {
                override fun onFirst() {
                    startNavigation()
                }

                override fun onSecond() {}
            }).setBtnText("确定", "取消").setCancelable(true, true).show()
        }

        val list = findViewById<RecyclerView>(R.id.images)
        list.setHasFixedSize(true)
        list.isNestedScrollingEnabled = false
        list.layoutManager = GridLayoutManager(mContext, 3)
        list.itemAnimator = DefaultItemAnimator()
        // mContext!! assumes BaseActivity has set the context by the time super.onCreate returns.
        mAdapter = ItemImageAdapter(mContext!!, mList)
        mAdapter!!.setOnItemClickListener(object : OnItemClickListener<ItemImageAdapter.Dummy> {
            override fun onClick(view: View, position: Int, item: ItemImageAdapter.Dummy) {
                startActivity(Intent(mContext, GalleryActivity::class.java).apply {
                    putExtra("gallery", mList as Serializable)
                    putExtra("position", position)
                })
            }

        })
        list.adapter = mAdapter
        list.isFocusable = false
        list.isFocusableInTouchMode = false
        list.clearFocus()

        val cover = findViewById<ImageView>(R.id.cover)
        cover.setOnClickListener {
            startActivity(Intent(mContext, UserHomeActivity::class.java).apply {
                putExtra("userId", trip!!.userid)
            })
        }

        val price = findViewById<TextView>(R.id.price)
        // The price text and the info icon open the same PriceInfoActivity with identical extras:
        // a Cost built from four trip fee fields, plus the head count.
        price.setOnClickListener {
            startActivity(Intent(mContext, PriceInfoActivity::class.java).apply {
                putExtra("cost", CostCalcResp.Cost(trip?.totalpeice, trip?.qitprice,
                        trip?.chengkezhichufeiyong, trip?.chezhushouyifeiyong))
                putExtra("count", trip?.renshu as Serializable?)
            })
        }

        val info = findViewById<ImageView>(R.id.info)
        info.setOnClickListener {
            startActivity(Intent(mContext, PriceInfoActivity::class.java).apply {
                putExtra("cost", CostCalcResp.Cost(trip?.totalpeice, trip?.qitprice,
                        trip?.chengkezhichufeiyong, trip?.chezhushouyifeiyong))
                putExtra("count", trip?.renshu as Serializable?)
            })
        }

        join.setOnClickListener {
            attemptJoin()
        }

        checkbox.setOnClickListener {
            // Toggling the checkbox is the only way to meet the precondition that attemptJoin
            // checks.
            findViewById<CheckedTextView>(R.id.checkbox).toggle()
        }

        hint.setOnClickListener {
            h5Cancel?.let { link ->
                startActivityForResult(Intent(mContext, LinkActivity::class.java).apply { putExtra("link", link) }, 200)
            }
        }

        injectData()

        // The callback only stores the returned link; the hint listener reads it later.
        getH5(33, mContext!!, 4, object : H5Getter {
            override fun get(h5: Link?) {
                h5Cancel = h5
            }

        })
    }

    //点击导航跳转到百度地图或者其他地图
    fun startNavigation() {
        // Any exception from parsing the coordinates or launching an app ends up in the catch, so
        // a blank or non-numeric coordinate gives a toast instead of a crash.
        trip?.let {
            try {
                navigate(it.jihedian, it.jihedianjd.checkString().toDouble(), it.jihedianwd.checkString().toDouble())
            } catch (e: Exception) {
                error("navigation", e.toString())
                toast("获取目的地位置失败")
            }
        }

    }

    /**
     * Tries the installed apps in a fixed order (Baidu first, then two other packages) and returns
     * after the first launch; with none installed, it shows a toast and opens a store listing.
     */
    private fun navigate(address: String?, longitude: Double, latitude: Double) {
        if (TextUtils.isEmpty(address)) {
            toast("地址不合法")
            return
        }

        if (isAvailable(mContext!!, "com.baidu.BaiduMap") != null) {//传入指定应用包名
            val intent = Intent()
            // This branch uses the raw coordinates, while the later branches use the translated
            // pair.
            intent.data = Uri.parse("baidumap://map/direction?" + "destination=latlng:" + longitude + "," + latitude + "|name:" + address + "&mode=driving")
            startActivity(intent) //启动调用
            return
        }

        // The translation runs only after the Baidu check fails, and its result feeds both of the
        // remaining URI schemes.
        val gcj02 = TripActivity.translate(longitude, latitude)

        if (isAvailable(mContext!!, "com.autonavi.minimap") != null) {//传入指定应用包名
            val intent = Intent()
            intent.setPackage("com.autonavi.minimap")
            intent.action = Intent.ACTION_VIEW
            intent.addCategory(Intent.CATEGORY_DEFAULT)
            // The address is joined into the query without encoding, so characters such as '&' in
            // it become part of the URI.
            val uri = Uri.parse("androidamap://route?" + "sourceApplication=拼车钓鱼&" + "dlat=" + gcj02.latitude + "&dlon=" + gcj02.longitude + "&dname=" + address + "&dev=0" + "&t=0")
            intent.data = uri
            startActivity(intent) //启动调用
            return
        }

        if (isAvailable(mContext!!, "com.tencent.map") != null) {//传入指定应用包名
            //腾讯地图
            val intent = Intent()
            intent.data = Uri.parse("qqmap://map/routeplan?" + "type=drive" + "&to=" + address + "&tocoord=" + gcj02.latitude + "," + gcj02.longitude + "&policy=1&referer=拼车钓鱼")
            startActivity(intent) //启动调用
            return
        }

        toast("您未安装支持的导航应用")
        startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.google.android.apps.maps")))
    }

    private fun injectData() {
        trip?.let {
            Glide.with(mContext).load(it.uimage).apply(GLIDE_CONFIG_CIRCLE).into(findViewById<ImageView>(R.id.cover))

            val property = findViewById<TextView>(R.id.property)
            property.text = it.cdxx.checkString()

            val water = findViewById<TextView>(R.id.water)
            water.text = it.shuiyu.checkString()

            val rest = findViewById<TextView>(R.id.rest)
            // Html.fromHtml colours only the number; for example, syrs = 2 gives "余2座" with the 2
            // in orange.
            rest.text = Html.fromHtml(String.format("余<font color='#ff9500'>%d</font>座", it.syrs))

            val highWay = findViewById<TextView>(R.id.high_way)
            highWay.text = String.format("是否高速: %s", if (it.sfzgs == 1) "是" else "否")

            val price = findViewById<TextView>(R.id.price)
            price.text = Html.fromHtml(String.format("费用: <font color='#ff9500'>%s</font>起", it.chengkezhichufeiyong.checkString()))

            val begin = findViewById<TextView>(R.id.begin)
            begin.text = String.format("出发时间:%s", it.starttime.checkString())

            val end = findViewById<TextView>(R.id.end)
            end.text = String.format("返程时间:%s", it.endtime.checkString())

            val content = findViewById<TextView>(R.id.content)
            content.text = it.reamk.checkString()

            val gather = findViewById<TextView>(R.id.gather)
            // Names of 15 or more characters put the distance on a second line; a 14-character
            // name keeps the name and distance on one line, separated by a space.
            val format = if (it.jihedian.checkString().length >= 15) "%s\n%s" else "%s %s"
            gather.text = String.format(format, it.jihedian.checkString(), it.juli.checkString())

            // The join button, the checkbox and the hint share this one condition, so they always
            // show or hide together.
            val isMineOrJoined = it.ismypub == 1 || it.sfjrg == 1
            val join = findViewById<TextView>(R.id.button_join)
            join.visibility = if (isMineOrJoined) View.GONE else View.VISIBLE
            val checkbox = findViewById<CheckedTextView>(R.id.checkbox)
            checkbox.visibility = if (isMineOrJoined) View.GONE else View.VISIBLE
            val hint = findViewById<TextView>(R.id.hint)
            hint.visibility = if (isMineOrJoined) View.GONE else View.VISIBLE

            // The list is cleared even when ddimgs is null, but the adapter is notified only
            // inside the let, that is, when ddimgs is non-null.
            mList.clear()
            it.ddimgs?.let { list ->
                if (!list.isEmpty()) {
                    mList.addAll(list)
                }
                mAdapter?.notifyDataSetChanged()
            }

            //集合地经纬度
            val latitude = if (it.jihedianwd.isNullOrEmpty()) 0.0 else it.jihedianwd!!.toDouble()
            val longitude = if (it.jihedianjd.isNullOrEmpty()) 0.0 else it.jihedianjd!!.toDouble()
            val location = LatLng(latitude, longitude)
            val map = findViewById<TextureMapView>(R.id.map)
            val baiduMap = map.map
            baiduMap.mapType = BaiduMap.MAP_TYPE_NORMAL
            // Zoom 18 is a street-level view of the meeting point, and the marker is added at the
            // same LatLng.
            baiduMap.setMapStatus(MapStatusUpdateFactory.newMapStatus(MapStatus.Builder().target(location).zoom(18f).build()))
            baiduMap.addOverlay(MarkerOptions().icon(BitmapDescriptorFactory.fromResource(R.mipmap.ic_marker)).position(location))

        }
    }

    private fun attemptJoin() {
        // Joining requires the user to have ticked the cancellation-rules checkbox; otherwise a
        // toast explains why nothing opens.
        if (!findViewById<CheckedTextView>(R.id.checkbox).isChecked) {
            toast("请阅读并同意取消规则说明")
            return
        }
        startActivityForResult(Intent(mContext, ApplyJoinActivity::class.java).apply {
            putExtra("trip", trip)
        }, 200)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled or failed child screen leaves this screen open.
        if (resultCode != Activity.RESULT_OK) {
            return
        } else {
            // Code 200 covers both ApplyJoinActivity and the LinkActivity opened from the hint, so
            // an OK reply from either one, with data, ends this screen.
            if (requestCode == 200) {
                if (data == null) return
                val intent = Intent()
                // Only the "trip" extra is passed on; if the child did not set it, the extra is
                // null but RESULT_OK is still returned.
                intent.putExtra("trip", data.getParcelableExtra<Parcelable>("trip"))
                setResult(Activity.RESULT_OK, intent)
                finish()
            }
        }
    }
}
