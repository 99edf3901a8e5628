/*
 * Holds a response with a success flag, a message and nullable nested payment fields.
 */
package com.galritix.fishing.structure.bean.resp

data class WXPayResp(
    var success: Boolean,
    var msg: String,
    var data: Inner?
) {
    /**
     * Backticks let the field be named package, a reserved word in Kotlin.
     */
    data class Inner(
        var appid: String,
        var noncestr: String,
        var `package`: String,
        var partnerid: String,
        var prepayid: String,
        var sign: String,
        var timestamp: String
    )
}
