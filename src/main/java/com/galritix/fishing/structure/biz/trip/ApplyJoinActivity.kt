/*
 * Lets the signed-in user apply to join the trip passed in the "trip" extra, choosing a seat count
 * and optional equipment. onCreate hides the join button and equipment panel and starts the
 * equipment and score-check requests. It then sends the user away to bind a phone or complete
 * verification when the stored preferences require it. The join button appears only once the score
 * check succeeds; pressing it validates the seat count and calls requestApply. Picked equipment
 * comes back through onActivityResult into equips and equipments, and equipments is sent with the
 * application; every request uses the context as its cancel sign so onDestroy can cancel them.
 */
package com.galritix.fishing.structure.biz.trip

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.preference.PreferenceManager
import android.support.constraint.ConstraintLayout
import android.support.v7.widget.DefaultItemAnimator
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.view.View
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.TextView
import com.galritix.fishing.R
import com.galritix.fishing.base.BaseActivity
import com.galritix.fishing.structure.bean.resp.EquipsResp
import com.galritix.fishing.structure.bean.resp.Thin
import com.galritix.fishing.structure.bean.resp.TravelsResp
import com.galritix.fishing.structure.biz.mine.auth.AuthActivity
import com.galritix.fishing.structure.biz.mine.auth.AuthSubmitActivity
import com.galritix.fishing.structure.biz.mine.setting.PhoneModifyActivity
import com.galritix.fishing.structure.biz.trip.adapter.EquipAdapter
import com.galritix.fishing.util.getId
import com.galritix.fishing.util.net.BeanRequest
import com.galritix.fishing.util.net.CallServer
import com.galritix.fishing.util.net.SCHEMA
import com.galritix.fishing.util.net.ResponseListener
import com.galritix.fishing.util.net.SlimResponseListener
import com.yanzhenjie.nohttp.RequestMethod
import com.yanzhenjie.nohttp.rest.Response

// 行程加入入口
class ApplyJoinActivity : BaseActivity() {

