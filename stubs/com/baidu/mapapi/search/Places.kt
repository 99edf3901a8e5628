// Part of the Baidu stand-ins (not a Baidu class): the table of places that answers geocoding, reverse geocoding,
// suggestions and the location client, read from the class path resource baidu/places.json. For each city the
// first place listed is its centre.
package com.baidu.mapapi.search

import com.baidu.mapapi.model.LatLng
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import kotlin.math.asin
import kotlin.math.cos
import kotlin.math.sin
import kotlin.math.sqrt

internal class Place(val province: String, val city: String, val district: String, val street: String,
                     val name: String, val lat: Double, val lng: Double) {
    val point get() = LatLng(lat, lng)
}

internal object Places {
    /** Farther than this from every place, a point is not on the stand-in's map. */
    private const val REACH_METERS = 300_000.0

    val all: List<Place> by lazy {
        val stream = Places::class.java.classLoader!!.getResourceAsStream("baidu/places.json")
        stream.reader(Charsets.UTF_8).use { Gson().fromJson<List<Place>>(it, object : TypeToken<List<Place>>() {}.type) }
    }

    fun sameCity(a: String, b: String) = a.removeSuffix("市") == b.removeSuffix("市")

    /** The place named by [address] ("南京市", "玄武区", "玄武湖"...), in [city] when one is given. */
    fun geocode(city: String?, address: String): Place? = all
            .filter { city.isNullOrEmpty() || sameCity(it.city, city) }
            .firstOrNull { sameCity(it.city, address) || it.district == address || it.name.contains(address) || address.contains(it.name) }

    /** The nearest place and its distance in meters, or null when the point is out of reach. */
    fun nearest(point: LatLng): Pair<Place, Double>? = all
            .map { it to distance(point, it.point) }
            .minByOrNull { it.second }
            ?.takeIf { it.second <= REACH_METERS }

    /** Places in [city] (any city when null or empty) whose name, district or street holds [keyword]. */
    fun suggest(city: String?, keyword: String): List<Place> = all
            .filter { city.isNullOrEmpty() || sameCity(it.city, city) }
            .filter { it.name.contains(keyword) || it.district.contains(keyword) || it.street.contains(keyword) }

    /** Great-circle distance in meters. */
    fun distance(a: LatLng, b: LatLng): Double {
        val rad = Math.PI / 180
        val dLat = (b.latitude - a.latitude) * rad
        val dLng = (b.longitude - a.longitude) * rad
        val h = sin(dLat / 2) * sin(dLat / 2) + cos(a.latitude * rad) * cos(b.latitude * rad) * sin(dLng / 2) * sin(dLng / 2)
        return 2 * 6371000.0 * asin(sqrt(h))
    }
}
