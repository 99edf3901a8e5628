/*
 * Contract for something that receives a possibly null Baidu location result.
 */
package com.galritix.fishing.base.ui

import com.baidu.location.BDLocation

interface LocationConsumer {
    fun consume(location: BDLocation?)
}
