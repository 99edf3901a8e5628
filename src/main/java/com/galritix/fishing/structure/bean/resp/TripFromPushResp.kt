/*
 * Wraps a success flag, a message and a nullable trip record.
 */
package com.galritix.fishing.structure.bean.resp

data class TripFromPushResp(
    var success: Boolean,
    var msg: String,
    var data: TripsResp.Trip?,
)
