/*
 * Success flag and message with a nullable list of id, name and index entries.
 */
package com.galritix.fishing.structure.bean.resp

data class TradeResp(
    var success: Boolean,
    var msg: String,
    var data: List<Trade>?,
) {
    data class Trade(
        var ids: Int,       // 标识ID
        var hyname: String, // 行业名称
        var indexs: Int, // 序列
    )
}
