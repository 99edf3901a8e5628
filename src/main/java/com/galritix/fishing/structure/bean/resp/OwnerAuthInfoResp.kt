/*
 * Holds a response with a success flag, a message and a data list of Info records that may be
 * null.
 */
package com.galritix.fishing.structure.bean.resp

data class OwnerAuthInfoResp(
    var success: Boolean,
    var msg: String,
    var data: List<Info>?
) {
    data class Info(
        var ids: Int,
        var chepaihao: String,
        var pinpaixinghao: String,
        var carcolor: String,
        var jszzm: String?,
        var jszfm: String?,
        var userid: Int,
        var state: Int,
        var carstyle: String
    )
}
