/*
 * Response holding optional H5 entries, each of which can be turned into a Link.
 */
package com.galritix.fishing.structure.bean.resp

import com.galritix.fishing.structure.bean.Link
import com.galritix.fishing.util.checkString

data class H5Resp(

    var success: Boolean,
    var msg: String,
    var data: List<H5>?
) {


    /**
     * For getting H5 page's url, use [shrink]
     */
    data class H5(

        var ids:      Int,
        var name:     String?,
        var `val`:    String?,
        var des:      String?,
        var able:     Int
    ) {

        /**
         * Gives null when val is null; otherwise wraps val in a TYPE_URL Link, with des passed
         * through checkString first.
         */
        fun shrink() = `val`?.let { Link(Link.TYPE_URL, checkString(des), it, null, false) }
    }
}
