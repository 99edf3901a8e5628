// Stand-in for the Baidu Map SDK's com.baidu.mapapi.map.BaiduMap (+ UiSettings, MapPoi): the state of one map
// view - map type, gesture switch, status (target and zoom), the overlays added, the map-click listener.
package com.baidu.mapapi.map

import com.baidu.mapapi.model.LatLng

class BaiduMap internal constructor(private val view: TextureMapView) {

    var mapType = MAP_TYPE_NORMAL
        set(value) {
            field = value
            view.refresh()
        }

    val uiSettings = UiSettings()

    /** The SDK starts on Beijing at zoom 12. */
    var mapStatus = MapStatus(LatLng(39.914935, 116.403119), 12f)
        private set

    internal val overlays = ArrayList<Overlay>()
    internal var clickListener: OnMapClickListener? = null

    fun setMapStatus(update: MapStatusUpdate) {
        mapStatus = update.status.over(mapStatus)
        view.refresh()
    }

    fun addOverlay(options: OverlayOptions): Overlay {
        val overlay = options.toOverlay()
        overlays.add(overlay)
        view.refresh()
        return overlay
    }

    fun clear() {
        overlays.clear()
        view.refresh()
    }

    fun setOnMapClickListener(listener: OnMapClickListener) {
        clickListener = listener
    }

    interface OnMapClickListener {
        fun onMapClick(point: LatLng?)
        fun onMapPoiClick(poi: MapPoi?): Boolean
    }

    companion object {
        const val MAP_TYPE_NORMAL = 1
        const val MAP_TYPE_NONE = 3
    }
}

class UiSettings internal constructor() {
    internal var gesturesEnabled = true

    fun setAllGesturesEnabled(enabled: Boolean) {
        gesturesEnabled = enabled
    }
}

/** A labelled point of the base map; the stand-in's map draws none, so no tap reports one. */
class MapPoi internal constructor()
