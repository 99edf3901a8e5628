/* Part of the API server stand-in (see ApiServer.kt): trip orders (table "orders": a passenger's seats on a trip
 * of "trips"), the publisher's passengers, accept / reject, cancelling with a reason, sign in (出发) and sign out
 * (结束) of a trip, paying from the balance (users.balance) or with a ticket ("tickets"), the parameters of the
 * Alipay / WeChat payments, buying a paid fish spot ("purchases"), and rating a finished trip ("levels"). */
package apistub

import com.google.gson.JsonObject
import java.math.BigDecimal
import java.math.RoundingMode
import java.net.URLEncoder
import java.security.MessageDigest
import java.text.SimpleDateFormat
import java.util.Date

object OrderRoutes {
    /** Order states: 0 待确认 (the publisher decides), 1 待付款, 2 待出发 (paid), 3 行程中, 4 已拒绝, 5 已取消, 9 待评价, 11 已完成. */
    private val ORDER_STATES = mapOf(0 to "待确认", 1 to "待付款", 2 to "待出发", 3 to "行程中", 4 to "已拒绝", 5 to "已取消", 9 to "待评价", 11 to "已完成")
    /** Trip states: 0 待出发, 1 行程中, 2 已完成, 3 已取消. */
    private val TRIP_STATES = mapOf(0 to "待出发", 1 to "行程中", 2 to "已完成", 3 to "已取消")

