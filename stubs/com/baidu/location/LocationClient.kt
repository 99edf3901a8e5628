// Stand-in for the Baidu Location SDK's LocationClient, LocationClientOption and BDAbstractLocationListener. The
// "GPS device" is a setting: the system property fishing.location = "lat,lng" (BD-09), by default Nanjing
// (32.0603, 118.7969); province and city come from the nearest place of the stand-ins' table. start() hands one fix
// to the listeners on the main thread (an empty one when the setting is not "lat,lng"), unless stop() comes first.
package com.baidu.location

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.baidu.mapapi.model.LatLng
import com.baidu.mapapi.search.Places

class LocationClient(context: Context) {
    private val main = Handler(Looper.getMainLooper())
    private val listeners = ArrayList<BDAbstractLocationListener>()
    var locOption = LocationClientOption()
    private var started = false

    fun registerLocationListener(listener: BDAbstractLocationListener) {
        listeners.add(listener)
    }

    fun start() {
        if (started) return
        started = true
        main.post(fix)
    }

    fun stop() {
        started = false
        main.removeCallbacks(fix)
    }

    private val fix = object : Runnable {
        override fun run() {
            if (!started) return
            val location = locate()
            listeners.toList().forEach { it.onReceiveLocation(location) }
        }
    }

    private fun locate(): BDLocation {
        val location = BDLocation()
        val parts = System.getProperty("fishing.location", "32.0603,118.7969").split(",").map { it.trim().toDoubleOrNull() }
        val lat = parts.getOrNull(0)
        val lng = parts.getOrNull(1)
        if (parts.size != 2 || lat == null || lng == null) return location
        location.latitude = lat
        location.longitude = lng
        if (locOption.needAddress) {
            Places.nearest(LatLng(lat, lng))?.first?.let {
                location.province = it.province
                location.city = it.city
            }
        }
        return location
    }
}

class LocationClientOption {
    internal var needAddress = false

    fun setIsNeedAddress(needAddress: Boolean) {
        this.needAddress = needAddress
    }
}

abstract class BDAbstractLocationListener {
    abstract fun onReceiveLocation(location: BDLocation?)
}
