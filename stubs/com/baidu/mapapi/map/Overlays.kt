// Stand-in for the Baidu Map SDK's overlay classes: OverlayOptions / MarkerOptions (what to add), Overlay (what was
// added), BitmapDescriptor / BitmapDescriptorFactory (a marker's icon, here an app resource).
package com.baidu.mapapi.map

import com.baidu.mapapi.model.LatLng

abstract class OverlayOptions {
    internal abstract fun toOverlay(): Overlay
}

class MarkerOptions : OverlayOptions() {
    private var icon: BitmapDescriptor? = null
    private var position: LatLng? = null

    fun icon(icon: BitmapDescriptor): MarkerOptions {
        this.icon = icon
        return this
    }

    fun position(position: LatLng?): MarkerOptions {
        this.position = position
        return this
    }

    override fun toOverlay(): Overlay {
        val position = position ?: throw IllegalArgumentException("when you add a marker, you must set its position")
        val icon = icon ?: throw IllegalArgumentException("when you add a marker, you must set its icon")
        return Overlay(position, icon)
    }
}

class Overlay internal constructor(internal val position: LatLng, internal val icon: BitmapDescriptor)

class BitmapDescriptor internal constructor(internal val resId: Int)

object BitmapDescriptorFactory {
    @JvmStatic
    fun fromResource(resId: Int) = BitmapDescriptor(resId)
}