    fun register(server: ApiServer) {
        val store = server.store
        fun users() = store.table("users")
        fun user(id: Int?) = users().firstOrNull { it.int("userid") == id }
        fun trip(id: Int?) = store.table("trips").firstOrNull { it.int("ids") == id }
        fun order(id: Int?) = store.table("orders").firstOrNull { it.int("ids") == id }
        fun now() = SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(Date())
        fun setState(order: JsonObject, state: Int) {
            order.addProperty("state", state)
            order.addProperty("statestr", ORDER_STATES[state])
        }
        fun fare(order: JsonObject) = BigDecimal(order.str("price") ?: trip(order.int("routeid"))?.str("chengkezhichufeiyong") ?: "0")
                .multiply(BigDecimal(order.int("renshu"))).setScale(2, RoundingMode.HALF_UP)
        // a trip not yet started whose return time has passed
        fun expired(trip: JsonObject) = trip.int("state") == 0 &&
                (try { SimpleDateFormat("yyyy-MM-dd HH:mm").parse(trip.str("endtime")).before(Date()) } catch (e: Exception) { false })
        // seats of a cancelled or rejected order go back to the trip, a paid fare (balance or ticket) back to the passenger
        fun release(order: JsonObject) {
            trip(order.int("routeid"))?.let { it.addProperty("syrs", it.int("syrs") + order.int("renshu")) }
            if (order.int("state") == 2) {
                val ticket = store.table("tickets").firstOrNull { it.int("ids") == order.int("ticketid") }
                if (ticket != null) {
                    ticket.addProperty("yhqsl", ticket.int("yhqsl") + 1)
                    ticket.addProperty("type", 0)
                    ticket.addProperty("typestr", "拼车可用")
                } else user(order.int("userid"))?.let { store.credit(it, fare(order), "行程退款") }
            }
        }

        // the order of a passenger (type 0, ids = order) or the trip of its publisher (type 1, ids = trip), as TripsResp.Trip
        server.route("order/GetDingdanxq") { call ->
            val userid = call.int("userid")
            val o = if (call.int("type") == 1) null else order(call.int("ids"))?.takeIf { it.int("userid") == userid } ?: return@route fail("订单不存在")
            val t = (if (o == null) trip(call.int("ids"))?.takeIf { it.int("userid") == userid } else trip(o.int("routeid"))) ?: return@route fail("行程不存在")
            val driver = user(t.int("userid"))
            val images = t.getAsJsonArray("ddimgs")?.deepCopy()
            images.imageUrls()
            val state = o?.int("state") ?: t.int("state")
            ok(mapOf("ids" to t.int("ids"), "orderno" to o?.str("orderno"), "userid" to t.int("userid"),
                    "uname" to driver?.str("uname"), "uimage" to fileUrl(driver?.str("uimage")), "telphone" to driver?.str("telphone"),
                    "jihedian" to t.str("jihedian"), "muidididididian" to t.str("muidididididian"), "starttime" to t.str("starttime"),
                    "endtime" to t.str("endtime"), "cdxx" to t.str("cdxx"), "shuiyu" to t.str("shuiyu"), "reamk" to t.str("reamk"),
                    "chengkezhichufeiyong" to (o?.str("price") ?: t.str("chengkezhichufeiyong")), "renshu" to (o ?: t).int("renshu"),
                    "syrs" to t.int("syrs"), "state" to state,
                    "statestr" to (if (o == null) TRIP_STATES[state] else ORDER_STATES[state]),
                    "sfyjgq" to (if (expired(t) && state <= 2) 1 else 0), "ddimgs" to images))
        }

        // the passengers of one's own trip
        server.route("order/GetChengke") { call ->
            val t = trip(call.int("routeid"))?.takeIf { it.int("userid") == call.int("userid") } ?: return@route fail("行程不存在")
            ok(store.table("orders").filter { it.int("routeid") == t.int("ids") }.map { o ->
                val u = user(o.int("userid"))
                mapOf("ids" to o.int("ids"), "orderno" to o.str("orderno"), "uimage" to fileUrl(u?.str("uimage")), "uname" to u?.str("uname"),
                        "score" to u?.str("score"), "telphone" to u?.str("telphone"), "state" to o.int("state"),
                        "statestr" to ORDER_STATES[o.int("state")], "renshu" to o.int("renshu"), "zblist" to o.str("zblist"),
                        "userid" to o.int("userid"))
            })
        }

        // the publisher accepts (state 1: the passenger may pay) or rejects (4: the seats are free again) an application
        server.route("order/ShenheChengke") { call ->
            val o = order(call.int("ids")) ?: return@route fail("订单不存在")
            if (trip(o.int("routeid"))?.int("userid") != call.int("userid")) return@route fail("无权操作该订单")
            if (o.int("state") != 0) return@route fail("该申请已处理")
            when (call.int("state")) {
                1 -> setState(o, 1)
                4 -> { release(o); setState(o, 4) }
                else -> return@route fail("操作不合法")
            }
            ok()
        }

        // reasons for cancelling an order or a join (type 0/1), or a trip (type 2)
        server.route("order/GetQuxiaoyy") { call ->
            val kind = if (call.int("type") == 2) 1 else 0
            ok(store.table("reasons").filter { it.int("type") == kind }.json())
        }

        // cancel with a reason: an application (type 0, state 0), a join (1, accepted or paid) or one's trip (2, not started)
        server.route("order/Quxiao") { call ->
            val type = call.int("type") ?: 0
            val reason = store.table("reasons").firstOrNull { it.int("ids") == call.int("reasonid") && it.int("type") == (if (type == 2) 1 else 0) }
                    ?: return@route fail("请选择取消原因")
            if (type == 2) {
                val t = trip(call.int("ids"))?.takeIf { it.int("userid") == call.int("userid") } ?: return@route fail("行程不存在")
                if (t.int("state") != 0) return@route fail("行程已出发，不能取消")
                store.table("orders").filter { it.int("routeid") == t.int("ids") && it.int("state") <= 2 }.forEach { release(it); setState(it, 5) }
                t.addProperty("state", 3)
                t.addProperty("cancel", reason.str("cancel"))
                return@route ok(msg = "行程已取消")
            }
            val o = order(call.int("ids"))?.takeIf { it.int("userid") == call.int("userid") } ?: return@route fail("订单不存在")
            if (if (type == 0) o.int("state") != 0 else o.int("state") !in 1..2) return@route fail("订单状态已变化，请刷新")
            release(o)
            setState(o, 5)
            o.addProperty("cancel", reason.str("cancel"))
            ok(msg = "取消成功")
        }

        // the amount of a payment: an accepted unpaid order of the user (type 0) or a paid spot not yet bought (type 1)
        fun payable(call: Call): Pair<JsonObject, BigDecimal>? {
            val userid = call.int("userid")
            if (call.int("type") == 1) {
                val p = store.table("fishpoints").firstOrNull { it.int("ids") == call.int("ids") && it.int("sfyc") == 1 } ?: return null
                if (p.int("userid") == userid || store.table("purchases").any { it.int("userid") == userid && it.int("ddid") == p.int("ids") }) return null
                return p to BigDecimal(p.str("price") ?: "0").setScale(2, RoundingMode.HALF_UP)
            }
            val o = order(call.int("ids"))?.takeIf { it.int("userid") == userid && it.int("state") == 1 } ?: return null
            return o to fare(o)
        }

        // pays from the balance, which must cover the amount
        server.route("order/YuePay") { call ->
            val u = user(call.int("userid")) ?: return@route fail("请先登录")
            val (item, amount) = payable(call) ?: return@route fail(if (call.int("type") == 1) "该钓点无需购买" else "订单无需支付")
            if (store.balance(u) < amount) return@route fail("余额不足")
            store.credit(u, amount.negate(), if (call.int("type") == 1) "购买钓点" else "支付车费")
            if (call.int("type") == 1) {
                store.table("purchases").add(JsonObject().apply {
                    addProperty("ids", store.nextId("purchases", "ids"))
                    addProperty("userid", u.int("userid"))
                    addProperty("ddid", item.int("ids"))
                    addProperty("price", amount.toPlainString())
                    addProperty("gmtime", now())
                })
            } else {
                setState(item, 2)
                item.addProperty("paytype", 3)
            }
            ok(msg = "支付成功")
        }

        // the user's unused tickets that cover the price
        server.route("order/GetKyYhq") { call ->
            val price = call.str("price")?.toBigDecimalOrNull() ?: BigDecimal.ZERO
            ok(store.table("tickets").filter {
                it.int("userid") == call.int("userid") && it.int("type") == 0 && it.int("yhqsl") > 0 && BigDecimal(it.str("price") ?: "0") >= price
            }.json())
        }

        // pays an order with one of the user's tickets, worth at least the fare
        server.route("order/UseYhq") { call ->
            if (call.int("type") == 1) return@route fail("优惠券仅限拼车订单使用")
            val (o, amount) = payable(call) ?: return@route fail("订单无需支付")
            val ticket = store.table("tickets").firstOrNull { it.int("ids") == call.int("ticketid") && it.int("userid") == call.int("userid") && it.int("type") == 0 && it.int("yhqsl") > 0 }
                    ?: return@route fail("优惠券不可用")
            if (BigDecimal(ticket.str("price") ?: "0") < amount) return@route fail("优惠券面额不足")
            ticket.addProperty("yhqsl", ticket.int("yhqsl") - 1)
            if (ticket.int("yhqsl") == 0) {
                ticket.addProperty("type", -1)
                ticket.addProperty("typestr", "已使用")
            }
            setState(o, 2)
            o.addProperty("ticketid", ticket.int("ids"))
            ok(msg = "支付成功")
        }

        // the signed order string the Alipay SDK takes
        server.route("AliPay/GetPayInfo") { call ->
            val (item, amount) = payable(call) ?: return@route fail("订单无需支付")
            val content = ApiServer.gson.toJson(mapOf("out_trade_no" to "${call.int("type")}_${item.int("ids")}_${System.currentTimeMillis()}",
                    "total_amount" to amount.toPlainString(), "subject" to (if (call.int("type") == 1) "付费钓点" else "拼车车费"),
                    "product_code" to "QUICK_MSECURITY_PAY"))
            val params = linkedMapOf("app_id" to "2030051200000001", "biz_content" to content, "charset" to "utf-8",
                    "method" to "alipay.trade.app.pay", "sign_type" to "RSA2", "timestamp" to now(), "version" to "1.0")
            val text = params.entries.joinToString("&") { "${it.key}=${it.value}" }
            ok(params.entries.joinToString("&") { "${it.key}=${URLEncoder.encode(it.value, "UTF-8")}" } + "&sign=" + sign(text))
        }

        // the fields of a WeChat PayReq
        server.route("WxPay/GetPayInfo") { call ->
            val (item, amount) = payable(call) ?: return@route fail("订单无需支付")
            val fields = linkedMapOf("appid" to "wx5f7a3c9e2b1d4068", "noncestr" to sign("${item.int("ids")}${System.nanoTime()}").take(32),
                    "package" to "Sign=WXPay", "partnerid" to "1500000001",
                    "prepayid" to "wx${System.currentTimeMillis()}${amount.movePointRight(2).toInt()}", "timestamp" to (System.currentTimeMillis() / 1000).toString())
            fields["sign"] = sign(fields.entries.joinToString("&") { "${it.key}=${it.value}" }).take(32).toUpperCase()
            ok(fields)
        }

        // the publisher starts the trip: paid passengers go along, the unpaid ones are cancelled
        server.route("order/Qiandao") { call ->
            val t = trip(call.int("ids"))?.takeIf { it.int("userid") == call.int("userid") } ?: return@route fail("行程不存在")
            if (t.int("state") != 0) return@route fail("行程已出发或已结束")
            if (expired(t)) return@route fail("行程已过期")
            store.table("orders").filter { it.int("routeid") == t.int("ids") }.forEach {
                when (it.int("state")) {
                    2 -> setState(it, 3)
                    0, 1 -> { release(it); setState(it, 5) }
                }
            }
            t.addProperty("state", 1)
            ok(msg = "签到成功")
        }

        // the publisher ends the trip: the fares kept by the platform go to the publisher, the passengers may rate
        server.route("order/Qiantui") { call ->
            val t = trip(call.int("ids"))?.takeIf { it.int("userid") == call.int("userid") } ?: return@route fail("行程不存在")
            if (t.int("state") != 1) return@route fail("行程未出发")
            val driver = user(t.int("userid"))!!
            store.table("orders").filter { it.int("routeid") == t.int("ids") && it.int("state") == 3 }.forEach {
                store.credit(driver, fare(it), "行程收入")
                setState(it, 9)
            }
            t.addProperty("state", 2)
            ok(msg = "行程已结束")
        }

        server.route("order/GetDengji") { _ -> ok(store.table("levels").json()) }

        // a passenger rates the publisher's fishing level after the trip
        server.route("order/AddPingjia") { call ->
            val o = order(call.int("ids"))?.takeIf { it.int("userid") == call.int("userid") } ?: return@route fail("订单不存在")
            if (o.int("state") != 9) return@route fail("行程结束后才能评价")
            val level = store.table("levels").firstOrNull { it.int("ids") == call.int("levelid") } ?: return@route fail("请选择一个钓鱼级别")
            o.addProperty("levelid", level.int("ids"))
            setState(o, 11)
            ok(msg = "评价成功")
        }
    }

    private fun sign(text: String) = MessageDigest.getInstance("SHA-256").digest(text.toByteArray()).joinToString("") { "%02x".format(it) }
}
