/*
 * Reply carrying a success flag, a message and a nullable list of city and province entries.
 */
package com.galritix.fishing.structure.bean.resp

// 省份 / 城市列表
data class CitiesResp(
    var success: Boolean,
    var msg: String?,
    var modelList: List<City>?
) {
    data class City(
        var ids: String?,
        var city: String?,
        var province: String?
    )
}
