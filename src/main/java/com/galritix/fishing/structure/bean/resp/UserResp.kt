/*
 * Holds a response made of a success flag, a message and an optional list of user records; every
 * property is a var, so each can change after construction.
 */
package com.galritix.fishing.structure.bean.resp

/**
 * The data list is nullable, so callers must check it for null whatever success holds.
 */
data class UserResp(

    var success: Boolean,
    var msg: String,
    var data: List<User>?
) {

    /**
     * Only nl, diaoling, score, hangye, lianxifangshi, jinjilianxiren and jinjilianxirenguanxi
     * accept null; every other field must be non-null when a User is built.
     */
    data class User(
            var userid: Int,
        var telphone: String,
        var password: String,
        var openid: String,
        var invitationcode: String,
        var uname: String,
        var unickname: String,
        var uimage: String,
        var sex: Int,
        var nl: String?,
        var diaoling: String?,
        var wxno: String,
        var birthday: String,
        var usertype: Int,
        var usertypestr: String,
        var bzm: String,
        var littleimg: String,
        var introduction: String,
        var score: String?,
        var islhb: Int,
        var aliplayaccount: String,
        var aliplayname: String,
        var wechatrealname: String,
        var usercity: String,
        var hangye: String?,
        var lianxifangshi: String?,
        var jinjilianxiren: String?,
        var jinjilianxirenguanxi: String?,
        var smstate: Int,
        var czstate: Int
    )
}
