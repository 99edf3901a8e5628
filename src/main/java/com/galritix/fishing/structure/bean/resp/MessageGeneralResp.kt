/*
 * Response wrapper whose data, when present, is a list of Count entries, each holding two
 * integers.
 */
package com.galritix.fishing.structure.bean.resp

data class MessageGeneralResp(var success: Boolean,
                              var msg: String,
                              var data: List<Count>?) {
    data class Count(var ntype: Int,
                     var wdcount: Int)
}
