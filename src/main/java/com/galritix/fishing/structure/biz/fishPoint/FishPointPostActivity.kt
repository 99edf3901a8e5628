/*
 * Collects a new fishing-spot post from a form, a photo grid and a map preview, checks it, then
 * compresses the photos and sends everything as one JSON request. Photo paths enter mList through
 * the 201 result; checkLocation reads their EXIF GPS to decide whether a location can be picked,
 * and the 202 result sets point, draws it and reverse-geocodes it into city, locationDistrict and
 * locationDetail. attemptSubmit checks the form in a fixed order and copies the values into
 * fields, then requestUpload compresses and encodes the photos and passes them to requestSubmit,
 * which reads those fields. requestSubmit therefore depends on attemptSubmit having run first. The
 * option lists for the two pickers come from two requests started in onCreate.
 */
package com.galritix.fishing.structure.biz.fishPoint

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.media.ExifInterface
import android.os.Bundle
import android.os.Parcelable
import android.support.v7.widget.DefaultItemAnimator
import android.support.v7.widget.GridLayoutManager
import android.text.TextUtils
import android.util.Base64
import android.view.View
import android.view.View.GONE
import android.view.View.VISIBLE
import android.view.inputmethod.InputMethodManager

import com.baidu.mapapi.map.BaiduMap
import com.baidu.mapapi.map.BitmapDescriptorFactory
import com.baidu.mapapi.map.MapStatusUpdateFactory
import com.baidu.mapapi.map.MarkerOptions
import com.baidu.mapapi.model.LatLng
import com.baidu.mapapi.search.geocode.GeoCodeResult
import com.baidu.mapapi.search.geocode.GeoCoder
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult
import com.bigkoo.pickerview.OptionsPickerView
import com.hss01248.dialog.StyledDialog
import com.hss01248.dialog.interfaces.MyDialogListener
import com.galritix.fishing.R
import com.galritix.fishing.base.BaseActivity
import com.galritix.fishing.base.ui.OnItemClickListener
import com.galritix.fishing.structure.bean.ImagesRequest
import com.galritix.fishing.structure.bean.Link
import com.galritix.fishing.structure.bean.resp.PropertiesOrWatersResp
import com.galritix.fishing.structure.bean.resp.Thin
import com.galritix.fishing.structure.biz.fishPoint.adapter.UploadAdapter
import com.galritix.fishing.structure.common.LinkActivity
import com.galritix.fishing.structure.common.PointLocationActivity
import com.galritix.fishing.structure.common.Toolbar
import com.galritix.fishing.util.APP_TEMP
import com.galritix.fishing.util.H5Getter
import com.galritix.fishing.util.getH5
import com.galritix.fishing.util.getId
import com.galritix.fishing.util.net.BeanRequest
import com.galritix.fishing.util.net.CallServer
import com.galritix.fishing.util.net.SCHEMA
import com.galritix.fishing.util.net.ResponseListener
import com.galritix.fishing.util.net.SlimResponseListener
import com.yanzhenjie.album.Album
import com.yanzhenjie.nohttp.RequestMethod
import com.yanzhenjie.nohttp.rest.Response

import io.reactivex.functions.Consumer

import java.io.File

import kotlinx.android.synthetic.main.activity_fish_point_post.*

import me.shaohui.advancedluban.Luban

class FishPointPostActivity : BaseActivity() {
    internal val prices = arrayListOf("1", "2", "3")
    /**
     * nameStr, contactStr, price and description are written only by attemptSubmit and read by
     * requestSubmit; price keeps an older value when the box is unchecked, but it is sent only
     * while the box is checked.
     */
    private var nameStr: String? = null
    private var contactStr: String? = null
    private var price: String? = null
    private var description: String? = null
    /**
     * Null until a choice is made; attemptSubmit stops while either choice is null, which is what
     * lets requestSubmit use !! on both.
     */
    internal var chosenProperty: PropertiesOrWatersResp.Inner? = null
    internal var chosenWater: PropertiesOrWatersResp.Inner? = null
    internal val properties = ArrayList<PropertiesOrWatersResp.Inner>()
    internal val waters = ArrayList<PropertiesOrWatersResp.Inner>()

