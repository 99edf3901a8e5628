/*
 * Holds a user profile response keyed by openid and unionid; sex is its only non-nullable field.
 */
package com.galritix.fishing.structure.bean.resp

data class WXLoginResp(
        var openid: String?,
        var nickname: String?,
        var sex: Int,
        var language: String?,
        var city: String?,
        var province: String?,
        var country: String?,
        var headimgurl: String?,
        var unionid: String?
)
