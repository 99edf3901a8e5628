/*
 * Pairs a success flag and message with a nullable WalletResp.Money list.
 */
package com.galritix.fishing.structure.bean.resp

data class RestDetailsResp(
    var success: Boolean,
    var msg: String,
    var data: List<WalletResp.Money>?,
)
