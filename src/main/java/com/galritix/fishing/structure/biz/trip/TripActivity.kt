/*
 * Shows one trip order and the actions its state allows, for either the trip's publisher or a
 * passenger. onCreate reads the extras and wires the views, then requestOrder loads the order into
 * trip. injectData draws it and sets the two action buttons, and for the publisher the passenger
 * list is loaded only after trip exists, since that request needs trip's id. Every action either
 * calls one of the request methods here or starts an activity for result code 200, and success of
 * either kind goes through onChanged, which reloads and redraws. The action listeners in this
 * package read order, trip, levels, levelAdapter and commentDialog directly, so those fields are
 * public and shared with them.
 */
package com.galritix.fishing.structure.biz.trip

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.DefaultItemAnimator
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.baidu.mapapi.model.LatLng
import com.bumptech.glide.Glide
import com.galritix.fishing.R
import com.galritix.fishing.base.BaseActivity
import com.galritix.fishing.base.ui.OnItemClickListener
import com.galritix.fishing.structure.bean.resp.FishPointsResp
import com.galritix.fishing.structure.bean.resp.LevelsResp
import com.galritix.fishing.structure.bean.resp.PassengersResp
import com.galritix.fishing.structure.bean.resp.Thin
import com.galritix.fishing.structure.bean.resp.TripFromPushResp
import com.galritix.fishing.structure.bean.resp.TripsResp
import com.galritix.fishing.structure.biz.mine.follow.UserHomeActivity
import com.galritix.fishing.structure.biz.trip.adapter.LevelAdapter
import com.galritix.fishing.structure.biz.trip.adapter.PassengerAdapter
import com.galritix.fishing.structure.common.ItemImageAdapter
import com.galritix.fishing.structure.common.Toolbar
import com.galritix.fishing.util.GLIDE_CONFIG_CIRCLE
import com.galritix.fishing.util.checkString
import com.galritix.fishing.util.getId
import com.galritix.fishing.util.net.BeanRequest
import com.galritix.fishing.util.net.CallServer
import com.galritix.fishing.util.net.ResponseListener
import com.galritix.fishing.util.net.SCHEMA
import com.galritix.fishing.util.net.SlimResponseListener
import com.yanzhenjie.nohttp.Headers
import com.yanzhenjie.nohttp.RequestMethod
import com.yanzhenjie.nohttp.rest.Response
import com.yanzhenjie.nohttp.rest.RestRequest
import com.yanzhenjie.nohttp.rest.StringRequest
import org.json.JSONObject

/**
 * 行程订单详情: extra "order" is the order id of a passenger, or the trip id when "isMine" (the trip's
 * publisher). Actions are shown by state and role; their results (request code 200) reload the order.
 */
class TripActivity : BaseActivity() {

    /**
     * Id sent as ids to GetDingdanxq; it also goes to CancelActivity, PayActivity and AddPingjia.
     */
    var order: String? = null
    /**
     * Null until the first order load succeeds; handlers that need it either return early or
     * belong to buttons that injectData shows only after it is set.
     */
    var trip: TripsResp.Trip? = null
    private var isMine = false
    /**
     * Set by the opener; only then does onChanged report RESULT_OK back.
     */
    private var fromList = false

    /**
     * Filled from the order's ddimgs by injectData and shared with imageAdapter and the gallery
     * listener.
     */
    private val images = ArrayList<FishPointsResp.Image>()
    private var imageAdapter: ItemImageAdapter? = null
    /**
     * Shared with passengerAdapter, which exists only for the publisher.
     */
    private val passengers = mutableListOf<PassengersResp.Passenger>()
    private var passengerAdapter: PassengerAdapter? = null

