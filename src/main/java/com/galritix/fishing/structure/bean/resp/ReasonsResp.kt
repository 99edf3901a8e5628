/*
 * Holds a success flag, a message and a nullable list of reasons, each an id with optional text.
 */
package com.galritix.fishing.structure.bean.resp

data class ReasonsResp(
    var success: Boolean,
    var msg: String,
    var data: List<Reason>?,
) {
    data class Reason(
        var ids: Int,        // 标识ID
        var cancel: String?, // 原因
    )
}
