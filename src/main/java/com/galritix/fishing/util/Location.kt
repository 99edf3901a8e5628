package com.galritix.fishing.util

import com.baidu.location.BDLocation

object Location {
    /**
     * Where the app stands before a location arrives: Nanjing
     */
    val DEFAULT_LOCATION: BDLocation
        get() = BDLocation().apply {
            latitude = 32.0603
            longitude = 118.7969
            province = "江苏省"
            city = "南京市"
        }
}
