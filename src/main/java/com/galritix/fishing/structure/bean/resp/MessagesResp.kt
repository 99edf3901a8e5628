/*
 * Response wrapper whose nullable data list carries Message records; each text field of a Message
 * may be null, while its Int fields are declared non-null.
 */
package com.galritix.fishing.structure.bean.resp

data class MessagesResp(var success: Boolean,
                        var msg: String,
                        var data: List<Message>?) {
    /**
     * Both fbtime and fbtimestr are kept as raw strings, and this class does no parsing or
     * checking.
     */
    data class Message(var nid: Int,
                       var title: String?,
                       var fbtime: String?,
                       var fbtimestr: String?,
                       var fbcontent: String?,
                       var nimages: String?,
                       var readnum: Int,
                       var ntype: Int,
                       var cilckid: String?,
                       var khid: String?,
                       var state: Int)
}
