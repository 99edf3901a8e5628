/*
 * Holds token fields of an auth response; only expires_in is non-nullable.
 */
package com.galritix.fishing.structure.bean.resp

data class WXAuthResp(
        var access_token: String?,
        var expires_in: Int,
        var refresh_token: String?,
        var openid: String?,
        var scope: String?,
        var unionid: String?
)
