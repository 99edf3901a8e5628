/*
 * Takes a payment for a trip order (type 0) or a paid fish point (type 1). onCreate computes the
 * shown total and wires three pay-method toggles into payType. For trip orders only, it also loads
 * usable coupons into a list whose taps set chosenTicket. The pay button goes to PayClickListener.
 * The request methods below cover Alipay, WeChat, coupon and balance; each tags its request with
 * mContext so onDestroy can cancel them all, and on the failure paths shown here they restore the
 * button with resetButton.
 */
package com.galritix.fishing.structure.common

import android.os.Bundle
import android.os.Handler
import android.support.v7.widget.DefaultItemAnimator
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.CheckedTextView
import android.widget.TextView
import com.galritix.fishing.R
import com.galritix.fishing.base.BaseActivity
import com.galritix.fishing.base.ui.OnItemClickListener
import com.galritix.fishing.structure.bean.resp.Thin
import com.galritix.fishing.structure.bean.resp.TicketsResp
import com.galritix.fishing.structure.bean.resp.WXPayResp
import com.galritix.fishing.structure.biz.FishingApplication
import com.galritix.fishing.structure.biz.mine.adapter.TicketAdapter
import com.galritix.fishing.util.getId
import com.galritix.fishing.util.net.BeanRequest
import com.galritix.fishing.util.net.CallServer
import com.galritix.fishing.util.net.ResponseListener
import com.galritix.fishing.util.net.SCHEMA
import com.galritix.fishing.util.net.SCHEMA_PAY
import com.galritix.fishing.util.net.SlimResponseListener
import com.tencent.mm.opensdk.modelpay.PayReq
import com.yanzhenjie.nohttp.RequestMethod
import com.yanzhenjie.nohttp.rest.Response
import java.math.BigDecimal

/**
 * 支付: extra "type" (0 行程订单, 1 付费钓点), "tripId" (the trip, or the fish point for type 1), "order",
 * "price" (each) and "amount". The server works out the amount itself and checks the balance.
 */
class PayActivity : BaseActivity() {

