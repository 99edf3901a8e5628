/*
 * Lets the user pick one cancellation reason and then sends the cancel call for whatever the
 * "flag" extra selects. onCreate reads the extras, sets the toolbar title, wires the reason list
 * and the submit button, and then calls requestReasons. requestReasons fills the shared reasons
 * list and clears the adapter's selection. The submit button passes the selected Reason to
 * requestCancel, which keeps the button disabled until the server answers. Both requests carry
 * mContext as their cancel sign, so onDestroy can drop any that are still pending.
 */
package com.galritix.fishing.structure.biz.trip

import android.app.Activity
import android.os.Bundle
import android.support.v7.widget.DefaultItemAnimator
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView
import com.galritix.fishing.R
import com.galritix.fishing.base.BaseActivity
import com.galritix.fishing.base.ui.OnItemClickListener
import com.galritix.fishing.structure.bean.resp.ReasonsResp
import com.galritix.fishing.structure.bean.resp.Thin
import com.galritix.fishing.structure.biz.trip.adapter.ReasonAdapter
import com.galritix.fishing.structure.common.Toolbar
import com.galritix.fishing.util.getId
import com.galritix.fishing.util.net.BeanRequest
import com.galritix.fishing.util.net.CallServer
import com.galritix.fishing.util.net.ResponseListener
import com.galritix.fishing.util.net.SCHEMA
import com.galritix.fishing.util.net.SlimResponseListener
import com.yanzhenjie.nohttp.RequestMethod
import com.yanzhenjie.nohttp.rest.Response

/**
 * 取消: extra "order" (the order id, or the trip id for flag 2) and "flag" (0 取消订单, 1 取消加入, 2 取消行程).
 * One reason must be chosen; RESULT_OK once the server has cancelled.
 */
class CancelActivity : BaseActivity() {

    /**
     * Sent as "ids" in the cancel call. onCreate finishes early when it is null or empty, so later
     * code can treat it as present.
     */
    private var order: String? = null
    /**
     * Sent as "type" with both requests, so the reason list and the cancel call always use the
     * same value. A missing extra gives 0.
     */
    private var flag = 0
    /**
     * Backing list shared with the adapter. It is changed in place, so the adapter sees new
     * reasons once notifyDataSetChanged is called.
     */
    private val reasons = mutableListOf<ReasonsResp.Reason>()
    private var mAdapter: ReasonAdapter? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_cancel)
        order = intent.getStringExtra("order")
        flag = intent.getIntExtra("flag", 0)
        if (order.isNullOrEmpty()) {
            finish()
            return
        }
        // Any flag other than 0 or 1 gets the third title, not only 2.
        findViewById<Toolbar>(R.id.toolbar).setTbTitle(when (flag) {
            0 -> "取消订单"
            1 -> "取消加入"
            else -> "取消行程"
        })

        val list = findViewById<RecyclerView>(R.id.list_view)
        list.layoutManager = LinearLayoutManager(mContext)
        list.itemAnimator = DefaultItemAnimator()
        mAdapter = ReasonAdapter(mContext!!, reasons).apply {
            setOnItemClickListener(object : OnItemClickListener<ReasonsResp.Reason> {
                override fun onClick(view: View, position: Int, item: ReasonsResp.Reason) {
                    // select stores the tapped position as an index into reasons, and the submit
                    // handler reads it back. Every row is redrawn, not only the tapped one.
                    select = position
                    notifyDataSetChanged()
                }
            })
        }
        list.adapter = mAdapter

        findViewById<TextView>(R.id.button_submit).setOnClickListener {
            // select is -1 after every reload, so nothing is sent until a row is tapped. An index
            // left over from a longer list also fails this check.
            if (mAdapter!!.select !in reasons.indices) {
                toast("请选择取消原因")
            } else {
                requestCancel(reasons[mAdapter!!.select])
            }
        }

        requestReasons()
    }

    private fun requestReasons() {
        val request = BeanRequest("${SCHEMA}order/GetQuxiaoyy", RequestMethod.GET, ReasonsResp::class.java)
        request.setCancelSign(mContext)
        request.addHeader("Authorization", "Basic YOUR_CREDENTIALS")
        request.add("type", flag)
        // what code 0 here and 1 for the cancel call only label the two requests of this screen.
        CallServer.get().request(0, request, SlimResponseListener(mContext!!, object : ResponseListener<ReasonsResp> {
            override fun onSucceed(what: Int, response: Response<ReasonsResp>?) {
                // A null response or body is dropped silently. Only a body with success false
                // reaches onFailed and its toast.
                val resp = response?.get() ?: return
                if (!resp.success) {
                    onFailed(what, response)
                    return
                }
                reasons.clear()
                // A null data field leaves the list empty, and the submit check then fails for
                // every tap.
                resp.data?.let { reasons.addAll(it) }
                // Reset because an index into the old list no longer points at the same reason.
                mAdapter?.select = -1
                mAdapter?.notifyDataSetChanged()
            }

            override fun onFailed(what: Int, response: Response<ReasonsResp>?) {
                response?.get()?.msg?.let { toast(it) }
            }
        }))
    }

    private fun requestCancel(reason: ReasonsResp.Reason) {
        val button = findViewById<TextView>(R.id.button_submit)
        // Blocked while the call runs, so the same cancel can't be sent twice. onFailed re-enables
        // it; success finishes the activity instead.
        button.isClickable = false
        button.text = "请求中..."
        val request = BeanRequest("${SCHEMA}order/Quxiao", Thin::class.java)
        request.setCancelSign(mContext)
        request.addHeader("Authorization", "Basic YOUR_CREDENTIALS")
        request.add("ids", order)
        request.add("type", flag)
        request.add("reasonid", reason.ids)
        request.add("userid", mContext!!.getId())
        CallServer.get().request(1, request, SlimResponseListener(mContext!!, object : ResponseListener<Thin> {
            override fun onSucceed(what: Int, response: Response<Thin>?) {
                val resp = response?.get() ?: return
                if (!resp.success) {
                    onFailed(what, response)
                    return
                }
                toast("取消成功")
                // This is the only place the caller gets RESULT_OK. Leaving by back keeps the
                // default cancelled result.
                setResult(Activity.RESULT_OK)
                finish()
            }

            override fun onFailed(what: Int, response: Response<Thin>?) {
                response?.get()?.msg?.let { toast(it) }
                button.isClickable = true
                // Restores the label that was replaced with "请求中..." above.
                button.text = "确认取消"
            }
        }))
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancels pending requests tagged with the same sign through setCancelSign(mContext).
        mContext?.let { CallServer.get().cancelBySign(it) }
    }
}
