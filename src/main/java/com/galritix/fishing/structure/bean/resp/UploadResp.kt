/*
 * Carries a success flag, a message and a nullable list of entries, each pairing two file names
 * with width and height.
 */
package com.galritix.fishing.structure.bean.resp

data class UploadResp(
    var success: Boolean,
    var msg: String,
    var data: List<Inner>?,
) {
    data class Inner(
        var BigFileName: String,
        var SmallFileName: String,
        var width: Int,
        var height: Int,
    )
}
