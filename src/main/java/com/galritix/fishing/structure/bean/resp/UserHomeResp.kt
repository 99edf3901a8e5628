/*
 * Carries a response envelope whose data holds zero or more Detail records, one per user, mixing
 * non-null Int fields with nullable text fields.
 */
package com.galritix.fishing.structure.bean.resp

/**
 * Since data is nullable, readers must handle null as well as an empty list.
 */
data class UserHomeResp(var success: Boolean, var msg: String, var data: List<Detail>?)  {
    data class Detail(var gruserid: Int,
                      var uname: String?,
                      var uimage: String?,
                      var score: String?,
                      var nl: String?,
                      var diaoling: String?,
                      var pinpaixinghao: String?,
                      var carcolor: String?,
                      var chepaihao: String?,
                      var carstyle: String?,
                      var smrzstr: String?,
                      var czrzstr: String?,
                      var isguanzhu:Int,
                      var cxcs:Int,
                      var sex:Int)
}
