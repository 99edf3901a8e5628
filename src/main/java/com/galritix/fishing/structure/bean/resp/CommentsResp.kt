/*
 * Reply for a spot's comment page: a success flag, a message and nullable comments, each with
 * commenter, time and text.
 */
package com.galritix.fishing.structure.bean.resp

// 钓点评论列表
data class CommentsResp(
    var success: Boolean,
    var msg: String,
    var data: List<Comment>?
) {
    data class Comment(
        var fbzid: Int,             //评论人ID
        var uimage: String?,
        var uname: String?,
        var pltime: String?,
        var plconent: String?
    )
}
