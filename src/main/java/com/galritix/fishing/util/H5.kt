/*
 * Fetches the server's list of H5 pages and hands back, through an H5Getter callback, the one
 * whose ids equals the requested id.
 */
package com.galritix.fishing.util

import android.content.Context
import com.galritix.fishing.structure.bean.Link
import com.galritix.fishing.structure.bean.resp.H5Resp
import com.galritix.fishing.util.net.BeanRequest
import com.galritix.fishing.util.net.CallServer
import com.galritix.fishing.util.net.ResponseListener
import com.galritix.fishing.util.net.SCHEMA
import com.galritix.fishing.util.net.SlimResponseListener
import com.yanzhenjie.nohttp.RequestMethod
import com.yanzhenjie.nohttp.rest.Request
import com.yanzhenjie.nohttp.rest.Response

interface H5Getter {
    fun get(link: Link?)
}

/**
 * Hands the H5 page with [id] to [getter], or null when the server has no such page
 */
fun getH5(id: Int, context: Context, what: Int, getter: H5Getter) {
    val request: Request<H5Resp> = BeanRequest("${SCHEMA}user/Gett_waddress", RequestMethod.GET, H5Resp::class.java)
            .setCancelSign(context)
            .addHeader("Authorization", "Basic <AUTH_CREDENTIALS>")
    CallServer.get().request(what, request, SlimResponseListener(context, object : ResponseListener<H5Resp> {
        override fun onSucceed(what: Int, response: Response<H5Resp>?) {
            val resp = response?.get()
            // A missing body, an unsuccessful reply or no matching id all give null. Otherwise the
            // match is converted with shrink().
            getter.get(if (resp != null && resp.success) resp.data?.firstOrNull { it.ids == id }?.shrink() else null)
        }

        override fun onFailed(what: Int, response: Response<H5Resp>?) {
            // Failures also call the getter with null, so callers handle every miss through that
            // one null case.
            getter.get(null)
        }
    }))
}
