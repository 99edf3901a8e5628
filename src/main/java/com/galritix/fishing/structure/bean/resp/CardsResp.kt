/*
 * Response wrapper with a success flag, a msg and a nullable list of Card records.
 */
package com.galritix.fishing.structure.bean.resp

data class CardsResp(
        var success: Boolean,
        var msg: String,
        var data: List<Card>?) {
    /**
     * Only bid is non-nullable; every other field may be null.
     */
    data class Card(var bid: Int, var userid: String?,
                    var bankno: String?, var realname: String?,
                    var telphone: String?, var bankname: String?,
                    var zhihang: String?, var logo: String?)
}
