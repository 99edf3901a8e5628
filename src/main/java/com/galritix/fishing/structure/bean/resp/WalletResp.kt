/*
 * Holds a response with a success flag, a message and a nullable list of money records.
 */
package com.galritix.fishing.structure.bean.resp

data class WalletResp(
    var success: Boolean,
    var msg: String,
    var data: List<Money>?
) {
    /**
     * Only jid and jbtype are non-null Ints; every other field is a nullable String.
     */
    data class Money(
        var jid: Int,
        var price: String?,
        var cztime: String?,
        var reamk: String?,
        var jbtype: Int,
        var totalprice: String?,
        var lxtype: String?
    )
}
