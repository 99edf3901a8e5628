/*
 * Holds an auth-info response: success flag, message and an optional list of Info records with
 * name, card number, optional ID-card front/back fields and state.
 */
package com.galritix.fishing.structure.bean.resp

data class AuthInfoResp(
        var success: Boolean,
        var msg: String,
        var data: List<Info>?
) {
    data class Info(
            var ids: Int,
            var realName: String,
            var cardno: String,
            var sfzzmz: String?,
            // 身份证正
            var sfzfmz: String?,
            // 身份证反
            var userid: Int,
            var state: Int
            // 状态
    )
}
