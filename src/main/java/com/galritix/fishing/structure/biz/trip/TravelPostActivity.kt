/*
 * Collects a car-pool fishing trip in a form, then runs a chain of server calls before the trip
 * can be posted. attemptNext validates the form and calls requestDistance. DistanceRequestCallback
 * loads the reply URL in a web view; once that page finishes, DistancePageClient calls
 * requestHighWayCost, and its success calls requestCost with the same URL. A good cost locks the
 * form and swaps the next button for the post button. The post button compresses the photos,
 * encodes them as Base64 and sends everything in one JSON body.
 */
package com.galritix.fishing.structure.biz.trip

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.support.v7.widget.DefaultItemAnimator
import android.support.v7.widget.GridLayoutManager
import android.text.TextUtils
import android.util.Base64
import android.view.View
import android.view.inputmethod.InputMethodManager
import com.baidu.location.BDLocation
import com.baidu.mapapi.model.LatLng
import com.bigkoo.pickerview.OptionsPickerView
import com.galritix.fishing.R
import com.galritix.fishing.base.BaseActivity
import com.galritix.fishing.base.ui.OnItemClickListener
import com.galritix.fishing.structure.bean.ImagesRequest
import com.galritix.fishing.structure.bean.Link
import com.galritix.fishing.structure.bean.resp.CostCalcResp
import com.galritix.fishing.structure.bean.resp.HighWayCostResp
import com.galritix.fishing.structure.bean.resp.PropertiesOrWatersResp
import com.galritix.fishing.structure.bean.resp.Thin
import com.galritix.fishing.structure.biz.fishPoint.adapter.UploadAdapter
import com.galritix.fishing.structure.common.LinkActivity
import com.galritix.fishing.structure.common.PointLocationActivity
import com.galritix.fishing.structure.common.Toolbar
import com.galritix.fishing.util.APP_TEMP
import com.galritix.fishing.util.H5Getter
import com.galritix.fishing.util.Location
import com.galritix.fishing.util.checkString
import com.galritix.fishing.util.getH5
import com.galritix.fishing.util.getId
import com.galritix.fishing.util.net.BeanRequest
import com.galritix.fishing.util.net.CallServer
import com.galritix.fishing.util.net.ResponseListener
import com.galritix.fishing.util.net.SCHEMA
import com.galritix.fishing.util.net.SlimResponseListener
import com.hss01248.dialog.StyledDialog
import com.yanzhenjie.album.Album
import com.yanzhenjie.nohttp.RequestMethod
import com.yanzhenjie.nohttp.rest.Response
import io.reactivex.functions.Consumer
import kotlinx.android.synthetic.main.activity_travel_post.*
import me.shaohui.advancedluban.Luban
import java.io.File
import java.text.SimpleDateFormat
import java.util.Locale

// 发布行程: 填写 → 下一步(距离、高速费、费用) → 发布
class TravelPostActivity : BaseActivity() {

