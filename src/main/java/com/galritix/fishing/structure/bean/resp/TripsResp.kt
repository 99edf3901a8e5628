/*
 * Reply for the user's trip orders, each Trip carrying driver, route, times, per-seat cost, seat
 * counts and state, with images reusing FishPointsResp.Image.
 */
package com.galritix.fishing.structure.bean.resp

// 我的行程（订单）
data class TripsResp(
    var success: Boolean,
    var msg: String,
    var data: List<Trip>?
) {
    data class Trip(
        var ids: Int,                           // 行程ID
        var orderno: String?,                   // 订单ID（乘客）
        var userid: Int,                        // 车主ID
        var uname: String?,                     // 车主
        var uimage: String?,
        var telphone: String?,                  // 车主电话
        var jihedian: String?,                  // 集合点
        var muidididididian: String?,           // 目的地
        var starttime: String?,
        var endtime: String?,
        var cdxx: String?,                      // 车辆信息
        var shuiyu: String?,                    // 水域
        var reamk: String?,
        var chengkezhichufeiyong: String?,      // 乘客每座费用
        var renshu: Int,                        // 人数
        var syrs: Int,                          // 剩余座位
        var state: Int,
        var statestr: String?,
        var sfyjgq: Int,                        // 是否已过期 1是
        var ddimgs: List<FishPointsResp.Image>?
    )
}
