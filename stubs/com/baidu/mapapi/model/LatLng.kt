// Stand-in for the Baidu Map SDK's com.baidu.mapapi.model.LatLng: a point (BD-09 latitude / longitude), Parcelable.
package com.baidu.mapapi.model

import android.os.Parcel
import android.os.Parcelable

/**
 * Keeps only latitude and longitude; the Baidu SDK's LatLng also has latitudeE6 and longitudeE6.
 */
class LatLng(@JvmField val latitude: Double, @JvmField val longitude: Double) : Parcelable {

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeDouble(latitude)
        dest.writeDouble(longitude)
    }

    override fun describeContents() = 0

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<LatLng> {
            override fun createFromParcel(source: Parcel) = LatLng(source.readDouble(), source.readDouble())
            override fun newArray(size: Int) = arrayOfNulls<LatLng>(size)
        }
    }
}
