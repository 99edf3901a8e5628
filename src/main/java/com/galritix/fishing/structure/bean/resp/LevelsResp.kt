/*
 * Response wrapper holding a success flag, a message and a nullable list of Level items.
 */
package com.galritix.fishing.structure.bean.resp

data class LevelsResp(var success: Boolean,
                      var msg: String,
                      var data: List<Level>?) {
    data class Level(var ids: Int,
                     var content: String?)
}
