/*
 * Holds a response with a nullable list of Inner entries, each of which renders as its cdxz text
 * passed through checkString.
 */
package com.galritix.fishing.structure.bean.resp

import com.galritix.fishing.util.checkString

data class PropertiesOrWatersResp(
    var success: Boolean,
    var msg: String,
    var data: List<Inner>?
) {
    data class Inner(
        var ids: Int,
        var cdxz: String?
    ) {
        override fun toString(): String {
            return cdxz.checkString()
        }
    }
}
