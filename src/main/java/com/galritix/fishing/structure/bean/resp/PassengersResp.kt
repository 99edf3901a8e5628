/*
 * Holds a response with a success flag, a message and a nullable Passenger list.
 */
package com.galritix.fishing.structure.bean.resp

data class PassengersResp(
    var success: Boolean,
    var msg: String,
    var data: List<Passenger>?
) {
    /**
     * Only ids, state, renshu and userid are non-null, and every String field may be null.
     */
    data class Passenger(
        var ids: Int,
        var orderno: String?,
        var uimage: String?,
        var uname: String?,
        var score: String?,
        var telphone: String?,
        var state: Int,
        var statestr: String?,
        var renshu: Int,
        var zblist: String?,
        var userid: Int
    )
}
