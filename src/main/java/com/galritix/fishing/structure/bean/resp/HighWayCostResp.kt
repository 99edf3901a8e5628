/*
 * Response carrying an optional list of Cost entries, each with a nullable price.
 */
package com.galritix.fishing.structure.bean.resp

data class HighWayCostResp(

    var success: Boolean,
    var msg: String,
    var data: List<Cost>?
) {

    data class Cost(
            var price: String?
    )
}
