/*
 * Response with a success flag, a message and an optional list of Follow entries.
 */
package com.galritix.fishing.structure.bean.resp

data class FollowsResp(
    var success: Boolean,
    var msg: String,
    var data: List<Follow>?
) {

    data class Follow(
        var gzuserid: Int,
        var uimage: String?,
        var uname: String?,
        var score: String?
    )
}