    // 评价
    var commentDialog: Dialog? = null
    var levelAdapter: LevelAdapter? = null
    /**
     * Comment levels from GetDengji; LevelAdapter is built over this same list when the sheet
     * first opens, so it sees levels loaded before or after that.
     */
    val levels = mutableListOf<LevelsResp.Level>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_trip)
        order = intent.getStringExtra("order")
        isMine = intent.getBooleanExtra("isMine", false)
        fromList = intent.getBooleanExtra("fromList", false)
        // Without an order id nothing can be loaded, and returning stops the rest of setup on a
        // finishing activity.
        if (order.isNullOrEmpty()) {
            finish()
            return
        }
        findViewById<Toolbar>(R.id.toolbar).setTbTitle(if (isMine) "我的行程" else "我的订单")

        // 车主
        findViewById<ImageView>(R.id.cover).setOnClickListener {
            // Does nothing until the order has loaded.
            trip?.let { startActivity(Intent(mContext, UserHomeActivity::class.java).putExtra("userId", it.userid)) }
        }
        findViewById<View>(R.id.call).setOnClickListener(TripActivityCallDriverListener(this))
        findViewById<View>(R.id.call).visibility = if (isMine) View.GONE else View.VISIBLE

        // 图片
        val list = findViewById<RecyclerView>(R.id.images)
        list.setHasFixedSize(true)
        list.isNestedScrollingEnabled = false
        list.layoutManager = GridLayoutManager(mContext, 3)
        list.itemAnimator = DefaultItemAnimator()
        imageAdapter = ItemImageAdapter(mContext!!, images)
        imageAdapter!!.setOnItemClickListener(TripActivityImageClickListener(images, this))
        list.adapter = imageAdapter

        // 乘客（车主可见）
        findViewById<View>(R.id.passengers_parent).visibility = if (isMine) View.VISIBLE else View.GONE
        // The passenger list and its accept and reject handlers exist only for the publisher; a
        // passenger needs the comment levels instead, since 评价 is offered only to passengers.
        if (isMine) {
            val passengerList = findViewById<RecyclerView>(R.id.passengers)
            passengerList.isNestedScrollingEnabled = false
            passengerList.layoutManager = LinearLayoutManager(mContext)
            passengerList.itemAnimator = DefaultItemAnimator()
            passengerAdapter = PassengerAdapter(mContext!!, passengers).apply {
                setOnCoverListener(object : OnItemClickListener<PassengersResp.Passenger> {
                    override fun onClick(view: View, position: Int, item: PassengersResp.Passenger) {
                        startActivity(Intent(mContext, UserHomeActivity::class.java).putExtra("userId", item.userid))
                    }
                })
                setOnCallListener(TripActivityCallPassengerListener(this@TripActivity))
                setOnAcceptListener(object : OnItemClickListener<PassengersResp.Passenger> {
                    override fun onClick(view: View, position: Int, item: PassengersResp.Passenger) {
                        requestCheck(item, 1)
                    }
                })
                setOnRejectListener(object : OnItemClickListener<PassengersResp.Passenger> {
                    override fun onClick(view: View, position: Int, item: PassengersResp.Passenger) {
                        requestCheck(item, 4)
                    }
                })
            }
            passengerList.adapter = passengerAdapter
        } else {
            requestLevels()
        }

        // Runs last, after every adapter it fills is in place.
        requestOrder()
    }

    /**
     * Draws trip into the views and chooses the action buttons; it runs after each successful
     * load, so every redraw starts from the current state.
     */
    fun injectData() {
        trip?.let {
            Glide.with(mContext).load(it.uimage).apply(GLIDE_CONFIG_CIRCLE).into(findViewById<ImageView>(R.id.cover))
            findViewById<TextView>(R.id.name).text = it.uname.checkString()
            // An expired trip shows 已过期 whatever its statestr, and the method returns further down
            // before any button is set.
            if (it.sfyjgq == 1) it.statestr = "已过期"
            findViewById<TextView>(R.id.status).text = it.statestr.checkString()
            findViewById<TextView>(R.id.time).text = String.format("出发时间:%s", it.starttime.checkString())
            findViewById<TextView>(R.id.back).text = String.format("返程时间:%s", it.endtime.checkString())
            findViewById<TextView>(R.id.begin).text = it.jihedian.checkString()
            findViewById<TextView>(R.id.end).text = it.muidididididian.checkString()
            findViewById<TextView>(R.id.price).text = String.format("费用: %s元/人", it.chengkezhichufeiyong.checkString())
            // For example, renshu 4 and syrs 1 read 人数: 4  余1座.
            findViewById<TextView>(R.id.amount).text = String.format("人数: %d  余%d座", it.renshu, it.syrs)
            findViewById<TextView>(R.id.property).text = it.cdxx.checkString()
            findViewById<TextView>(R.id.water).text = it.shuiyu.checkString()
            findViewById<TextView>(R.id.content).text = it.reamk.checkString()

            images.clear()
            it.ddimgs?.let { list -> images.addAll(list) }
            imageAdapter?.notifyDataSetChanged()

            val left = findViewById<TextView>(R.id.button_left)
            val right = findViewById<TextView>(R.id.button_right)
            // Both buttons are hidden first so that a button from the previous state does not
            // survive a reload.
            left.visibility = View.GONE
            right.visibility = View.GONE
            if (it.sfyjgq == 1) return
            val actionListener = TripActivityActionListener(this)
            val cancelListener = TripActivityCancelWarningListener(this)
            // Codes go into each button's tag, which the two listeners read: 0x0b and 0x01 go to
            // the warning listener, which confirms before opening CancelActivity, and the ACTION_
            // constants go to TripActivityActionListener. Any state not listed, for either role,
            // leaves both buttons hidden.
            if (isMine) {
                when (it.state) {
                    0 -> {
                        showAction(left, "取消行程", 0x0b, cancelListener)
                        showAction(right, "签到出发", TripActivityActionListener.ACTION_SIGN_IN, actionListener)
                    }
                    1 -> showAction(right, "签退", TripActivityActionListener.ACTION_SIGN_OUT, actionListener)
                }
            } else {
                when (it.state) {
                    // A passenger in state 0 cancels with no warning; in states 1 and 2, leaving
                    // goes through a warning first.
                    0 -> showAction(left, "取消订单", TripActivityActionListener.ACTION_CANCEL, actionListener)
                    1 -> {
                        showAction(left, "取消加入", 0x01, cancelListener)
                        showAction(right, "去付款", TripActivityActionListener.ACTION_PAY, actionListener)
                    }
                    2 -> showAction(left, "取消加入", 0x01, cancelListener)
                    9 -> showAction(right, "评价", TripActivityActionListener.ACTION_LEVELS, actionListener)
                }
            }
        }
    }

    /**
     * The tag carries the code because each listener instance is shared by both buttons and
     * decides from the tag alone.
     */
    private fun showAction(view: TextView, text: String, code: Int, listener: View.OnClickListener) {
        view.text = text
        view.tag = code
        view.setOnClickListener(listener)
        view.visibility = View.VISIBLE
    }

    /**
     * Loads the order by id; type is 1 for the publisher and 0 for a passenger.
     */
    fun requestOrder() {
        val request = BeanRequest("${SCHEMA}order/GetDingdanxq", RequestMethod.GET, TripFromPushResp::class.java)
        // Marked with the context so that onDestroy can cancel it.
        request.setCancelSign(mContext)
        request.addHeader("Authorization", "Basic YOUR_CREDENTIALS")
        request.add("ids", order)
        request.add("userid", mContext!!.getId())
        request.add("type", if (isMine) 1 else 0)
        CallServer.get().request(0, request, SlimResponseListener(mContext!!, object : ResponseListener<TripFromPushResp> {
            override fun onSucceed(what: Int, response: Response<TripFromPushResp>?) {
                val resp = response?.get() ?: return
                // A success flag with no data is handled like a failure, so trip is never reset to
                // null.
                if (!resp.success || resp.data == null) {
                    onFailed(what, response)
                    return
                }
                trip = resp.data
                injectData()
                // Passengers are requested only now, because their request reads trip!!.ids.
                if (isMine) requestPassengers()
            }

            override fun onFailed(what: Int, response: Response<TripFromPushResp>?) {
                // When the server sends no message, a failure stays silent.
                response?.get()?.msg?.let { toast(it) }
            }
        }))
    }

    /**
     * Precondition: trip is set; this is called only from requestOrder's success path.
     */
    private fun requestPassengers() {
        val request = BeanRequest("${SCHEMA}order/GetChengke", RequestMethod.GET, PassengersResp::class.java)
        request.setCancelSign(mContext)
        request.addHeader("Authorization", "Basic YOUR_CREDENTIALS")
        request.add("routeid", trip!!.ids)
        request.add("userid", mContext!!.getId())
        CallServer.get().request(1, request, SlimResponseListener(mContext!!, object : ResponseListener<PassengersResp> {
            override fun onSucceed(what: Int, response: Response<PassengersResp>?) {
                val resp = response?.get() ?: return
                if (!resp.success) {
                    onFailed(what, response)
                    return
                }
                // The list is replaced in place, so a reload after accept or reject drops stale
                // rows.
                passengers.clear()
                resp.data?.let { passengers.addAll(it) }
                passengerAdapter?.notifyDataSetChanged()
            }

            override fun onFailed(what: Int, response: Response<PassengersResp>?) {
                response?.get()?.msg?.let { toast(it) }
            }
        }))
    }

    // 同意(1)或拒绝(4)乘客
    private fun requestCheck(passenger: PassengersResp.Passenger, state: Int) {
        val request = BeanRequest("${SCHEMA}order/ShenheChengke", RequestMethod.GET, Thin::class.java)
        request.addHeader("Authorization", "Basic YOUR_CREDENTIALS")
        request.add("ids", passenger.ids)
        request.add("state", state)
        request.add("userid", mContext!!.getId())
        // On success it toasts 已同意 or 已拒绝 and reloads the order through onChanged.
        CallServer.get().request(this, 2, request, reloadListener(if (state == 1) "已同意" else "已拒绝"), false, true)
    }

    // 签到出发
    fun requestLaunch() {
        val request = BeanRequest("${SCHEMA}order/Qiandao", RequestMethod.GET, Thin::class.java)
        request.addHeader("Authorization", "Basic YOUR_CREDENTIALS")
        // Sends the trip id, not the order id, as ids.
        request.add("ids", trip!!.ids)
        request.add("userid", mContext!!.getId())
        CallServer.get().request(this, 3, request, reloadListener("签到成功"), false, true)
    }

    // 签退
    fun requestComplete() {
        // Unlike the other actions, the reply is parsed from the body string into a plain
        // JSONObject instead of a bean, and CompleteRequestListener handles it.
        val request = object : RestRequest<JSONObject>("${SCHEMA}order/Qiantui", RequestMethod.GET) {
            override fun parseResponse(responseHeaders: Headers?, responseBody: ByteArray?): JSONObject =
                    JSONObject(StringRequest.parseResponseString(responseHeaders, responseBody))
        }
        request.addHeader("Authorization", "Basic YOUR_CREDENTIALS")
        request.add("ids", trip!!.ids)
        request.add("userid", mContext!!.getId())
        CallServer.get().request(this, 4, request, CompleteRequestListener(this), false, true)
    }

    // 评价
    fun requestComment() {
        // Precondition: a level is selected; the done button in TripActivityActionListener calls
        // this only when select is 0 or more.
        val level = levels[levelAdapter!!.select]
        val request = BeanRequest("${SCHEMA}order/AddPingjia", Thin::class.java)
        request.addHeader("Authorization", "Basic YOUR_CREDENTIALS")
        // The order id, not the trip id, identifies what is rated.
        request.add("ids", order)
        request.add("levelid", level.ids)
        request.add("userid", mContext!!.getId())
        CallServer.get().request(this, 5, request, object : ResponseListener<Thin> {
            override fun onSucceed(what: Int, response: Response<Thin>?) {
                val resp = response?.get() ?: return
                if (!resp.success) {
                    onFailed(what, response)
                    return
                }
                // Closes the sheet, then reloads so that injectData redraws the buttons for the
                // new state.
                commentDialog?.dismiss()
                toast("评价成功")
                onChanged()
            }

            override fun onFailed(what: Int, response: Response<Thin>?) {
                response?.get()?.msg?.let { toast(it) }
            }
        }, false, true)
    }

    /**
     * Failures are ignored, leaving levels empty, and no success flag is checked.
     */
    private fun requestLevels() {
        val request = BeanRequest("${SCHEMA}order/GetDengji", RequestMethod.GET, LevelsResp::class.java)
        request.setCancelSign(mContext)
        request.addHeader("Authorization", "Basic YOUR_CREDENTIALS")
        CallServer.get().request(6, request, SlimResponseListener(mContext!!, object : ResponseListener<LevelsResp> {
            override fun onSucceed(what: Int, response: Response<LevelsResp>?) {
                val resp = response?.get() ?: return
                levels.clear()
                resp.data?.let { levels.addAll(it) }
                // levelAdapter is null until the sheet is first opened; the list picks up these
                // levels when it is built.
                levelAdapter?.notifyDataSetChanged()
            }

            override fun onFailed(what: Int, response: Response<LevelsResp>?) {
            }
        }))
    }

    /**
     * Shared by accept, reject and sign-in: a reply with success false goes to onFailed, and a
     * successful one toasts the given text and reloads.
     */
    private fun reloadListener(successMessage: String) = object : ResponseListener<Thin> {
        override fun onSucceed(what: Int, response: Response<Thin>?) {
            val resp = response?.get() ?: return
            if (!resp.success) {
                onFailed(what, response)
                return
            }
            toast(successMessage)
            onChanged()
        }

        override fun onFailed(what: Int, response: Response<Thin>?) {
            response?.get()?.msg?.let { toast(it) }
        }
    }

    // 订单有变化：重新加载，列表打开时告知列表
    fun onChanged() {
        // RESULT_OK may be set on each change; Android reads the result only when this activity
        // finishes.
        if (fromList) setResult(Activity.RESULT_OK)
        requestOrder()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Code 200 belongs to the cancel and pay screens opened by the action and warning
        // listeners; only a RESULT_OK return reloads.
        if (requestCode == 200 && resultCode == Activity.RESULT_OK) {
            onChanged()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancels the load requests signed with this context; it is skipped if the context is
        // null.
        mContext?.let { CallServer.get().cancelBySign(it) }
    }

    companion object {
        /**
         * Scale used for the small sin and cos corrections in translate.
         */
        private const val X_PI = Math.PI * 3000.0 / 180.0

        // 百度坐标(BD-09)转火星坐标(GCJ-02)
        fun translate(lng: Double, lat: Double): LatLng {
            // Subtracts the fixed offsets, corrects the polar radius z and angle theta, then
            // rebuilds the point; LatLng takes latitude first, so z·sin(theta) is the latitude.
            // For example, lng 0.0065 and lat 0.006 give x = y = 0, then z = 0, and the result is
            // the point 0, 0.
            val x = lng - 0.0065
            val y = lat - 0.006
            val z = Math.sqrt(x * x + y * y) - 0.00002 * Math.sin(y * X_PI)
            val theta = Math.atan2(y, x) - 0.000003 * Math.cos(x * X_PI)
            return LatLng(z * Math.sin(theta), z * Math.cos(theta))
        }
    }
}
