/*
 * Holds a success flag, a message and one nullable string payload.
 */
package com.galritix.fishing.structure.bean.resp

data class Thin(
    var success: Boolean,
    var msg: String,
    var data: String?,
)
