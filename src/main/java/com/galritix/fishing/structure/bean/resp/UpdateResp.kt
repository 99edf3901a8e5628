/*
 * Carries a success flag, a message and a nullable list of entries with contents, version code and
 * flag.
 */
package com.galritix.fishing.structure.bean.resp

data class UpdateResp(
    var success: Boolean,
    var msg: String,
    var data: List<Inner>?,
) {
    data class Inner(
        var contents: String,
        var versionCode: String,
        var isforce: Int, // 1：是否强升 是 /0：否 不是
    )
}
