// Stand-in for the Baidu Map SDK's geocoding search (com.baidu.mapapi.search.geocode): GeoCoder answers from the
// stand-ins' table of places (com.baidu.mapapi.search.Places), on the main thread after the call returns, as the
// SDK's server replies do. Geocoding finds a city / district / place by name; reverse geocoding names the nearest
// place (nothing found farther than 300 km from every place).
package com.baidu.mapapi.search.geocode

import android.os.Handler
import android.os.Looper
import com.baidu.mapapi.model.LatLng
import com.baidu.mapapi.search.Places
import kotlin.math.roundToInt

class GeoCoder private constructor() {
    private val main = Handler(Looper.getMainLooper())
    private var listener: OnGetGeoCoderResultListener? = null

    fun setOnGetGeoCodeResultListener(listener: OnGetGeoCoderResultListener) {
        this.listener = listener
    }

    fun geocode(option: GeoCodeOption): Boolean {
        val address = option.address ?: throw IllegalArgumentException("address can not be null")
        val place = Places.geocode(option.city, address)
        val result = GeoCodeResult(place?.point)
        main.post { listener?.onGetGeoCodeResult(result) }
        return true
    }

    fun reverseGeoCode(option: ReverseGeoCodeOption): Boolean {
        val location = option.location ?: throw IllegalArgumentException("location can not be null")
        val found = Places.nearest(location)
        val result = if (found == null) {
            ReverseGeoCodeResult(ReverseGeoCodeResult.AddressComponent("", "", "", ""), "")
        } else {
            val (place, meters) = found
            ReverseGeoCodeResult(ReverseGeoCodeResult.AddressComponent(place.province, place.city, place.district, place.street),
                    place.name + "附近" + meters.roundToInt() + "米")
        }
        main.post { listener?.onGetReverseGeoCodeResult(result) }
        return true
    }

    /** No answer reaches the listener after this. */
    fun destroy() {
        listener = null
        main.removeCallbacksAndMessages(null)
    }

    companion object {
        @JvmStatic
        fun newInstance() = GeoCoder()
    }
}

class GeoCodeOption {
    internal var city: String? = null
    internal var address: String? = null

    fun city(city: String?): GeoCodeOption {
        this.city = city
        return this
    }

    fun address(address: String?): GeoCodeOption {
        this.address = address
        return this
    }
}

class ReverseGeoCodeOption {
    internal var location: LatLng? = null

    fun location(location: LatLng?): ReverseGeoCodeOption {
        this.location = location
        return this
    }
}

/** [location] is null when nothing answers to the address. */
class GeoCodeResult internal constructor(val location: LatLng?)

/** Empty texts when the point is out of the places' reach. */
class ReverseGeoCodeResult internal constructor(val addressDetail: AddressComponent, val sematicDescription: String) {

    class AddressComponent internal constructor(
            @JvmField val province: String,
            @JvmField val city: String,
            @JvmField val district: String,
            @JvmField val street: String)
}

interface OnGetGeoCoderResultListener {
    fun onGetGeoCodeResult(result: GeoCodeResult?)
    fun onGetReverseGeoCodeResult(result: ReverseGeoCodeResult?)
}