    companion object {
        val FORMAT = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA)
    }

    /**
     * Internal, so listener classes in the package can set them. attemptNext only checks that both
     * are non-empty.
     */
    internal var launchTime: String? = null
    internal var backTime: String? = null
    /**
     * Local image paths shown by the upload grid. The album result (201) replaces them all, and
     * requestUpload reads them.
     */
    internal val mList = ArrayList<String>()
    /**
     * Shared with DistanceRequestCallback, DistancePageClient and DistanceTimeoutTask.
     * removeCallbacksAndMessages(null) on it clears both the timeout and any scheduled cost
     * request.
     */
    internal val handler = Handler()
    private var mAdapter: UploadAdapter? = null

    /**
     * Filled from PointLocationActivity results 202 and 203. city comes only with the gathering
     * point.
     */
    private var gatherPoint: LatLng? = null
    private var gatherAddress: String? = null
    private var aimPoint: LatLng? = null
    private var aimAddress: String? = null
    private var city: String? = null
    // 是否走高速 1是 0否
    private var highWay = -1
    /**
     * Seat count parsed in attemptNext, where -1 means not yet valid. requestCost and
     * requestSubmit send it as "renshu".
     */
    private var amount = -1
    private val properties = ArrayList<PropertiesOrWatersResp.Inner>()
    private val waters = ArrayList<PropertiesOrWatersResp.Inner>()
    /**
     * Set by the picker callbacks. Only their ids are submitted.
     */
    private var chosenProperty: PropertiesOrWatersResp.Inner? = null
    private var chosenWater: PropertiesOrWatersResp.Inner? = null
    /**
     * Null until requestPropertiesOrWaters succeeds for its type, so tapping the field before then
     * shows nothing.
     */
    private var propertyPicker: OptionsPickerView<PropertiesOrWatersResp.Inner>? = null
    private var waterPicker: OptionsPickerView<PropertiesOrWatersResp.Inner>? = null
    /**
     * Latest result of requestCost. requestSubmit copies its four figures.
     */
    private var cost: CostCalcResp.Cost? = null
    /**
     * Help link from getH5. The toolbar action does nothing while it is still null.
     */
    private var h5: Link? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_travel_post)

        // At first only the form and the next button show. The cost views and the post button
        // appear after requestCost succeeds.
        button_post.visibility = View.GONE
        high_way_cost.visibility = View.GONE
        cost_parent.visibility = View.GONE

        // Toolbar back and system back share TravelPostActivityBackListener.
        toolbar.setBackActionListener(TravelPostActivityBackListener(this))
        toolbar.setActionListener(object : Toolbar.ActionListener {
            override fun onClick(v: View) {
                h5?.let { startActivity(Intent(mContext, LinkActivity::class.java).apply { putExtra("link", it) }) }
            }
        })

        // 202 and 203 are the codes onActivityResult matches. A point that is already set reopens
        // the picker at that point.
        gather_parent.setOnClickListener { choosePoint(202, false, gatherPoint) }
        aim_parent.setOnClickListener { choosePoint(203, true, aimPoint) }
        launch.setOnClickListener(TravelPostActivityLaunchTimeListener(this))
        back.setOnClickListener(TravelPostActivityBackTimeListener(this))
        yes.setOnClickListener { chooseHighWay(1) }
        no.setOnClickListener { chooseHighWay(0) }
        property_parent.setOnClickListener {
            (getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager).hideSoftInputFromWindow(it.windowToken, 0)
            propertyPicker?.show()
        }
        water_parent.setOnClickListener {
            (getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager).hideSoftInputFromWindow(it.windowToken, 0)
            waterPicker?.show()
        }

        photos.setHasFixedSize(true)
        photos.layoutManager = GridLayoutManager(mContext, 3)
        photos.itemAnimator = DefaultItemAnimator()
        photos.isNestedScrollingEnabled = false
        mAdapter = UploadAdapter(mContext!!, mList, 0)
        mAdapter?.setOnItemClickListener(TravelPostActivityPhotoClickListener(this))
        mAdapter?.setOnItemRemoveClickListener(object : OnItemClickListener<String> {
            override fun onClick(view: View, position: Int, item: String) {
                // Removes by value, so if paths are duplicated, only the first match goes.
                mList.remove(item)
                mAdapter?.notifyDataSetChanged()
            }
        })
        photos.adapter = mAdapter

        button_next.setOnClickListener { attemptNext() }
        button_post.setOnClickListener { requestUpload() }

        // The two loads run independently. Their what codes 0 and 1 equal the type and stay apart
        // from the codes 2 to 5 used by the trip chain.
        requestPropertiesOrWaters(0)
        requestPropertiesOrWaters(1)
        getH5(32, mContext!!, 4, object : H5Getter {
            override fun get(link: Link?) {
                h5 = link
            }
        })
    }

    // 集合地 / 目的地: 地点搜索
    private fun choosePoint(requestCode: Int, isTo: Boolean, point: LatLng?) {
        // Falls back to Location.DEFAULT_LOCATION when the caller passed no "location". That
        // location seeds the map point and the search city.
        val location = intent.getParcelableExtra<BDLocation>("location") ?: Location.DEFAULT_LOCATION
        startActivityForResult(Intent(mContext, PointLocationActivity::class.java).apply {
            putExtra("point", point ?: LatLng(location.latitude, location.longitude))
            putExtra("search", true)
            putExtra("isTo", isTo)
            putExtra("city", location.city)
        }, requestCode)
    }

    private fun chooseHighWay(flag: Int) {
        highWay = flag
        // Both flags are set so that exactly one option shows as selected.
        yes.isSelected = flag == 1
        no.isSelected = flag == 0
    }

    private fun attemptNext() {
        // Checks run top to bottom and stop at the first missing field, so each tap shows at most
        // one toast.
        if (gatherPoint == null || TextUtils.isEmpty(gatherAddress)) {
            toast("请选择集合地")
            return
        }
        if (aimPoint == null || TextUtils.isEmpty(aimAddress)) {
            toast("请选择目的地")
            return
        }
        if (TextUtils.isEmpty(launchTime)) {
            toast("请选择出发时间")
            return
        }
        if (TextUtils.isEmpty(backTime)) {
            toast("请选择返程时间")
            return
        }
        // Non-numeric text such as "abc" becomes -1, and "0" stays 0; both fail the next check,
        // while "3" passes.
        amount = input_amount.text.toString().toIntOrNull() ?: -1
        if (amount <= 0) {
            toast("请输入合法的座位数")
            return
        }
        if (highWay < 0) {
            toast("请选择是否走高速")
            return
        }
        if (chosenProperty == null) {
            toast("请选择垂钓性质")
            return
        }
        if (chosenWater == null) {
            toast("请选择水域选项")
            return
        }
        // At least one photo is required before any server call is made.
        if (mList.isEmpty()) {
            toast("请上传集合地、目的地或车辆信息图片")
            return
        }
        requestDistance()
    }

    private fun requestDistance() {
        // Re-enabled by restoreNext, DistanceRequestCallback.onFailed or DistanceTimeoutTask.
        button_next.isClickable = false
        button_next.text = "计算中..."
        // The user can't cancel this dialog. Each of those three paths dismisses it.
        StyledDialog.buildLoading("计算费用中...").setCancelable(false, false).show()
        val request = BeanRequest("${SCHEMA}PbRoute/GetJuli", RequestMethod.GET, Thin::class.java)
        request.setCancelSign(mContext)
        request.addHeader("Authorization", "Basic YOUR_CREDENTIALS")
        // Longitudes go under the jd keys and latitudes under the wd keys. The !! relies on
        // attemptNext having checked both points.
        request.add("jihedianjd", gatherPoint!!.longitude)
        request.add("jihedianwd", gatherPoint!!.latitude)
        request.add("muididijd", aimPoint!!.longitude)
        request.add("muididiwd", aimPoint!!.latitude)
        request.add("sfzgs", highWay)
        // what code 2. DistanceRequestCallback handles both the web view load and the failure
        // reset.
        CallServer.get().request(2, request, SlimResponseListener(mContext!!, DistanceRequestCallback(this)))
    }

    // 距离页面加载完成后: 高速费用
    fun requestHighWayCost(url: String?) {
        // Public because DistancePageClient calls it. url is the page address from the distance
        // reply and is passed unchanged to requestCost.
        val request = BeanRequest("${SCHEMA}PbRoute/GetGaosufei", RequestMethod.GET, HighWayCostResp::class.java)
        request.setCancelSign(mContext)
        request.addHeader("Authorization", "Basic YOUR_CREDENTIALS")
        request.add("url", url.checkString())
        CallServer.get().request(3, request, SlimResponseListener(mContext!!, object : ResponseListener<HighWayCostResp> {
            override fun onSucceed(what: Int, response: Response<HighWayCostResp>?) {
                val resp = response?.get() ?: return
                // Only the first entry's price is used. An empty or null list counts as failure,
                // the same as success false.
                val price = resp.data?.firstOrNull()?.price
                if (!resp.success || price == null) {
                    onFailed(what, response)
                    return
                }
                high_way_cost.text = String.format("高速费用: %s元", price)
                high_way_cost.visibility = View.VISIBLE
                // requestCost is called only here, so the cost step always follows a shown highway
                // price.
                requestCost(url)
            }

            override fun onFailed(what: Int, response: Response<HighWayCostResp>?) {
                response?.get()?.msg?.let { toast(it) }
                restoreNext()
            }
        }))
    }

    // 费用计算
    private fun requestCost(url: String?) {
        val request = BeanRequest("${SCHEMA}PbRoute/GetFeiyong", RequestMethod.GET, CostCalcResp::class.java)
        request.setCancelSign(mContext)
        request.addHeader("Authorization", "Basic YOUR_CREDENTIALS")
        request.add("url", url.checkString())
        // amount was checked to be greater than 0 in attemptNext.
        request.add("renshu", amount)
        CallServer.get().request(4, request, SlimResponseListener(mContext!!, object : ResponseListener<CostCalcResp> {
            override fun onSucceed(what: Int, response: Response<CostCalcResp>?) {
                val resp = response?.get() ?: return
                val data = resp.data
                if (!resp.success || data == null) {
                    onFailed(what, response)
                    return
                }
                // Stored for requestSubmit. A back tap that reopens the form leaves it set until
                // the next calculation replaces it.
                cost = data
                cost_total.text = String.format("总费用: %s元(其他费用%s元)", data.totalpeice.checkString(), data.qitprice.checkString())
                cost_share.text = String.format("乘客支出: %s元/人  车主收益: %s元", data.chengkezhichufeiyong.checkString(), data.chezhushouyifeiyong.checkString())
                cost_parent.visibility = View.VISIBLE
                // 锁定表单, 显示发布按钮
                gather_parent.isClickable = false
                // TravelPostActivityBackListener re-enables exactly these controls, so keep both
                // lists in step. The pickers, photos and remark stay editable and are read again
                // at submit.
                aim_parent.isClickable = false
                launch.isClickable = false
                back.isClickable = false
                input_amount.isEnabled = false
                yes.isClickable = false
                no.isClickable = false
                // restoreNext closes the loading dialog and resets the next button before it is
                // hidden, so a back tap that shows it again finds it ready.
                restoreNext()
                button_next.visibility = View.GONE
                button_post.visibility = View.VISIBLE
            }

            override fun onFailed(what: Int, response: Response<CostCalcResp>?) {
                response?.get()?.msg?.let { toast(it) }
                restoreNext()
            }
        }))
    }

    /**
     * Shared exit of the calculation chain, used on both success and failure. It mirrors the reset
     * in DistanceRequestCallback.onFailed and DistanceTimeoutTask.
     */
    private fun restoreNext() {
        button_next.isClickable = true
        button_next.text = "下一步"
        StyledDialog.dismissLoading()
    }

    private fun requestUpload() {
        // The user can't cancel this dialog. Only requestSubmit's listener closes it.
        StyledDialog.buildLoading("请求中...").setCancelable(false, false).show()
        button_post.isClickable = false
        button_post.text = "发布中..."
        val imageFiles = ArrayList<File>()
        mList.forEach {
            imageFiles.add(File(it))
        }
        // Compresses every path in mList into APP_TEMP with gear 1 and emits the whole list at
        // once.
        Luban.compress(imageFiles, File(APP_TEMP)).putGear(1).asListObservable().subscribe(object : Consumer<List<File>> {
            override fun accept(files: List<File>?) {
                if (files != null) {
                    val list = ArrayList<ImagesRequest>()
                    files.forEachIndexed { i, file ->
                        val base64 = Base64.encodeToString(file.readBytes(), Base64.NO_WRAP)
                        // Takes the name between the last "/" and the last ".", so /tmp/abc.jpg
                        // gives abc.
                        val fileName = file.absolutePath.substring(file.absolutePath.lastIndexOf("/") + 1, file.absolutePath.lastIndexOf("."))
                        // The same data URI fills both image fields, and i keeps the order of the
                        // compressed list.
                        list.add(ImagesRequest("data:image/jpg;base64,$base64", "data:image/jpg;base64,$base64", i, fileName))
                    }
                    requestSubmit(list)
                }
            }
        })
    }

    private fun requestSubmit(list: List<ImagesRequest>) {
        val request = BeanRequest("${SCHEMA}PbRoute/AddRoute", Thin::class.java)
        request.setCancelSign(mContext)
        request.addHeader("Authorization", "Basic YOUR_CREDENTIALS")
        // Values are nullable because fields are read with ?. here. attemptNext and requestCost
        // have set them before the post button shows.
        val map = HashMap<String, Any?>()
        map["userid"] = getId(mContext!!)
        map["jihedian"] = gatherAddress
        map["jihedianjd"] = gatherPoint?.longitude
        map["jihedianwd"] = gatherPoint?.latitude
        map["muidididididian"] = aimAddress
        map["muididijd"] = aimPoint?.longitude
        map["muididiwd"] = aimPoint?.latitude
        // city comes only from the gathering-point result.
        map["cityname"] = city
        map["starttime"] = launchTime
        map["endtime"] = backTime
        map["renshu"] = amount
        map["sfzgs"] = highWay
        map["cdxzid"] = chosenProperty?.ids
        map["syxzid"] = chosenWater?.ids
        map["reamk"] = input_remark.text.toString()
        // These figures come from the last requestCost and are not recomputed here.
        map["totalpeice"] = cost?.totalpeice
        map["qitprice"] = cost?.qitprice
        map["chengkezhichufeiyong"] = cost?.chengkezhichufeiyong
        map["chezhushouyifeiyong"] = cost?.chezhushouyifeiyong
        map["ddimgs"] = list
        // Serialized with the shared CallServer.gson, so its settings decide how nulls and numbers
        // appear.
        request.setDefineRequestBodyForJson(CallServer.gson.toJson(map))
        // what code 5, the last step of the chain.
        CallServer.get().request(5, request, SlimResponseListener(mContext!!, object : ResponseListener<Thin> {
            override fun onSucceed(what: Int, response: Response<Thin>?) {
                val result = response?.get() ?: return
                if (!result.success) {
                    onFailed(what, response)
                    return
                }
                StyledDialog.dismissLoading()
                toast("发布成功")
                setResult(Activity.RESULT_OK)
                finish()
            }

            override fun onFailed(what: Int, response: Response<Thin>?) {
                response?.get()?.msg?.let { toast(it) }
                button_post.isClickable = true
                button_post.text = "确认发布"
                // The loading dialog from requestUpload is closed on both outcomes.
                StyledDialog.dismissLoading()
            }
        }))
    }

    /**
     * Type 0 fills properties and propertyPicker; type 1 fills waters and waterPicker. type also
     * serves as the what code.
     */
    private fun requestPropertiesOrWaters(type: Int) {
        val request = BeanRequest("${SCHEMA}diaodian/GetCDXZORSYXZ", RequestMethod.GET, PropertiesOrWatersResp::class.java)
        request.setCancelSign(mContext)
        request.addHeader("Authorization", "Basic YOUR_CREDENTIALS")
        request.add("type", type)
        CallServer.get().request(type, request, SlimResponseListener(mContext!!, object : ResponseListener<PropertiesOrWatersResp> {
            override fun onSucceed(what: Int, response: Response<PropertiesOrWatersResp>?) {
                // A null body or data leaves the old list and picker in place. Only data is
                // checked here, not the success flag.
                val data = response?.get()?.data ?: return
                val target = if (type == 0) properties else waters
                target.clear()
                target.addAll(data)
                // The listener reads properties or waters at selection time, so options1 indexes
                // the list as of the last load. Both kinds show their name from the cdxz field.
                val picker = OptionsPickerView.Builder(mContext, OptionsPickerView.OnOptionsSelectListener { options1, _, _, _ ->
                    if (type == 0) {
                        chosenProperty = properties[options1]
                        show_property.text = chosenProperty?.cdxz.checkString()
                    } else {
                        chosenWater = waters[options1]
                        show_water.text = chosenWater?.cdxz.checkString()
                    }
                }).build<PropertiesOrWatersResp.Inner>()
                picker.setPicker(target)
                if (type == 0) propertyPicker = picker else waterPicker = picker
            }

            override fun onFailed(what: Int, response: Response<PropertiesOrWatersResp>?) {
                response?.get()?.msg?.let { toast(it) }
            }
        }))
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled results are ignored for all three codes, so the previous photos and points
        // stay.
        if (resultCode != Activity.RESULT_OK) return
        when (requestCode) {
            201 -> {
                val result = Album.parseResult(data)
                // An empty pick keeps the current photos, while a non-empty one replaces them all.
                if (!result.isEmpty()) {
                    mList.clear()
                    mList.addAll(result)
                    mAdapter?.notifyDataSetChanged()
                }
            }
            202, 203 -> {
                // A result without "point" changes nothing. address may still be null, and
                // attemptNext then rejects it.
                val point = data?.getParcelableExtra<LatLng>("point") ?: return
                val address = data.getStringExtra("address")
                if (requestCode == 202) {
                    gatherPoint = point
                    gatherAddress = address
                    city = data.getStringExtra("city")
                    gather.text = address
                } else {
                    aimPoint = point
                    aimAddress = address
                    aim.text = address
                }
            }
        }
    }

    override fun onBackPressed() {
        // Routes the system back key through the toolbar's back listener, so it first leaves the
        // locked cost view before offering to discard. The view argument isn't read.
        TravelPostActivityBackListener(this).onClick(toolbar)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Drops a pending DistanceTimeoutTask or a scheduled requestHighWayCost along with the
        // tagged requests.
        handler.removeCallbacksAndMessages(null)
        mContext?.let { CallServer.get().cancelBySign(it) }
    }
}
