/* Part of the API server stand-in (see ApiServer.kt): my spots, posting a spot, a spot's detail and comments. */
package apistub

import com.google.gson.JsonObject
import java.text.SimpleDateFormat
import java.util.Date

object FishPointRoutes {
    fun register(server: ApiServer) {
        val store = server.store
        fun spot(call: Call) = store.table("fishpoints").firstOrNull { it.int("ids") == call.int("ddid") }
        fun now() = SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(Date())

        // the user's own spots, newest first, whatever their review state
        server.route("diaodian/GetMyDiaodian") { call ->
            val userid = call.int("userid") ?: return@route fail("请先登录")
            val rows = store.table("fishpoints").filter { it.int("userid") == userid }.sortedByDescending { it.str("createtime") }
            ok(rows.page(call).map { fishPointReply(it, call.double("jd"), call.double("wd"), userid) })
        }

        // state 0 is under review and can't be deleted (the app hides its delete button)
        server.route("diaodian/DeleteMydd") { call ->
            val p = spot(call) ?: return@route fail("钓点不存在")
            if (p.int("userid") != call.int("userid")) return@route fail("只能删除自己的钓点")
            if (p.int("state") == 0) return@route fail("审核中的钓点不能删除")
            store.table("fishpoints").remove(p)
            ok()
        }

        // type 0 the fishing properties, 1 the waters
        server.route("diaodian/GetCDXZORSYXZ") { call ->
            when (call.int("type")) {
                0 -> ok(store.table("properties").json())
                1 -> ok(store.table("waters").json())
                else -> fail("类型错误")
            }
        }

        // JSON post; each of ddimgs carries the image as a data URI, kept in store.files; the spot waits for review
        server.route("diaodian/Adddiaodian") { call ->
            val userid = call.int("userid") ?: return@route fail("请先登录")
            val user = store.table("users").firstOrNull { it.int("userid") == userid } ?: return@route fail("用户不存在")
            if (call.str("ddname").isNullOrEmpty()) return@route fail("请输入钓点名称")
            val property = store.table("properties").firstOrNull { it.int("ids") == call.int("cdxzid") } ?: return@route fail("请选择垂钓性质")
            val water = store.table("waters").firstOrNull { it.int("ids") == call.int("syxz") } ?: return@route fail("请选择水域选项")
            val paid = call.int("sfyc") == 1
            if (paid && (call.double("price") ?: 0.0) <= 0) return@route fail("价格不合法")
            if (call.double("jd") == null || call.double("wd") == null || call.str("cityname").isNullOrEmpty()) return@route fail("请选取钓点位置")
            val images = call.body?.getAsJsonArray("ddimgs")?.map { it.asJsonObject }.orEmpty()
            if (images.size < 3) return@route fail("请至少上传3张钓点照片")
            val id = store.nextId("fishpoints", "ids")
            val imgs = store.saveImages(images, "dd$id") ?: return@route fail("图片格式错误")
            store.table("fishpoints").add(JsonObject().apply {
                addProperty("ids", id)
                addProperty("userid", userid)
                addProperty("createtime", now())
                addProperty("reamk", call.str("reamk"))
                addProperty("addressszdz", call.str("addressszdz") ?: call.str("cityname"))
                addProperty("addrssxxdz", call.str("addrssxxdz"))
                addProperty("cityname", call.str("cityname"))
                addProperty("jd", call.str("jd"))
                addProperty("wd", call.str("wd"))
                addProperty("uimage", user.str("uimage"))
                addProperty("uname", user.str("uname"))
                addProperty("state", 0)
                addProperty("statestr", "审核中")
                addProperty("sfyc", if (paid) 1 else 0)
                addProperty("sfycstr", if (paid) "有偿共享" else "免费共享")
                addProperty("ddname", call.str("ddname"))
                addProperty("cdxz", property.str("cdxz"))
                addProperty("cdxzid", property.str("ids"))
                addProperty("syxzstr", water.str("cdxz"))
                addProperty("syxzid", water.str("ids"))
                addProperty("lxfs", call.str("lxfs").orEmpty())
                addProperty("dzs", 0)
                addProperty("imgsmall", imgs[0].asJsonObject.str("imgsmall"))
                addProperty("imgslar", imgs[0].asJsonObject.str("imgslar"))
                addProperty("price", if (paid) call.str("price") else null)
                add("imgs", imgs)
            })
            ok(id.toString(), "发布成功，等待审核")
        }

        // one spot for the user: a paid spot only for its owner or one who bought it (purchases: userid, ddid)
        server.route("diaodian/GetDiaodianXq") { call ->
            val p = spot(call) ?: return@route fail("钓点不存在")
            val userid = call.int("userid")
            val bought = store.table("purchases").any { it.int("userid") == userid && it.int("ddid") == p.int("ids") }
            if (p.int("sfyc") == 1 && p.int("userid") != userid && !bought) return@route fail("购买后可查看详细地址和联系方式")
            ok(listOf(fishPointReply(p, call.double("jd"), call.double("wd"), p.int("userid"))))
        }

        // a spot's comments, newest first, with the commenter's name and picture
        server.route("diaodian/GetPinglun") { call ->
            val p = spot(call) ?: return@route fail("钓点不存在")
            val rows = store.table("comments").filter { it.int("ddid") == p.int("ids") }.sortedByDescending { it.int("ids") }
            ok(rows.page(call).json().map { c ->
                c.asJsonObject.apply {
                    val user = store.table("users").firstOrNull { it.int("userid") == int("fbzid") }
                    addProperty("uname", user?.str("uname"))
                    addProperty("uimage", fileUrl(user?.str("uimage")))
                }
            })
        }

        server.route("diaodian/AddPinglun") { call ->
            val p = spot(call) ?: return@route fail("钓点不存在")
            val userid = call.int("userid")
            if (store.table("users").none { it.int("userid") == userid }) return@route fail("请先登录")
            val content = call.str("plconent")?.trim()
            if (content.isNullOrEmpty()) return@route fail("请输入评论内容")
            store.table("comments").add(JsonObject().apply {
                addProperty("ids", store.nextId("comments", "ids"))
                addProperty("ddid", p.int("ids"))
                addProperty("fbzid", userid)
                addProperty("pltime", now())
                addProperty("plconent", content)
            })
            ok()
        }
    }
}
