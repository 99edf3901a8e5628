package com.galritix.fishing.structure.bean

/**
 * Description: 图片传输格式
 */
data class ImagesRequest(
        var imgslar: String?,
        var imgsmall: String?,
        var indexs: Int,
        var address: String?,
        var phototime: String? = "",
        var jd: String? = "",               // location's longitude
        var wd: String? = ""                // latitude
)
