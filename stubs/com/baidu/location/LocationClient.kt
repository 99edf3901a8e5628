// Stand-in for the Baidu Location SDK's LocationClient, LocationClientOption, BDAbstractLocationListener and
// BDLocationListener. The "GPS device" is a setting: the system property fishing.location = "lat,lng" (BD-09), by
// default Nanjing (32.0603, 118.7969); the address parts come from the nearest place of the stand-ins' table.
// start() hands a fix to the listeners on the main thread, again every scanSpan ms (when >= 1000) until stop().
package com.baidu.location

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.baidu.mapapi.model.LatLng
import com.baidu.mapapi.search.Places
import com.baidu.mapapi.utils.CoordinateConverter

class LocationClient(context: Context) {
    private val main = Handler(Looper.getMainLooper())
    private val listeners = ArrayList<(BDLocation) -> Unit>()
    var locOption = LocationClientOption()
    private var started = false

    fun registerLocationListener(listener: BDAbstractLocationListener) {
        listeners.add { listener.onReceiveLocation(it) }
    }

    fun registerLocationListener(listener: BDLocationListener) {
        listeners.add { listener.onReceiveLocation(it) }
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
            listeners.toList().forEach { it(location) }
            if (locOption.scanSpan >= 1000) main.postDelayed(this, locOption.scanSpan.toLong())
        }
    }

    private fun locate(): BDLocation {
        val location = BDLocation()
        val parts = System.getProperty("fishing.location", "32.0603,118.7969").split(",").map { it.trim().toDoubleOrNull() }
        val lat = parts.getOrNull(0)
        val lng = parts.getOrNull(1)
        if (parts.size != 2 || lat == null || lng == null) {
            location.locType = BDLocation.TypeServerError
            return location
        }
        val point = if (locOption.coorType == "gcj02") CoordinateConverter.bdToGcj(LatLng(lat, lng)) else LatLng(lat, lng)
        location.latitude = point.latitude
        location.longitude = point.longitude
        location.locType = if (locOption.openGps) BDLocation.TypeGpsLocation else BDLocation.TypeNetWorkLocation
        if (locOption.needAddress) {
            Places.nearest(LatLng(lat, lng))?.first?.let {
                location.province = it.province
                location.city = it.city
                location.district = it.district
                location.street = it.street
                location.addrStr = "中国" + it.province + it.city + it.district + it.street
            }
        }
        return location
    }
}

/** coorType "bd09ll" (default) or "gcj02". */
class LocationClientOption {
    var coorType = "bd09ll"
    var scanSpan = 0
    internal var needAddress = false
    internal var openGps = false

    fun setIsNeedAddress(needAddress: Boolean) {
        this.needAddress = needAddress
    }

    fun setOpenGps(openGps: Boolean) {
        this.openGps = openGps
    }
}

abstract class BDAbstractLocationListener {
    abstract fun onReceiveLocation(location: BDLocation?)
}

interface BDLocationListener {
    fun onReceiveLocation(location: BDLocation?)
}
