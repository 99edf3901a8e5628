/* Part of the API server stand-in (see ApiServer.kt): areas, H5 links, app updates, the city's fish spots. */
package apistub

import com.google.gson.JsonArray
import com.google.gson.JsonObject

object CommonRoutes {
    fun register(server: ApiServer) {
        val store = server.store

        // provinces: each row keeps the province name in `city` too (CityChooseActivity shows `city`)
        server.route("area/GetProvince") { _ ->
            val provinces = store.table("cities").mapNotNull { it.str("province") }.distinct()
            cities(provinces.mapIndexed { i, p -> JsonObject().apply {
                addProperty("ids", (i + 1).toString()); addProperty("province", p); addProperty("city", p)
            } })
        }

        server.route("area/GetCityByProvinceName") { call ->
            val province = call.str("province")
            if (province.isNullOrEmpty()) return@route mapOf("success" to false, "msg" to "请选择省份", "modelList" to null)
            val rows = store.table("cities").filter { it.str("province") == province }
            if (rows.isEmpty()) mapOf("success" to false, "msg" to "没有该省份", "modelList" to null)
            else cities(rows)
        }

        // H5 pages: `val` is the address of the page this server serves
        server.route("user/Gett_waddress") { _ ->
            ok(store.table("h5links").filter { it.int("able") == 1 }.json().onEach {
                it.asJsonObject.addProperty("val", fileUrl(it.asJsonObject.str("val")))
            })
        }

        // the latest version for the platform `type` (0 Android)
        server.route("user/GetUpdateApp") { call ->
            val type = call.int("type") ?: 0
            ok(store.table("updates").filter { it.int("type") == type }.json())
        }

        // the spots of a city: type 0 free, 1 paid (newest first), 2 all of them by distance from jd/wd
        server.route("diaodian/GetDiaodianList") { call ->
            val city = call.str("city")
            val type = call.int("type") ?: 0
            if (city.isNullOrEmpty()) return@route fail("请选择城市")
            if (type !in 0..2) return@route fail("类型错误")
            val jd = call.double("jd")
            val wd = call.double("wd")
            if (type == 2 && (jd == null || wd == null)) return@route fail("获取位置失败")
            val rows = store.table("fishpoints").filter {
                it.str("addressszdz").orEmpty().contains(city) && it.int("state") != 2 && (type == 2 || it.int("sfyc") == type)
            }
            val sorted = if (type == 2) rows.sortedBy { distance(it, jd!!, wd!!) }
            else rows.sortedByDescending { it.str("createtime") }
            ok(sorted.page(call).map { fishPointReply(it, jd, wd, call.int("userid")) })
        }
    }

    private fun cities(rows: List<JsonObject>) = mapOf("success" to true, "msg" to "成功", "modelList" to rows.json())
}

/** A file name of the data as the address this server serves it at (addresses stay as they are). */
fun fileUrl(name: String?): String? =
        if (name.isNullOrEmpty() || name.startsWith("http")) name else ApiServer.fileUrl(name)

/** The named fields' file names as addresses; for a list of images, each image's imgsmall and imgslar. */
fun JsonObject.fileUrls(vararg names: String): JsonObject = apply { names.forEach { addProperty(it, fileUrl(str(it))) } }

fun JsonArray?.imageUrls() = this?.forEach { it.asJsonObject.fileUrls("imgsmall", "imgslar") }

/** Kilometres between a spot and the point jd/wd (longitude/latitude). */
fun distance(p: JsonObject, jd: Double, wd: Double): Double {
    val lng = p.str("jd")?.toDoubleOrNull() ?: return Double.MAX_VALUE
    val lat = p.str("wd")?.toDoubleOrNull() ?: return Double.MAX_VALUE
    val r = Math.PI / 180
    val a = Math.pow(Math.sin((lat - wd) * r / 2), 2.0) +
            Math.cos(lat * r) * Math.cos(wd * r) * Math.pow(Math.sin((lng - jd) * r / 2), 2.0)
    return 2 * 6371.0 * Math.asin(Math.sqrt(a))
}

/**
 * A spot as the app reads it (FishPointsResp.FishPoint): image names as addresses, `juli` from jd/wd,
 * a paid spot's contact and exact address kept from everyone but its owner (`userid`), its point (jd/wd) from everyone
 * but its owner and its buyers.
 */
fun fishPointReply(p: JsonObject, jd: Double?, wd: Double?, userid: Int?): JsonObject = p.deepCopy().apply {
    fileUrls("uimage", "imgsmall", "imgslar")
    (get("imgs") as? JsonArray).imageUrls()
    if (jd != null && wd != null) addProperty("juli", String.format("%.2f", distance(p, jd, wd)))
    if (int("sfyc") == 1 && int("userid") != userid) {
        addProperty("lxfs", "")
        addProperty("addrssxxdz", str("addressszdz"))
        if (ApiServer.store.table("purchases").none { it.int("userid") == userid && it.int("ddid") == int("ids") }) {
            remove("jd")
            remove("wd")
        }
    }
}