    /**
     * This is the intent's type: 0 for a trip order, 1 for a paid fish point. It decides which id
     * payRequest sends and whether coupons show.
     */
    var flag = 0
    private var tripId = 0
    private var order: String? = null
    /**
     * Unit price times amount, or zero when the price extra is missing or not a number. For
     * example, price "12.5" with amount 2 gives 25.0, shown as "25.00元".
     */
    var priceReal: BigDecimal? = null
    // 1 支付宝 2 微信 3 余额
    var payType = 0
    var chosenTicket: TicketsResp.Ticket? = null
    /**
     * Backing list shared with ticketAdapter; requestTickets replaces its contents and then
     * notifies the adapter.
     */
    private val tickets = mutableListOf<TicketsResp.Ticket>()
    private var ticketAdapter: TicketAdapter? = null
    val handler = Handler()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_pay)
        flag = intent.getIntExtra("type", 0)
        tripId = intent.getIntExtra("tripId", 0)
        order = intent.getStringExtra("order")
        val amount = intent.getIntExtra("amount", 1)
        priceReal = try {
            BigDecimal(intent.getStringExtra("price")).multiply(BigDecimal(amount))
        } catch (e: Exception) {
            BigDecimal.ZERO
        }
        findViewById<TextView>(R.id.price).text = String.format("%s元", priceReal!!.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString())
        // The breakdown shows the raw price string, not the rounded total.
        findViewById<TextView>(R.id.info).text = if (flag == 0) String.format("行程车费 %s元 × %d人", intent.getStringExtra("price"), amount) else "付费钓点"

        // 支付方式
        val ways = listOf(findViewById<CheckedTextView>(R.id.pay_alipay), findViewById<CheckedTextView>(R.id.pay_wechat), findViewById<CheckedTextView>(R.id.pay_balance))
        // payType stays 0 until a method is tapped. Tapping the second view sets 2, which matches
        // the numbering above, and unchecks the other two.
        ways.forEachIndexed { index, way ->
            way.setOnClickListener {
                payType = index + 1
                ways.forEach { it.isChecked = it == way }
            }
        }

        // 优惠券（行程订单可用）
        findViewById<View>(R.id.tickets_parent).visibility = if (flag == 0) View.VISIBLE else View.GONE
        val list = findViewById<RecyclerView>(R.id.tickets)
        list.isNestedScrollingEnabled = false
        list.layoutManager = LinearLayoutManager(mContext)
        list.itemAnimator = DefaultItemAnimator()
        val choose = object : OnItemClickListener<TicketsResp.Ticket> {
            override fun onClick(view: View, position: Int, item: TicketsResp.Ticket) {
                // Tapping the chosen coupon again clears the choice, so the label returns to
                // 不使用优惠券.
                chosenTicket = if (chosenTicket == item) null else item
                findViewById<TextView>(R.id.ticket).text = chosenTicket?.let { "已选：${it.title}" } ?: "不使用优惠券"
            }
        }
        // The same listener handles taps on the row and on its action view, so either one selects.
        ticketAdapter = TicketAdapter(mContext!!, tickets).apply {
            setOnItemClickListener(choose)
            setOnItemActionClickListener(choose)
        }
        list.adapter = ticketAdapter

        findViewById<TextView>(R.id.button_pay).setOnClickListener(PayClickListener(this))

        // Fish point payments never load coupons, so the list stays empty and chosenTicket stays
        // null.
        if (flag == 0) requestTickets()
    }

    private fun requestTickets() {
        val request = BeanRequest("${SCHEMA}order/GetKyYhq", RequestMethod.GET, TicketsResp::class.java)
        request.setCancelSign(mContext)
        request.addHeader("Authorization", "Basic YOUR_CREDENTIALS")
        request.add("userid", mContext!!.getId())
        request.add("price", priceReal.toString())
        CallServer.get().request(0, request, SlimResponseListener(mContext!!, object : ResponseListener<TicketsResp> {
            override fun onSucceed(what: Int, response: Response<TicketsResp>?) {
                // A response without a body leaves the list as it was. A body with null data
                // clears the list.
                val resp = response?.get() ?: return
                tickets.clear()
                resp.data?.let { tickets.addAll(it) }
                ticketAdapter?.notifyDataSetChanged()
            }

            // On failure the list stays as it was, which is empty on the first load.
            override fun onFailed(what: Int, response: Response<TicketsResp>?) {
            }
        }))
    }

    /**
     * Common base for the Alipay, coupon and balance requests. ids carries the order string for
     * trip orders and tripId for type 1. requestWxPayParams repeats these fields itself because
     * its response type differs.
     */
    private fun payRequest(url: String) = BeanRequest(url, Thin::class.java).apply {
        setCancelSign(mContext)
        addHeader("Authorization", "Basic YOUR_CREDENTIALS")
        add("ids", if (flag == 0) order else tripId.toString())
        add("type", flag)
        add("userid", mContext!!.getId())
    }

    fun requestAliPayParams() {
        // The reply goes to AliPayResponseListener. Each request in this class uses its own what
        // code, from 0 to 4.
        CallServer.get().request(1, payRequest("${SCHEMA_PAY}AliPay/GetPayInfo"), SlimResponseListener(mContext!!, AliPayResponseListener(this)))
    }

    fun requestWxPayParams() {
        val api = (application as FishingApplication).wxApi
        // Without an API object or an installed WeChat app, no request is made and the pay button
        // is restored at once.
        if (api == null || !api.isWXAppInstalled) {
            toast("您还未安装微信客户端")
            resetButton()
            return
        }
        val request = BeanRequest("${SCHEMA_PAY}WxPay/GetPayInfo", WXPayResp::class.java)
        request.setCancelSign(mContext)
        request.addHeader("Authorization", "Basic YOUR_CREDENTIALS")
        request.add("ids", if (flag == 0) order else tripId.toString())
        request.add("type", flag)
        request.add("userid", mContext!!.getId())
        CallServer.get().request(2, request, SlimResponseListener(mContext!!, object : ResponseListener<WXPayResp> {
            override fun onSucceed(what: Int, response: Response<WXPayResp>?) {
                val data = response?.get()?.data
                if (data == null) {
                    // Missing data is handled as a failure, so the toast and the button reset
                    // happen in one place.
                    onFailed(what, response)
                    return
                }
                val req = PayReq()
                req.appId = data.appid
                req.partnerId = data.partnerid
                req.prepayId = data.prepayid
                req.packageValue = data.`package`
                req.nonceStr = data.noncestr
                req.timeStamp = data.timestamp
                req.sign = data.sign
                api.sendReq(req)
                // The button comes back as soon as the request is handed to WeChat, not when the
                // payment finishes.
                resetButton()
            }

            override fun onFailed(what: Int, response: Response<WXPayResp>?) {
                response?.get()?.msg?.let { toast(it) }
                resetButton()
            }
        }))
    }

    fun requestTicketConsume() {
        val request = payRequest("${SCHEMA}order/UseYhq")
        // Precondition: a coupon must be chosen, or chosenTicket!! throws.
        request.add("ticketid", chosenTicket!!.ids)
        CallServer.get().request(3, request, SlimResponseListener(mContext!!, BuyResponseListener(this)))
    }

    // 付费钓点：支付宝或微信
    fun requestPointPay() {
        // Any payType other than 1, including 0 when nothing was picked, goes to WeChat.
        if (payType == 1) requestAliPayParams() else requestWxPayParams()
    }

    // 余额支付
    fun requestBuy() {
        CallServer.get().request(4, payRequest("${SCHEMA}order/YuePay"), SlimResponseListener(mContext!!, BuyResponseListener(this)))
    }

    private fun resetButton() {
        findViewById<TextView>(R.id.button_pay).text = "去支付"
        findViewById<TextView>(R.id.button_pay).isClickable = true
    }

    override fun onDestroy() {
        super.onDestroy()
        handler.removeCallbacksAndMessages(null)
        // Every request here was tagged with mContext, so this cancels all those still running.
        mContext?.let { CallServer.get().cancelBySign(it) }
    }
}
