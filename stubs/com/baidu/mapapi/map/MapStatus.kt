// Stand-in for the Baidu Map SDK's com.baidu.mapapi.map.MapStatus (+ Builder), MapStatusUpdate and
// MapStatusUpdateFactory: what the map looks at (target, zoom level); an update changes only what it names.
package com.baidu.mapapi.map

import com.baidu.mapapi.model.LatLng

class MapStatus internal constructor(@JvmField val target: LatLng?, @JvmField val zoom: Float) {

    class Builder {
        private var target: LatLng? = null
        private var zoom = Float.NaN

        fun target(target: LatLng?): Builder {
            this.target = target
            return this
        }

        fun zoom(zoom: Float): Builder {
            this.zoom = zoom
            return this
        }

        fun build() = MapStatus(target, zoom)
    }

    /** This status with the parts left unset (no target, no zoom) taken from [current]. */
    internal fun over(current: MapStatus) = MapStatus(
            target ?: current.target,
            if (zoom.isNaN()) current.zoom else zoom.coerceIn(MIN_ZOOM, MAX_ZOOM))

    internal companion object {
        const val MIN_ZOOM = 3f
        const val MAX_ZOOM = 21f
    }
}

class MapStatusUpdate internal constructor(internal val status: MapStatus)

object MapStatusUpdateFactory {
    @JvmStatic
    fun newMapStatus(status: MapStatus) = MapStatusUpdate(status)

    @JvmStatic
    fun newLatLng(latLng: LatLng) = MapStatusUpdate(MapStatus.Builder().target(latLng).build())
}