    // 行程
    private var trip: TravelsResp.Travel? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_apply_join)
        // 获取行程参数
        trip = intent.getParcelableExtra("trip")
        // Without a trip nothing else can work, since later code dereferences trip with !!, so the
        // screen closes before any view setup or request.
        if (trip == null) {
            finish()
            return
        }
        // 初始化组件
        val parent = findViewById<FrameLayout>(R.id.equipments_parent)
        // Stays hidden until onActivityResult receives at least one picked equipment.
        parent.visibility = View.GONE
        val join = findViewById<TextView>(R.id.button_join)
        // Shown only by a successful score check in requestScoreCheck, so the user cannot submit
        // before that check passes.
        join.visibility = View.GONE
        val list = findViewById<RecyclerView>(R.id.list_view)
        list.setHasFixedSize(true)
        list.layoutManager = LinearLayoutManager(mContext)
        list.itemAnimator = DefaultItemAnimator()
        list.isNestedScrollingEnabled = false
        // The equipments list object is handed to the adapter here; later code refills that same
        // list in place and calls notifyDataSetChanged instead of reassigning the field.
        equipmentAdapter = EquipAdapter(mContext!!, equipments, false)
        list.adapter = equipmentAdapter
        list.clearFocus()
        list.isFocusable = false
        list.isFocusableInTouchMode = false
        val input = findViewById<EditText>(R.id.input_amount)
        // syrs is also the upper bound checked when the join button is pressed.
        input.hint = "剩余${trip!!.syrs}个座位"
        // 点击事件
        // 添加装备
        findViewById<ConstraintLayout>(R.id.equip_parent).setOnClickListener {
            // equips is filled by requestEquips; until that reply arrives, or if it brings no
            // items, tapping does nothing. Request code 200 is matched in onActivityResult.
            if (!equips.isEmpty()) {
                val intent = Intent(mContext, EquipmentsActivity::class.java)
                intent.putExtra("equips", equips)
                startActivityForResult(intent, 200)
            }
        }
        // 提交信息
        findViewById<TextView>(R.id.button_join).setOnClickListener {
            // 获取加入人数
            amount = try {
                val amountInput = findViewById<EditText>(R.id.input_amount)
                Integer.parseInt(amountInput.text.toString())
            } catch (e: Exception) {
                -1
            }
            // 判断
            if (amount <= 0) {
                toast("加入人数不合法")
                return@setOnClickListener
            }
            // Example: with syrs 3, an input of 4 is rejected, while 3 passes and goes on to
            // requestApply.
            if (amount > trip!!.syrs) {
                toast("剩余座位不足")
                return@setOnClickListener
            }
            // 提交申请
            requestApply()
        }
        // 获取装备
        requestEquips()
        // 判断积分
        requestScoreCheck()
        // 获取配置
        val pref = PreferenceManager.getDefaultSharedPreferences(mContext)
        // 判断手机号
        if (TextUtils.isEmpty(pref.getString("phone", ""))) {
            toast("请先绑定手机号码")
            startActivity(Intent(mContext, PhoneModifyActivity::class.java))
            finish()
            return
        }
        // 判断实名认证状态
        when (pref.getInt("auth_sm", -1)) {
            1 -> {
                toast("请先完成实名认证")
                val intent = Intent(mContext, AuthSubmitActivity::class.java)
                intent.putExtra("flag", 1)
                startActivity(intent)
                finish()
            }
            2 -> {
            }
            else -> {
                toast("请先完成实名认证")
                startActivity(Intent(mContext, AuthActivity::class.java))
                finish()
            }
        }
    }

    // 检查积分
    private fun requestScoreCheck() {
        // Request code 2, sent with type 1 and the user's id; the reply only decides whether the
        // join button appears or the screen closes.
        val request = BeanRequest("${SCHEMA}PbRoute/IsPubOrAdd", RequestMethod.GET, Thin::class.java)
        request.setCancelSign(mContext)
        request.addHeader("Authorization", "Basic YOUR_CREDENTIALS")
        request.add("type", 1)
        request.add("userid", mContext!!.getId())
        CallServer.get().request(2, request, SlimResponseListener<Thin>(mContext!!, object : ResponseListener<Thin> {
            override fun onSucceed(what: Int, response: Response<Thin>?) {
                // A null response is ignored, leaving the button hidden and the screen open.
                if (response == null || response.get() == null) return
                // A refused check (e.g. too low a score) closes the screen through onFailed.
                if (!response.get().success) return onFailed(what, response)
                val join = findViewById<TextView>(R.id.button_join)
                join.visibility = View.VISIBLE
            }

            // Any failure here, from the network or a refused check, shows the server message if
            // present and closes the screen.
            override fun onFailed(what: Int, response: Response<Thin>?) {
                response?.get()?.msg?.let { toast(it) }
                finish()
            }
        }))
    }

    // 行程申请
    private fun requestApply() {
        // 更改按钮样式
        val join = findViewById<TextView>(R.id.button_join)
        // Blocks repeat taps while the request runs; onFailed restores clickability and the label,
        // and success finishes the activity.
        join.isClickable = false
        join.text = "请求中..."
        // 组装请求数据
        val request = BeanRequest("${SCHEMA}PbRoute/ApplyAdd", Thin::class.java)
        request.setCancelSign(mContext)
        request.addHeader("Authorization", "Basic YOUR_CREDENTIALS")
        // Serialised with the shared Gson instance into the JSON body; renshu is the count
        // validated in the click handler and zblist holds only equipment with a positive quantity.
        val data = HashMap<String, Any?>()
        data["userid"] = mContext!!.getId()
        data["uname"] = PreferenceManager.getDefaultSharedPreferences(mContext).getString("user_name", "")
        data["fbzuserid"] = trip?.userid
        data["routeid"] = trip?.ids
        data["drprice"] = trip?.chengkezhichufeiyong
        data["renshu"] = amount
        data["zblist"] = equipments
        val body = CallServer.gson.toJson(data)
        println(body)
        request.setDefineRequestBodyForJson(body)
        // 请求
        CallServer.get().request(0, request, SlimResponseListener<Thin>(mContext!!, object : ResponseListener<Thin> {
            override fun onSucceed(what: Int, response: Response<Thin>?) {
                if (response == null || response.get() == null) return
                if (!response.get().success) {
                    onFailed(what, response)
                    return
                }
                // The caller receives the same trip back under "trip" together with RESULT_OK.
                val intent = Intent()
                intent.putExtra("trip", trip)
                setResult(Activity.RESULT_OK, intent)
                finish()
            }

            override fun onFailed(what: Int, response: Response<Thin>?) {
                response?.get()?.msg?.let { toast(it) }
                // 恢复按钮样式
                val join = findViewById<TextView>(R.id.button_join)
                join.isClickable = true
                join.text = "确认加入"
            }
        }))
    }

    // 加入人数
    private var amount = -1

    // 行程装备
    private var equipments = ArrayList<EquipsResp.Equip>()

    // 备选装备
    private var equips = ArrayList<EquipsResp.Equip>()

    // 请求行程备选装备
    private fun requestEquips() {
        // Request code 1; fetches the candidate equipment that the equipment picker is given.
        val request = BeanRequest("${SCHEMA}PbRoute/GetZhuangbei", RequestMethod.GET, EquipsResp::class.java)
        request.setCancelSign(mContext)
        request.addHeader("Authorization", "Basic YOUR_CREDENTIALS")
        CallServer.get().request(1, request, SlimResponseListener<EquipsResp>(mContext!!, object : ResponseListener<EquipsResp> {
            override fun onSucceed(what: Int, response: Response<EquipsResp>?) {
                if (response == null || response.get() == null) return
                if (!response.get().success) {
                    onFailed(what, response)
                    return
                }
                // A successful reply replaces the previous candidates; a null data list leaves
                // equips empty.
                equips.clear()
                val list = response.get().data
                if (list != null) {
                    for (equip in list) {
                        // Each item's ids is copied into zhuangbeiid before the items are stored.
                        equip.zhuangbeiid = equip.ids
                    }
                    equips.addAll(list)
                }
            }

            override fun onFailed(what: Int, response: Response<EquipsResp>?) {
                response?.get()?.msg?.let { toast(it) }
            }
        }))
    }

    // 装备列表
    private var equipmentAdapter: EquipAdapter? = null

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled or failed results leave both lists unchanged.
        if (resultCode != Activity.RESULT_OK) return
        when (requestCode) {
            200 -> {
                if (data == null) return
                val pickedEquips = data.getParcelableArrayListExtra<EquipsResp.Equip>("equips") ?: return
                // An empty pick is ignored, so the previous selection stays.
                if (pickedEquips.isEmpty()) return
                this.equips.clear()
                this.equips.addAll(pickedEquips)
                equipments.clear()
                // Only items with shuliang above zero are shown and submitted; for example, picks
                // with quantities 2, 0 and 1 give two rows, while equips keeps all three and is
                // what the picker receives next time.
                for (equip in this.equips) {
                    if (equip.shuliang > 0) {
                        equipments.add(equip)
                    }
                }
                equipmentAdapter?.notifyDataSetChanged()
                val parent = findViewById<FrameLayout>(R.id.equipments_parent)
                parent.visibility = View.VISIBLE
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancels every pending request tagged with this context through setCancelSign.
        mContext?.let { CallServer.get().cancelBySign(it) }
    }
}
