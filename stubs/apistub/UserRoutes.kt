/*
 * Part of the API server stand-in (see ApiServer.kt): the account — personal info, trades, follows, user pages,
 * emergency contact, phone and verification codes, password, deregistering, real-name auth, bank cards and
 * withdrawing and the balance entries (tables "users", "trades", "follows", "cards", "codes", "moneys").
 */
package apistub

import com.google.gson.JsonObject

/**
 * Most handlers find the acting user by userid (AddSQ uses mlsid) and edit that JsonObject row in
 * place. In "cards", userid is stored as a string, so the path segments of GetMybanklist and
 * DeleteForMyBankCard are compared as text. SendYzm keeps one code per phone in "codes". CheckYzm
 * only matches that code, while UpdatePhone matches it and then deletes it.
 */
object UserRoutes {
    fun register(server: ApiServer) {
        val store = server.store
        fun users() = store.table("users")
        fun user(id: Int?) = users().firstOrNull { it.int("userid") == id }
        fun follows() = store.table("follows")
        fun cards() = store.table("cards")
        // auth_sm / czstate: -1 none, 0 under review, 1 failed, 2 done
        fun state(s: Int) = when (s) { 0 -> "审核中"; 1 -> "审核失败"; 2 -> "已认证"; else -> "去认证" }
        fun phoneOk(phone: String?) = phone != null && Regex("1\\d{10}").matches(phone)
        fun codeOk(phone: String?, code: String?) =
                !code.isNullOrEmpty() && store.table("codes").any { it.str("phone") == phone && it.str("code") == code }

        // the user's own info (UserResp)
        server.route("user/GetUserInfo") { call ->
            val u = user(call.int("userid")) ?: return@route fail("用户不存在")
            ok(listOf(u).json().onEach {
                it.asJsonObject.addProperty("uimage", fileUrl(u.str("uimage")))
                it.asJsonObject.addProperty("smstate", u.int("auth_sm"))
                it.asJsonObject.remove("password")
            })
        }

        // age (nl), gender (sex 0 男 / 1 女) and trade (hangye)
        server.route("user/UpdateUserInfo") { call ->
            val u = user(call.int("userid")) ?: return@route fail("用户不存在")
            val sex = call.int("sex")
            val hangye = call.str("hangye")?.takeIf { it.isNotEmpty() }
            if (sex != null && sex !in 0..1) return@route fail("性别错误")
            if (hangye != null && store.table("trades").none { it.str("hyname") == hangye }) return@route fail("行业不存在")
            call.str("nl")?.takeIf { it.isNotEmpty() }?.let { u.addProperty("nl", it) }
            sex?.let { u.addProperty("sex", it) }
            hangye?.let { u.addProperty("hangye", it) }
            ok(msg = "保存成功")
        }

        server.route("user/GetHangYe") { _ -> ok(store.table("trades").sortedBy { it.int("indexs") }.json()) }

        // the users `userid` follows, one page
        server.route("user/GetmyGz") { call ->
            val id = call.int("userid") ?: return@route fail("缺少用户")
            ok(follows().filter { it.int("userid") == id }.mapNotNull { user(it.int("gzuserid")) }.page(call).map {
                mapOf("gzuserid" to it.int("userid"), "uimage" to fileUrl(it.str("uimage")), "uname" to it.str("uname"), "score" to it.str("score"))
            })
        }

        server.route("user/Addguanzhu") { call ->
            val id = call.int("userid")
            val other = call.int("gzuserd")
            if (user(id) == null || user(other) == null) return@route fail("用户不存在")
            if (id == other) return@route fail("不能关注自己")
            if (follows().any { it.int("userid") == id && it.int("gzuserid") == other }) return@route fail("已关注")
            follows().add(JsonObject().apply {
                addProperty("gid", store.nextId("follows", "gid")); addProperty("userid", id); addProperty("gzuserid", other)
            })
            ok(msg = "关注成功")
        }

        server.route("user/Cancelguanzhu") { call ->
            if (!follows().removeIf { it.int("userid") == call.int("userid") && it.int("gzuserid") == call.int("gzuserd") })
                return@route fail("未关注该用户")
            ok(msg = "已取消关注")
        }

        // a user's page as seen by `userid`
        server.route("user/GetGrzhuye") { call ->
            val me = call.int("userid")
            val u = user(call.int("zhuyerenuserid")) ?: return@route fail("用户不存在")
            ok(listOf(mapOf("gruserid" to u.int("userid"), "uname" to u.str("uname"), "uimage" to fileUrl(u.str("uimage")),
                    "score" to u.str("score"), "nl" to u.str("nl"), "diaoling" to u.str("diaoling"),
                    "pinpaixinghao" to u.str("pinpaixinghao"), "carcolor" to u.str("carcolor"), "chepaihao" to u.str("chepaihao"),
                    "carstyle" to u.str("carstyle"), "smrzstr" to state(u.int("auth_sm")), "czrzstr" to state(u.int("czstate")),
                    "isguanzhu" to if (follows().any { it.int("userid") == me && it.int("gzuserid") == u.int("userid") }) 1 else 0,
                    "cxcs" to u.int("cxcs"), "sex" to u.int("sex"))))
        }

        // emergency contact: `phone` is the person, `gx` the relation
        server.route("user/updatePhonejinji") { call ->
            val u = user(call.int("userid")) ?: return@route fail("用户不存在")
            if (call.str("phone").isNullOrEmpty()) return@route fail("请填写紧急联系人")
            u.addProperty("jinjilianxiren", call.str("phone"))
            u.addProperty("jinjilianxirenguanxi", call.str("gx"))
            ok(msg = "保存成功")
        }

        // a verification code for a phone: kept in "codes" (this stand-in sends no SMS)
        server.route("user/SendYzm") { call ->
            val phone = call.str("phone")
            if (!phoneOk(phone)) return@route fail("请输入正确的手机号码")
            val code = (100000 + java.util.Random().nextInt(900000)).toString()
            store.table("codes").removeIf { it.str("phone") == phone }
            store.table("codes").add(JsonObject().apply { addProperty("phone", phone); addProperty("code", code) })
            ok(msg = "验证码已发送")
        }

        server.route("user/CheckYzm") { call ->
            if (!codeOk(call.str("phone"), call.str("code"))) return@route fail("验证码错误")
            ok(msg = "验证成功")
        }

        // binds a new phone to the user
        server.route("user/UpdatePhone") { call ->
            val u = user(call.int("userid")) ?: return@route fail("用户不存在")
            val phone = call.str("phone")
            if (!phoneOk(phone)) return@route fail("请输入正确的手机号码")
            if (!codeOk(phone, call.str("code"))) return@route fail("验证码错误")
            if (users().any { it.str("telphone") == phone && it !== u }) return@route fail("该手机号已被绑定")
            u.addProperty("telphone", phone)
            store.table("codes").removeIf { it.str("phone") == phone }
            ok(msg = "绑定成功")
        }

        server.route("user/UpdateUserPass") { call ->
            val u = users().firstOrNull { !call.str("telephone").isNullOrEmpty() && it.str("telphone") == call.str("telephone") }
                    ?: return@route fail("用户不存在")
            if ((call.str("pass")?.length ?: 0) < 8) return@route fail("密码过短, 请设置至少8位密码")
            u.addProperty("password", call.str("pass"))
            ok(msg = "设置成功")
        }

        // deregisters: the user, their follows and cards are gone
        server.route("user/zhuxiaozhanghao") { call ->
            val u = user(call.int("userid")) ?: return@route fail("用户不存在")
            if (u.str("telphone") != call.str("phone")) return@route fail("手机号码不匹配")
            users().remove(u)
            follows().removeIf { it.int("userid") == u.int("userid") || it.int("gzuserid") == u.int("userid") }
            cards().removeIf { it.str("userid") == u.int("userid").toString() }
            ok(msg = "注销成功")
        }

        // real-name auth (AuthInfoResp): none while never submitted
        server.route("user/GetSmrz") { call ->
            val u = user(call.int("userid")) ?: return@route fail("用户不存在")
            if (u.int("auth_sm") !in 0..2) return@route ok(emptyList<Any>())
            ok(listOf(mapOf("ids" to u.int("userid"), "realName" to u.str("realname"), "cardno" to u.str("cardno"),
                    "sfzzmz" to null, "sfzfmz" to null, "userid" to u.int("userid"), "state" to u.int("auth_sm"))))
        }

        server.route("user/AddSmrz") { call ->
            val u = user(call.int("userid")) ?: return@route fail("用户不存在")
            val cardno = call.str("cardno")
            if (call.str("realName").isNullOrEmpty() || cardno == null || !Regex("\\d{17}[\\dXx]").matches(cardno))
                return@route fail("请填写正确的姓名和身份证号码")
            when (u.int("auth_sm")) {
                0 -> return@route fail("实名认证审核中")
                2 -> return@route fail("已完成实名认证")
            }
            u.addProperty("realname", call.str("realName"))
            u.addProperty("cardno", cardno)
            u.addProperty("auth_sm", 0)
            ok(msg = "提交成功, 请等待审核")
        }

        // cards of a user: GetMybanklist/{user}/{page}/{limit}
        server.route("user/GetMybanklist") { call ->
            val id = call.segments.getOrNull(0) ?: return@route fail("缺少用户")
            val page = call.segments.getOrNull(1)?.toIntOrNull() ?: 1
            val limit = call.segments.getOrNull(2)?.toIntOrNull() ?: 10
            ok(cards().filter { it.str("userid") == id }.drop((page - 1) * limit).take(limit).json().onEach {
                it.asJsonObject.addProperty("logo", fileUrl(it.asJsonObject.str("logo")))
            })
        }

        // DeleteForMyBankCard/{user}/{card}
        server.route("user/DeleteForMyBankCard") { call ->
            if (!cards().removeIf { it.str("userid") == call.segments.getOrNull(0) && it.str("bid") == call.segments.getOrNull(1) })
                return@route fail("银行卡不存在")
            ok(msg = "删除成功")
        }

        server.route("user/AddMyBankCard") { call ->
            val u = user(call.int("userid")) ?: return@route fail("用户不存在")
            val fields = listOf("realname", "bankname", "zhihang", "bankno", "telphone")
            if (fields.any { call.str(it).isNullOrEmpty() }) return@route fail("请填写完整的银行卡信息")
            if (!Regex("\\d{12,19}").matches(call.str("bankno")!!)) return@route fail("请输入正确的银行卡号")
            cards().add(JsonObject().apply {
                addProperty("bid", store.nextId("cards", "bid"))
                addProperty("userid", u.int("userid").toString())
                fields.forEach { addProperty(it, call.str(it)) }
                addProperty("logo", "bank.png")
            })
            ok(msg = "添加成功")
        }

        // withdraws `price` from the balance of `mlsid` to one of their cards (yhkid)
        server.route("user/AddSQ") { call ->
            val u = user(call.int("mlsid")) ?: return@route fail("用户不存在")
            if (cards().none { it.int("bid") == call.int("yhkid") && it.str("userid") == u.int("userid").toString() })
                return@route fail("银行卡不存在")
            val price = call.str("price")?.toBigDecimalOrNull()
            if (price == null || price.signum() <= 0 || price.scale() > 2) return@route fail("提现金额错误")
            if (price > store.balance(u)) return@route fail("余额不足")
            store.credit(u, price.negate(), "提现")
            ok(msg = "提现申请已提交")
        }

        // the user's balance entries (made by store.credit), newest first
        server.route("user/GetYueMingxi") { call ->
            val u = user(call.int("userid")) ?: return@route fail("用户不存在")
            ok(store.table("moneys").filter { it.int("userid") == u.int("userid") }.sortedByDescending { it.int("jid") }.page(call).json())
        }
    }
}
