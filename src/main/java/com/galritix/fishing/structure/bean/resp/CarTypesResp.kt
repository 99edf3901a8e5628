/*
 * Response wrapper whose data lists Inner entries, each an ids number and a carname.
 */
package com.galritix.fishing.structure.bean.resp

import com.galritix.fishing.util.checkString

data class CarTypesResp(var success: Boolean, var msg: String, var data: List<Inner>?) {
    data class Inner(var ids: Int, var carname: String) {
        /**
         * The text form is carname alone, through checkString.
         */
        override fun toString(): String = carname.checkString()
    }
}
