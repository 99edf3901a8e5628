/* Part of the API server stand-in (see ApiServer.kt): the notifications (table "messages"). */
package apistub

object MessageRoutes {
    fun register(server: ApiServer) {
        fun messages() = server.store.table("messages")

        // One page of a user's notices of one kind (showtype 1 消息通知, 2 系统通知), newest first.
        server.route("message/Gettzliebiaolist") { call ->
            val userId = call.int("userid") ?: return@route fail("缺少用户")
            val showType = call.int("showtype") ?: return@route fail("缺少通知类型")
            ok(messages().filter { it.int("userid") == userId && it.int("showtype") == showType }
                    .sortedByDescending { it.str("fbtime") }.page(call).json())
        }

        // Marks one of the user's notices read (state 0) and counts the reading.
        server.route("message/UpdateReadState") { call ->
            val message = messages().firstOrNull { it.int("nid") == call.int("nid") && it.int("userid") == call.int("userid") }
                    ?: return@route fail("通知不存在")
            message.addProperty("state", 0)
            message.addProperty("readnum", message.int("readnum") + 1)
            ok()
        }
    }
}
