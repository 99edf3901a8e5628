// Stand-in for the Baidu Map SDK's com.baidu.mapapi.map.TextureMapView: renders no tiles. Its surface (child 0)
// paints a plain land colour (nothing for MAP_TYPE_NONE) and the markers where they lie around the status target,
// turns a tap into a map click at the tapped point and a drag into a pan (when gestures are on); child 1 is the
// logo, then the zoom controls and the scale. Pixels <-> degrees: 2^(18 - zoom) meters per pixel.
package com.baidu.mapapi.map

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.support.v4.content.ContextCompat
import android.util.AttributeSet
import android.view.GestureDetector
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import android.widget.ZoomControls
import com.baidu.mapapi.SDKInitializer
import com.baidu.mapapi.model.LatLng
import kotlin.math.cos
import kotlin.math.pow
import kotlin.math.roundToInt

/**
 * Draws no map tiles, unlike the Baidu SDK's TextureMapView: after onResume the surface only fills
 * a plain land colour and paints each marker icon with its bottom centre on the marker's point,
 * placed from the status target at 2^(18 - zoom) meters per pixel. A tap sends the point under the
 * finger to the click listener, a one-finger drag pans when gestures are on, and the zoom buttons
 * step one level. There is no pinch zoom, rotation or tilt, and the scale label shows the width of
 * 100 pixels.
 */
class TextureMapView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {

    init {
        SDKInitializer.check()
    }

    val map = BaiduMap(this)

    private var resumed = false
    private val surface = Surface(context)
    private val zoomControls = ZoomControls(context)
    private val scale = TextView(context)

    init {
        addView(surface, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        addView(TextView(context).apply { text = "Baidu地图"; textSize = 10f },
                LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM or Gravity.START))
        addView(zoomControls, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM or Gravity.END))
        addView(scale, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP or Gravity.START))
        zoomControls.setOnZoomInClickListener { zoomBy(1f) }
        zoomControls.setOnZoomOutClickListener { zoomBy(-1f) }
        refresh()
    }

    fun showZoomControls(show: Boolean) {
        zoomControls.visibility = if (show) View.VISIBLE else View.GONE
    }

    fun showScaleControl(show: Boolean) {
        scale.visibility = if (show) View.VISIBLE else View.GONE
    }

    fun onResume() {
        resumed = true
        refresh()
    }

    fun onPause() {
        resumed = false
    }

    fun onDestroy() {
        resumed = false
        map.clear()
        map.clickListener = null
    }

    private fun zoomBy(delta: Float) {
        map.setMapStatus(MapStatusUpdate(MapStatus.Builder().zoom(map.mapStatus.zoom + delta).build()))
    }

    internal fun refresh() {
        val meters = (metersPerPixel() * 100).roundToInt()
        scale.text = if (meters >= 1000) "${meters / 1000}公里" else "${meters}米"
        surface.invalidate()
    }

    private fun metersPerPixel() = 2.0.pow(18.0 - map.mapStatus.zoom)

    private fun metersPerDegreeLng(lat: Double) = 111320.0 * cos(Math.toRadians(lat))

    private fun toScreen(point: LatLng, target: LatLng): Pair<Float, Float> {
        val mpp = metersPerPixel()
        return Pair((surface.width / 2 + (point.longitude - target.longitude) * metersPerDegreeLng(target.latitude) / mpp).toFloat(),
                (surface.height / 2 - (point.latitude - target.latitude) * METERS_PER_DEGREE_LAT / mpp).toFloat())
    }

    private fun fromScreen(x: Float, y: Float, target: LatLng): LatLng {
        val mpp = metersPerPixel()
        return LatLng(target.latitude - (y - surface.height / 2) * mpp / METERS_PER_DEGREE_LAT,
                target.longitude + (x - surface.width / 2) * mpp / metersPerDegreeLng(target.latitude))
    }

    private inner class Surface(context: Context) : View(context) {
        private val gestures = GestureDetector(context, object : GestureDetector.SimpleOnGestureListener() {
            override fun onDown(e: MotionEvent) = true

            override fun onSingleTapUp(e: MotionEvent): Boolean {
                val target = map.mapStatus.target ?: return false
                map.clickListener?.onMapClick(fromScreen(e.x, e.y, target))
                return true
            }

            override fun onScroll(e1: MotionEvent?, e2: MotionEvent, dx: Float, dy: Float): Boolean {
                val target = map.mapStatus.target ?: return false
                if (!map.uiSettings.gesturesEnabled) return false
                map.setMapStatus(MapStatusUpdateFactory.newLatLng(fromScreen(width / 2 + dx, height / 2 + dy, target)))
                return true
            }
        })

        override fun onTouchEvent(event: MotionEvent) = gestures.onTouchEvent(event)

        override fun onDraw(canvas: Canvas) {
            val target = map.mapStatus.target
            if (!resumed || map.mapType == BaiduMap.MAP_TYPE_NONE || target == null) return
            canvas.drawColor(LAND)
            for (overlay in map.overlays) {
                val icon = ContextCompat.getDrawable(context, overlay.icon.resId) ?: continue
                val (x, y) = toScreen(overlay.position, target)
                val w = icon.intrinsicWidth.coerceAtLeast(1)
                val h = icon.intrinsicHeight.coerceAtLeast(1)
                icon.setBounds((x - w / 2).toInt(), (y - h).toInt(), (x + w / 2).toInt(), y.toInt())
                icon.draw(canvas)
            }
        }
    }

    private companion object {
        const val METERS_PER_DEGREE_LAT = 110540.0
        val LAND = Color.rgb(0xF2, 0xEF, 0xE9)
    }
}
