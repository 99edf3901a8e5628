/*
 * Tapping a photo reads its EXIF GPS tag. With a position, it converts the raw GPS coordinates to
 * the map's coordinate system and stores the result in activity.point. It then centres the map
 * there at zoom 18 with one marker and reverse-geocodes the point to fill the activity's city,
 * district and detail address. Without a position the map section is hidden, and the address
 * fields keep their earlier values.
 */
package com.galritix.fishing.structure.biz.fishPoint

import android.media.ExifInterface
import android.support.constraint.ConstraintLayout
import android.view.View
import com.baidu.mapapi.map.BaiduMap
import com.baidu.mapapi.map.BitmapDescriptorFactory
import com.baidu.mapapi.map.MapStatus
import com.baidu.mapapi.map.MapStatusUpdateFactory
import com.baidu.mapapi.map.MarkerOptions
import com.baidu.mapapi.map.TextureMapView
import com.baidu.mapapi.model.LatLng
import com.baidu.mapapi.search.geocode.GeoCodeResult
import com.baidu.mapapi.search.geocode.GeoCoder
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult
import com.baidu.mapapi.utils.CoordinateConverter
import com.galritix.fishing.R
import com.galritix.fishing.base.ui.OnItemClickListener

class FishPointPostActivityPhotoLocationListener(val activity: FishPointPostActivity) : OnItemClickListener<String> {
    override fun onClick(view: View, position: Int, item: String) {
        // item is a file path; ExifInterface throws on an unreadable file, and getLatLong leaves
        // the array untouched when there is no GPS tag.
        val latLong = floatArrayOf(-1f, -1f)
        val exif = ExifInterface(item)
        exif.getLatLong(latLong)

        // Either slot still at -1 counts as no position.
        if (latLong[0] != -1f && latLong[1] != -1f) {

            activity.findViewById<ConstraintLayout>(R.id.map_parent).visibility = View.VISIBLE
            val map = activity.findViewById<TextureMapView>(R.id.map)
            val baiduMap = map.map
            baiduMap.mapType = BaiduMap.MAP_TYPE_NORMAL

            // 将GPS设备采集的原始GPS坐标转换成百度坐标
            val converter = CoordinateConverter()
            converter.from(CoordinateConverter.CoordType.GPS)
            // 待转换坐标
            converter.coord(LatLng(latLong[0].toDouble(), latLong[1].toDouble()))
            val desLatLng = converter.convert()
            activity.point = LatLng(desLatLng.latitude, desLatLng.longitude)
            // Clearing first leaves only this photo's marker.
            baiduMap.clear()
            baiduMap.setMapStatus(
                    MapStatusUpdateFactory.newMapStatus(
                            MapStatus.Builder().target(activity.point).zoom(18f).build()
                    )
            )
            val option = MarkerOptions()
            option.icon(BitmapDescriptorFactory.fromResource(R.mipmap.ic_marker))
            option.position(activity.point)
            baiduMap.addOverlay(option)

            // A new GeoCoder per tap, destroyed in its own callback once the result arrives.
            val geoCoder = GeoCoder.newInstance()
            geoCoder.setOnGetGeoCodeResultListener(object : OnGetGeoCoderResultListener {
                override fun onGetReverseGeoCodeResult(reverseGeoCodeResult: ReverseGeoCodeResult?) {
                    // A null result leaves the three fields as they were.
                    if (reverseGeoCodeResult != null) {
                        // city is province plus city, and locationDistrict adds the district, e.g.
                        // 浙江省 + 杭州市 + 西湖区 gives 浙江省杭州市西湖区.
                        activity.city = reverseGeoCodeResult.addressDetail.province + reverseGeoCodeResult.addressDetail.city
                        activity.locationDistrict = reverseGeoCodeResult.addressDetail.province + reverseGeoCodeResult.addressDetail.city + reverseGeoCodeResult.addressDetail.district
                        activity.locationDetail = reverseGeoCodeResult.addressDetail.street + reverseGeoCodeResult.sematicDescription
                    }
                    geoCoder.destroy()
                }

                override fun onGetGeoCodeResult(result: GeoCodeResult?) {
                }

            })
            // Asynchronous: the fields change only when the callback runs, so reading them right
            // after a tap can still give the previous photo's values.
            geoCoder.reverseGeoCode(ReverseGeoCodeOption().location(activity.point))
        } else {
            activity.findViewById<ConstraintLayout>(R.id.map_parent).visibility = View.GONE
        }
    }
}
