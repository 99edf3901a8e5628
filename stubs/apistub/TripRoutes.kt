/* Part of the API server stand-in (see ApiServer.kt): the open trips, joining a trip (score check, equipment, application), and
 * posting one (distance page, high-way cost, cost calculation, the post). */
package apistub

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import java.math.BigDecimal
import java.math.RoundingMode
import java.text.SimpleDateFormat
import java.util.Date

/**
 * Each handler looks up its rows in the server.store tables by id and edits those JsonObject rows
 * in place, replying with ok or returning early with fail. To post a trip, GetJuli has to run
 * first: it adds a "distances" row and a page named juli_<id>.html. GetGaosufei and GetFeiyong can
 * find that row again only from the page address passed to them as url, and they fail with 请重新计算路线
 * when it is missing.
 */
object TripRoutes {
    /** 油费 and 高速费 per km, both ways of the trip. */
    private const val FUEL_PER_KM = 0.6
    private const val TOLL_PER_KM = 0.45
    /** Below this score (users.score) a user may neither join nor post a trip. */
    private const val MIN_SCORE = 3.0

    fun register(server: ApiServer) {
        val store = server.store
        fun user(id: Int?) = store.table("users").firstOrNull { it.int("userid") == id }
        fun now() = SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(Date())
        fun lowScore(u: JsonObject) = (u.str("score")?.toDoubleOrNull() ?: 0.0) < MIN_SCORE
        // the distance calculation a page address names (…/juli_<ids>.html)
        fun calc(call: Call) = Regex("juli_(\\d+)\\.html$").find(call.str("url").orEmpty())?.groupValues?.get(1)?.toInt()
                ?.let { id -> store.table("distances").firstOrNull { it.int("ids") == id } }

        // may the user join (type 1) or post (type 0) a trip: a signed-in user whose score is high enough
        server.route("PbRoute/IsPubOrAdd") { call ->
            val u = user(call.int("userid")) ?: return@route fail("请先登录")
            if (lowScore(u)) return@route fail(if (call.int("type") == 1) "您的信用积分不足，暂不能加入行程" else "您的信用积分不足，暂不能发布行程")
            ok()
        }

        // the open trips, newest first, as TravelsResp.Travel for the user: own (ismypub), joined (sfjrg), and the
        // distance (juli) from jd/wd to the meeting point
        server.route("PbRoute/GetRouteList") { call ->
            val userid = call.int("userid")
            val rows = store.table("trips").filter { it.int("state") == 0 }.sortedByDescending { it.str("createtime") }
            ok(rows.page(call).json().map { e ->
                e.asJsonObject.apply {
                    fileUrls("uimage", "imgsmall", "imgslar")
                    getAsJsonArray("ddimgs").imageUrls()
                    addProperty("ismypub", if (int("userid") == userid) 1 else 0)
                    addProperty("sfjrg", if (store.table("orders").any { it.int("routeid") == int("ids") && it.int("userid") == userid && it.int("state") !in 4..5 }) 1 else 0)
                    val gather = JsonObject().also { it.addProperty("jd", str("jihedianjd")); it.addProperty("wd", str("jihedianwd")) }
                    if (call.double("jd") != null && call.double("wd") != null) addProperty("juli", String.format("%.1fkm", distance(gather, call.double("jd")!!, call.double("wd")!!)))
                }
            })
        }

        server.route("PbRoute/GetZhuangbei") { _ -> ok(store.table("equips").json()) }

        // JSON application: the seats leave the trip's syrs; the passenger's order (OrderRoutes) waits for the publisher
        server.route("PbRoute/ApplyAdd") { call ->
            val u = user(call.int("userid")) ?: return@route fail("请先登录")
            val trip = store.table("trips").firstOrNull { it.int("ids") == call.int("routeid") } ?: return@route fail("行程不存在")
            if (trip.int("userid") == u.int("userid")) return@route fail("不能加入自己发布的行程")
            if (trip.int("state") != 0) return@route fail("行程已出发或已取消")
            if (lowScore(u)) return@route fail("您的信用积分不足，暂不能加入行程")
            val renshu = call.int("renshu") ?: 0
            if (renshu <= 0) return@route fail("加入人数不合法")
            if (store.table("orders").any { it.int("routeid") == trip.int("ids") && it.int("userid") == u.int("userid") && it.int("state") !in 4..5 })
                return@route fail("您已加入该行程")
            if (renshu > trip.int("syrs")) return@route fail("剩余座位不足")
            val equips = StringBuilder()
            for (e in call.body?.getAsJsonArray("zblist") ?: JsonArray()) {
                val o = e.asJsonObject
                val equip = store.table("equips").firstOrNull { it.int("ids") == o.int("zhuangbeiid") } ?: return@route fail("装备不存在")
                if (o.int("shuliang") > 0) equips.append(if (equips.isEmpty()) "" else "，").append(equip.str("zbname")).append("x").append(o.int("shuliang"))
            }
            trip.addProperty("syrs", trip.int("syrs") - renshu)
            val id = store.nextId("orders", "ids")
            store.table("orders").add(JsonObject().apply {
                addProperty("ids", id)
                addProperty("orderno", SimpleDateFormat("yyyyMMddHHmm").format(Date()) + String.format("%03d", id))
                addProperty("routeid", trip.int("ids"))
                addProperty("userid", u.int("userid"))
                addProperty("renshu", renshu)
                addProperty("zblist", equips.toString())
                addProperty("price", trip.str("chengkezhichufeiyong"))
                addProperty("state", 0)
                addProperty("statestr", "待确认")
                addProperty("createtime", now())
            })
            ok(id.toString(), "申请成功")
        }

        // the distance between meeting point and destination; the reply is the address of a small page about it,
        // which the app loads before asking the high-way cost and the cost by that address
        server.route("PbRoute/GetJuli") { call ->
            val from = listOf("jihedianjd", "jihedianwd").map { call.double(it) }
            val to = listOf("muididijd", "muididiwd").map { call.double(it) }
            if (from.contains(null) || to.contains(null)) return@route fail("请选择集合地和目的地")
            val juli = round(distance(JsonObject().apply { addProperty("jd", from[0]); addProperty("wd", from[1]) }, to[0]!!, to[1]!!), 1)
            if (juli < 1) return@route fail("集合地与目的地距离过近")
            val highWay = call.int("sfzgs") == 1
            val id = store.nextId("distances", "ids")
            store.table("distances").add(JsonObject().apply {
                addProperty("ids", id)
                addProperty("juli", juli)
                addProperty("gaosufei", if (highWay) round(juli * 2 * TOLL_PER_KM, 2) else 0.0)
            })
            val name = "juli_$id.html"
            store.files[name] = ("<html><head><meta charset=\"utf-8\"><title>路线</title></head><body>" +
                    "<p>集合地 → 目的地 约${juli}公里，往返${if (highWay) "走" else "不走"}高速</p></body></html>").toByteArray()
            ok(ApiServer.fileUrl(name))
        }

        server.route("PbRoute/GetGaosufei") { call ->
            val c = calc(call) ?: return@route fail("请重新计算路线")
            ok(listOf(mapOf("price" to money(c.get("gaosufei").asDouble))))
        }

        // fuel both ways plus the tolls, shared by the driver and the passengers (renshu seats)
        server.route("PbRoute/GetFeiyong") { call ->
            val c = calc(call) ?: return@route fail("请重新计算路线")
            val renshu = call.int("renshu") ?: 0
            if (renshu <= 0) return@route fail("座位数不合法")
            val toll = c.get("gaosufei").asDouble
            val total = c.get("juli").asDouble * 2 * FUEL_PER_KM + toll
            val share = total / (renshu + 1)
            ok(mapOf("totalpeice" to money(total), "qitprice" to money(toll),
                    "chengkezhichufeiyong" to money(share), "chezhushouyifeiyong" to money(share * renshu)))
        }

        // JSON post of a trip; its images come as data URIs (kept in store.files), all seats are free
        server.route("PbRoute/AddRoute") { call ->
            val u = user(call.int("userid")) ?: return@route fail("请先登录")
            if (lowScore(u)) return@route fail("您的信用积分不足，暂不能发布行程")
            if (call.str("jihedian").isNullOrEmpty() || call.double("jihedianjd") == null || call.double("jihedianwd") == null) return@route fail("请选择集合地")
            if (call.str("muidididididian").isNullOrEmpty() || call.double("muididijd") == null || call.double("muididiwd") == null) return@route fail("请选择目的地")
            val format = SimpleDateFormat("yyyy-MM-dd HH:mm")
            val start = try { format.parse(call.str("starttime")) } catch (e: Exception) { return@route fail("请选择出发时间") }
            val end = try { format.parse(call.str("endtime")) } catch (e: Exception) { return@route fail("请选择返程时间") }
            if (!start.before(end)) return@route fail("返程时间需晚于出发时间")
            val renshu = call.int("renshu") ?: 0
            if (renshu <= 0) return@route fail("座位数不合法")
            val property = store.table("properties").firstOrNull { it.int("ids") == call.int("cdxzid") } ?: return@route fail("请选择垂钓性质")
            val water = store.table("waters").firstOrNull { it.int("ids") == call.int("syxzid") } ?: return@route fail("请选择水域选项")
            if (call.str("chengkezhichufeiyong").isNullOrEmpty()) return@route fail("请先计算费用")
            val images = call.body?.getAsJsonArray("ddimgs")?.map { it.asJsonObject }.orEmpty()
            if (images.isEmpty()) return@route fail("请上传集合地、目的地或车辆信息图片")
            val id = store.nextId("trips", "ids")
            val imgs = store.saveImages(images, "trip$id") ?: return@route fail("图片格式错误")
            store.table("trips").add(JsonObject().apply {
                addProperty("ids", id)
                addProperty("userid", u.int("userid"))
                addProperty("uname", u.str("uname"))
                addProperty("uimage", u.str("uimage"))
                addProperty("cdxx", property.str("cdxz"))
                addProperty("cdxzid", property.int("ids"))
                addProperty("shuiyu", water.str("cdxz"))
                addProperty("syxzid", water.int("ids"))
                listOf("muidididididian", "muididijd", "muididiwd", "jihedian", "jihedianjd", "jihedianwd", "cityname",
                        "starttime", "endtime", "totalpeice", "chezhushouyifeiyong", "qitprice", "chengkezhichufeiyong")
                        .forEach { addProperty(it, call.str(it)) }
                addProperty("reamk", call.str("reamk").orEmpty())
                addProperty("createtime", now())
                addProperty("sfzgs", if (call.int("sfzgs") == 1) 1 else 0)
                addProperty("syrs", renshu)
                addProperty("renshu", renshu)
                add("juli", null)
                addProperty("ismypub", 0)
                addProperty("sfjrg", 0)
                add("ddimgs", imgs)
                addProperty("imgsmall", imgs[0].asJsonObject.str("imgsmall"))
                addProperty("imgslar", imgs[0].asJsonObject.str("imgslar"))
                addProperty("state", 0)
            })
            ok(id.toString(), "发布成功")
        }
    }

    private fun round(v: Double, scale: Int) = BigDecimal(v).setScale(scale, RoundingMode.HALF_UP).toDouble()

    private fun money(v: Double) = BigDecimal(v.toString()).setScale(2, RoundingMode.HALF_UP).toPlainString()
}
