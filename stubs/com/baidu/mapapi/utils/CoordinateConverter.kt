// Stand-in for the Baidu Map SDK's com.baidu.mapapi.utils.CoordinateConverter: GPS (WGS-84) -> GCJ-02 -> BD-09 by
// the published formulas (GCJ-02 offset with Krasovsky 1940 constants, then the BD-09 rotation and shift).
package com.baidu.mapapi.utils

import com.baidu.mapapi.model.LatLng
import kotlin.math.PI
import kotlin.math.abs
import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.sin
import kotlin.math.sqrt

class CoordinateConverter {
    private var from: CoordType? = null
    private var coord: LatLng? = null

    /**
     * Only GPS input exists here, while the SDK's CoordType also offers COMMON (GCJ-02 input)
     * among its types.
     */
    enum class CoordType { GPS }

    fun from(type: CoordType): CoordinateConverter {
        from = type
        return this
    }

    fun coord(point: LatLng): CoordinateConverter {
        coord = point
        return this
    }

    fun convert(): LatLng {
        val point = checkNotNull(coord) { "coord(...) not given" }
        checkNotNull(from) { "from(...) not given" }
        return gcjToBd(wgsToGcj(point))
    }

    companion object {
        private const val A = 6378245.0
        private const val EE = 0.00669342162296594323
        private const val X_PI = PI * 3000.0 / 180.0

        private fun outOfChina(p: LatLng) = p.longitude < 72.004 || p.longitude > 137.8347 || p.latitude < 0.8293 || p.latitude > 55.8271

        private fun transformLat(x: Double, y: Double): Double {
            var ret = -100.0 + 2.0 * x + 3.0 * y + 0.2 * y * y + 0.1 * x * y + 0.2 * sqrt(abs(x))
            ret += (20.0 * sin(6.0 * x * PI) + 20.0 * sin(2.0 * x * PI)) * 2.0 / 3.0
            ret += (20.0 * sin(y * PI) + 40.0 * sin(y / 3.0 * PI)) * 2.0 / 3.0
            ret += (160.0 * sin(y / 12.0 * PI) + 320 * sin(y * PI / 30.0)) * 2.0 / 3.0
            return ret
        }

        private fun transformLng(x: Double, y: Double): Double {
            var ret = 300.0 + x + 2.0 * y + 0.1 * x * x + 0.1 * x * y + 0.1 * sqrt(abs(x))
            ret += (20.0 * sin(6.0 * x * PI) + 20.0 * sin(2.0 * x * PI)) * 2.0 / 3.0
            ret += (20.0 * sin(x * PI) + 40.0 * sin(x / 3.0 * PI)) * 2.0 / 3.0
            ret += (150.0 * sin(x / 12.0 * PI) + 300.0 * sin(x / 30.0 * PI)) * 2.0 / 3.0
            return ret
        }

        internal fun wgsToGcj(p: LatLng): LatLng {
            if (outOfChina(p)) return p
            var dLat = transformLat(p.longitude - 105.0, p.latitude - 35.0)
            var dLng = transformLng(p.longitude - 105.0, p.latitude - 35.0)
            val radLat = p.latitude / 180.0 * PI
            var magic = sin(radLat)
            magic = 1 - EE * magic * magic
            val sqrtMagic = sqrt(magic)
            dLat = (dLat * 180.0) / ((A * (1 - EE)) / (magic * sqrtMagic) * PI)
            dLng = (dLng * 180.0) / (A / sqrtMagic * cos(radLat) * PI)
            return LatLng(p.latitude + dLat, p.longitude + dLng)
        }

        internal fun gcjToBd(p: LatLng): LatLng {
            val x = p.longitude
            val y = p.latitude
            val z = sqrt(x * x + y * y) + 0.00002 * sin(y * X_PI)
            val theta = atan2(y, x) + 0.000003 * cos(x * X_PI)
            return LatLng(z * sin(theta) + 0.006, z * cos(theta) + 0.0065)
        }
    }
}