    internal var pricePicker: OptionsPickerView<String>? = null
    internal var propertyPicker: OptionsPickerView<PropertiesOrWatersResp.Inner>? = null
    internal var waterPicker: OptionsPickerView<PropertiesOrWatersResp.Inner>? = null

    /**
     * Absolute paths of the picked photos, in grid order. The adapter reads this same list, so
     * every change to it needs a matching notify call.
     */
    internal val mList = ArrayList<String>()
    private var mAdapter: UploadAdapter? = null
    /**
     * Null until a 202 result delivers a point; checkLocation sets it back to null when no photo
     * carries GPS data.
     */
    internal var point: LatLng? = null
    /**
     * Filled by the reverse-geocode callback in the 202 branch, so they can lag behind point.
     */
    internal var city: String? = null
    internal var locationDistrict: String? = null
    internal var locationDetail: String? = null
    /**
     * Stays null until the getH5 callback fires; until then the toolbar action does nothing.
     */
    private var h5: Link? = null


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_fish_point_post)

        // The map view's second child is hidden if it exists. The map starts blank and ignores
        // gestures, so it serves as a still preview until a point is set.
        map.getChildAt(1)?.visibility = GONE
        map.showScaleControl(false)
        map.showZoomControls(false)
        map.map.run {
            mapType = BaiduMap.MAP_TYPE_NONE
            uiSettings.setAllGesturesEnabled(false)
        }
        hint_parent.visibility = GONE
        map_parent.visibility = GONE

        // Three photos per row; nested scrolling is turned off so the grid scrolls with its
        // parent.
        val layoutManager = GridLayoutManager(mContext, 3)
        photos.setHasFixedSize(true)
        photos.layoutManager = layoutManager
        photos.itemAnimator = DefaultItemAnimator()
        photos.isNestedScrollingEnabled = false

        // The adapter shares mList with this activity, so the list must not be replaced with a new
        // instance.
        mAdapter = UploadAdapter(mContext!!, mList, 1)
        mAdapter?.setOnItemClickListener(FishPointPostActivityPhotoClickListener(this))
        mAdapter?.setOnItemRemoveClickListener(object : OnItemClickListener<String> {
            override fun onClick(view: View, position: Int, item: String) {
                // The position is looked up by path rather than taken from the click, so the first entry
                // with this path is removed. The adapter is notified before the entry leaves
                // mList.
                val itemPosition = mList.indexOf(item)
                mAdapter?.notifyItemRemoved(itemPosition)
                mList.removeAt(itemPosition)
                checkLocation()
            }
        })

        mAdapter?.setOnItemLocationClickListener(FishPointPostActivityPhotoLocationListener(this))
        photos.adapter = mAdapter
        photos.isFocusable = false
        photos.isFocusableInTouchMode = false
        photos.clearFocus()

        toolbar.setBackActionListener(FishPointPostActivityDiscardListener(this))
        toolbar.setActionListener(object : Toolbar.ActionListener {
            override fun onClick(v: View) {
                h5?.let {
                    val intent = Intent(mContext, LinkActivity::class.java)
                    intent.putExtra("link", it)
                    startActivity(intent)
                }
            }
        })
        // Opens HelpActivity with the current paid state under request code 200; that branch of
        // onActivityResult copies the returned state back onto the check box.
        hint_pay.setOnClickListener {
            startActivityForResult(Intent(mContext, HelpActivity::class.java).apply {
                putExtra("pay", check_box.isChecked)
            }, 200)
        }
        price_parent.visibility = GONE
        // Toggling the paid box shows or hides the price row and switches the contact hint between
        // two texts; attemptSubmit requires a price only while the box is checked.
        pay_parent.setOnClickListener {
            check_box.toggle()
            price_parent.visibility = if (check_box.isChecked) VISIBLE else GONE
            input_contact.hint = if (check_box.isChecked) "请输入联系方式" else "请输入联系方式(选填)"
        }
        // The soft keyboard is hidden first so it does not cover the picker.
        property_parent.setOnClickListener {
            (getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager).hideSoftInputFromWindow(it.windowToken, 0)
            propertyPicker?.show()
        }

        water_parent.setOnClickListener {
            (getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager).hideSoftInputFromWindow(it.windowToken, 0)
            waterPicker?.show()
        }

        // Does nothing until a point exists; otherwise it opens PointLocationActivity with the
        // point and edit set to false.
        map_dummy.setOnClickListener {
            val point = point ?: return@setOnClickListener
            val intent = Intent(mContext, PointLocationActivity::class.java)
            intent.apply {
                putExtra("point", point)
                putExtra("edit", false)
            }
            startActivity(intent)
        }

        input_price.setOnClickListener(FishPointPostActivityPriceClickListener(this))
        button_post.setOnClickListener { attemptSubmit() }

        // Type 0 and type 1 fill the two picker sources, and both requests run at the same time.
        requestPropertiesOrWaters(0)
        requestPropertiesOrWaters(1)
        getH5(31, mContext!!, 4, object : H5Getter {
            override fun get(link: Link?) {
                this@FishPointPostActivity.h5 = link
            }
        })

    }

    /**
     * A new intent with back set to true replaces this screen with FishPointsActivity, passing on
     * that intent's location extra. Any other new intent is ignored.
     */
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        if (intent != null) {
            val back = intent.getBooleanExtra("back", false)
            if (back) {
                startActivity(Intent(mContext, FishPointsActivity::class.java).apply {
                    putExtra("location", intent.getParcelableExtra<Parcelable>("location"))
                })
                finish()
            }
        }
    }

    /**
     * The map view is resumed and paused along with the activity.
     */
    override fun onResume() {
        super.onResume()
        map.onResume()
    }

    override fun onPause() {
        super.onPause()
        map.onPause()
    }

    /**
     * The checks run in a fixed order and the first failure shows a toast and returns. nameStr and
     * contactStr are stored before the later checks, so a failed attempt can leave them updated.
     */
    private fun attemptSubmit() {
        val name = input_name.text.toString()
        if (TextUtils.isEmpty(name)) {
            toast("请输入钓点名称")
            input_name.requestFocus()
            return
        }
        nameStr = name
        contactStr = input_contact.text.toString()
        if (check_box.isChecked) {
            val inputPrice = input_price.text.toString()
            if (TextUtils.isEmpty(inputPrice)) {
                toast("请输入价格")
                input_price.requestFocus()
                return
            }
            // The price must be positive: "0" or "-2" is rejected, "0.5" passes.
            if (inputPrice.toDouble() <= 0) {
                toast("价格不合法")
                input_price.requestFocus()
                return
            }
            price = inputPrice
        }
        if (chosenProperty == null) {
            toast("请选择垂钓性质")
            return
        }

        if (chosenWater == null) {
            toast("请选择水域选项")
            return
        }

        // At least three photos: with two in mList the attempt stops here.
        if (mList.size < 3) {
            toast("请至少上传3张钓点照片")
            return
        }
        // Both point and city must be set; because city comes from an asynchronous geocode, a
        // point picked moments ago may still block this check.
        if (point == null || TextUtils.isEmpty(city)) {
            toast("请选取钓点定位照片(点击照片左上角定位图标)")
            return
        }
        val descr = input_description.text.toString()
        if (TextUtils.isEmpty(descr)) {
            toast("请输入描述")
            return
        }
        description = descr

        requestUpload()
    }

    /**
     * The loading dialog cannot be dismissed by the user, and the button is disabled, so a second
     * submit cannot start while one is running. Both are restored only on a compression error or
     * in onFailed.
     */
    private fun requestUpload() {
        StyledDialog.buildLoading("请求中...").setCancelable(false, false).show()
        button_post.isClickable = false
        button_post.text = "发布中..."
        val imageFiles = ArrayList<File>()
        mList.forEach {
            imageFiles.add(File(it))
        }
        // Luban compresses the photos in mList order into APP_TEMP with gear 1, and the resulting
        // list is handled in a single callback.
        Luban.compress(imageFiles, File(APP_TEMP)).putGear(1).asListObservable().subscribe(object : Consumer<List<File>> {
            override fun accept(files: List<File>?) {
                if (files != null) {
                    val list = ArrayList<ImagesRequest>()
                    files.forEachIndexed { i, file ->
                        val base64 = Base64.encodeToString(file.readBytes(), Base64.NO_WRAP)
                        // The name sits between the last "/" and the last ".": for "/tmp/abc.jpg"
                        // it is "abc".
                        val fileName = file.absolutePath.substring(file.absolutePath.lastIndexOf("/") + 1, file.absolutePath.lastIndexOf("."))
                        // The same data URI fills both of the first two arguments, and the list
                        // index i fills the third.
                        list.add(ImagesRequest("data:image/jpg;base64,$base64", "data:image/jpg;base64,$base64", i, fileName))
                    }
                    requestSubmit(list)
                }
            }

        }, Consumer<Throwable> {
            // a photo that can't be read or compressed: the post can be tried again
            button_post.isClickable = true
            button_post.text = "确认发布"
            StyledDialog.dismissLoading()
        })

    }


    /**
     * Builds the body as a map serialized by CallServer.gson; a key whose value is null is handled
     * by that Gson configuration. The request is tagged with mContext so onDestroy can cancel it.
     */
    internal fun requestSubmit(list: List<ImagesRequest>) {
        val request = BeanRequest(SCHEMA + "diaodian/Adddiaodian", Thin::class.java)
        request.setCancelSign(mContext)
        request.addHeader("Authorization", "Basic AUTH_PLACEHOLDER")
        val gson = CallServer.gson
        val params = HashMap<String, Any?>()
        params["ddname"] = nameStr
        params["lxfs"] = contactStr
        // sfyc is 1 when the paid box is checked and 0 otherwise; price is added only in the paid
        // case.
        params["sfyc"] = if (check_box.isChecked) 1 else 0
        if (check_box.isChecked) {
            params["price"] = price
        }
        params["cdxzid"] = chosenProperty!!.ids
        params["syxz"] = chosenWater!!.ids
        params["userid"] = getId(mContext!!)
        params["reamk"] = description
        params["cityname"] = city
        // wd holds the latitude and jd the longitude.
        point?.let {
            params["wd"] = it.latitude
            params["jd"] = it.longitude
        }
        // ddimgs is left out when the list is empty.
        if (list.isNotEmpty()) {
            params["ddimgs"] = list
        }
        params["addressszdz"] = locationDistrict
        params["addrssxxdz"] = locationDetail

        val json = gson.toJson(params)
        println(json)
        request.setDefineRequestBodyForJson(json)
        // The request uses what value 3, which is separate from the 0 and 1 used by the option
        // requests.
        CallServer.get().request(3, request, SlimResponseListener(mContext!!, object : ResponseListener<Thin> {
            override fun onSucceed(what: Int, response: Response<Thin>?) {
                val result = response?.get()
                if (result != null) {
                    // A reply that arrives but reports no success goes through onFailed, so the
                    // button and dialog are restored there in both failure cases.
                    if (result.success) {
                        StyledDialog.dismissLoading()
                        startActivity(Intent(mContext, FishPointsActivity::class.java).apply {
                            // intent here is the activity's launch intent; onNewIntent does not
                            // call setIntent, so a later intent does not change it.
                            putExtra("location", intent.getParcelableExtra<Parcelable>("location"))
                        })
                        finish()
                    } else {
                        onFailed(what, response)
                    }
                }
            }

            override fun onFailed(what: Int, response: Response<Thin>?) {
                // The server message is shown only if one is present; the button and dialog are
                // restored either way.
                response?.get()?.msg?.let {
                    toast(it)
                }
                button_post.isClickable = true
                button_post.text = "确认发布"
                StyledDialog.dismissLoading()
            }
        }))
    }

    /**
     * Requests one option list; called once with 0 and once with 1 from onCreate.
     */
    private fun requestPropertiesOrWaters(type: Int) {
        val request = BeanRequest(SCHEMA + "diaodian/GetCDXZORSYXZ", RequestMethod.GET, PropertiesOrWatersResp::class.java)
        request.setCancelSign(mContext)
        request.addHeader("Authorization", "Basic AUTH_PLACEHOLDER")
        request.add("type", type)
        // The type (0 or 1) doubles as the request's what value.
        // Pickers stay null until their response arrives, so tapping property_parent or
        // water_parent before then does nothing.
        CallServer.get().request(type, request, SlimResponseListener(mContext!!, FishPointPostActivityOptionsListener(this, type)))

    }

    /**
     * Runs after each change to mList. The hint row is visible only while there are photos, and
     * the scan stops at the first photo with GPS data.
     */
    private fun checkLocation() {
        hint_parent.visibility = if (mList.isEmpty()) GONE else VISIBLE
        var hasLocation = false
        for (item in mList) {
            val exifInterface = ExifInterface(item)
            // getLatLong leaves the array as it is when a photo has no GPS tags, so the -1 values
            // mark that case.
            val latLong = floatArrayOf(-1f, -1f)
            exifInterface.getLatLong(latLong)
            if (latLong[0] != -1f && latLong[1] != -1f) {
                hasLocation = true
                break
            }
        }
        show_hint.text = if (hasLocation) "请选取钓点定位照片(点击照片左上角定位图标)" else "图片均不含有定位，下次记得开启相机定位"
        // With no photos or no GPS data, the map is hidden and the chosen location is cleared, so
        // attemptSubmit will refuse until a new point is set.
        if (mList.isEmpty() || !hasLocation) {
            map_parent.visibility = GONE
            point = null
            locationDetail = null
            locationDistrict = null
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only RESULT_OK results are handled; a cancelled picker changes nothing.
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                // An empty album result keeps the old photos, but checkLocation still runs.
                201 -> {
                    val result = Album.parseResult(data)
                    if (!result.isEmpty()) {
                        mList.clear()
                        mList.addAll(result)
                        mAdapter?.notifyDataSetChanged()
                    }
                    checkLocation()
                }
                200 -> {
                    if (data != null) {
                        check_box.isChecked = data.getBooleanExtra("pay", false)
                        price_parent.visibility = if (check_box.isChecked) VISIBLE else GONE
                    }
                }
                202 -> {
                    if (data != null) {
                        // The point replaces any earlier one. The map switches to the normal type,
                        // centres on it, and clears the old marker before adding the new one, so
                        // at most one marker shows.
                        val extra = data.getParcelableExtra<LatLng>("point")
                        if (extra != null) {
                            this.point = extra
                            this.map_parent.visibility = VISIBLE
                            map.map.run {
                                mapType = BaiduMap.MAP_TYPE_NORMAL
                                setMapStatus(MapStatusUpdateFactory.newLatLng(extra))
                                val option = MarkerOptions().icon(BitmapDescriptorFactory.fromResource(R.mipmap.ic_marker)).position(extra)
                                clear()
                                addOverlay(option)
                                // The reverse geocode is asynchronous. city, locationDistrict and
                                // locationDetail keep their previous values, possibly null, until
                                // the callback fires.
                                val coder = GeoCoder.newInstance()
                                coder.setOnGetGeoCodeResultListener(object : OnGetGeoCoderResultListener {
                                    override fun onGetReverseGeoCodeResult(result: ReverseGeoCodeResult?) {
                                        if (result != null) {
                                            // city joins province and city, and locationDistrict
                                            // adds the district. For example "A" + "B" + "C" gives
                                            // "AB" and "ABC".
                                            city = result.addressDetail.province + result.addressDetail.city
                                            locationDistrict = result.addressDetail.province + result.addressDetail.city + result.addressDetail.district
                                            locationDetail = result.addressDetail.street + result.sematicDescription
                                        }
                                        // The coder is destroyed after its one reply, whether or
                                        // not a result arrived.
                                        coder.destroy()
                                    }

                                    override fun onGetGeoCodeResult(result: GeoCodeResult?) {

                                    }

                                })
                                coder.reverseGeoCode(ReverseGeoCodeOption().location(extra))
                            }

                        }


                    }
                }
            }

        }
    }

    /**
     * Back asks for confirmation: the first button finishes without saving, the second keeps
     * editing, and tapping outside closes the dialog.
     */
    override fun onBackPressed() {
        StyledDialog.buildIosAlert("温馨提示", "是否确定放弃编辑？", object : MyDialogListener() {
            override fun onFirst() {
                finish()
            }

            override fun onSecond() {

            }
        }).setBtnText("确定", "取消").setCancelable(true, true).show()
    }

    /**
     * Pending requests tagged with mContext through setCancelSign are cancelled here, together
     * with the map view.
     */
    override fun onDestroy() {
        super.onDestroy()
        map.onDestroy()
        mContext?.let {
            CallServer.get().cancelBySign(it)
        }
    }

}
