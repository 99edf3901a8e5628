/*
 * Builds a NoHttp request whose response body is turned into a string using the headers, logged,
 * then mapped by the shared lenient Gson onto the class given at construction; the two-argument
 * constructor defaults to POST.
 */
package com.galritix.fishing.util.net

import com.yanzhenjie.nohttp.Headers
import com.yanzhenjie.nohttp.Logger
import com.yanzhenjie.nohttp.RequestMethod
import com.yanzhenjie.nohttp.rest.RestRequest
import com.yanzhenjie.nohttp.rest.StringRequest

class BeanRequest<T>(url: String, method: RequestMethod, private val clazz: Class<T>) : RestRequest<T>(url, method) {

    override fun parseResponse(responseHeaders: Headers?, responseBody: ByteArray?): T {
        val result = StringRequest.parseResponseString(responseHeaders, responseBody)
        Logger.i(result)
        return CallServer.gson.fromJson(result, clazz)
    }

    constructor(url: String, clazz: Class<T>) : this(url, RequestMethod.POST, clazz)
}
