// Stand-in for the Baidu Location SDK's com.baidu.location.BDLocation: one location fix (BD-09) with its
// province and city; Parcelable.
package com.baidu.location

import android.os.Parcel
import android.os.Parcelable

/**
 * Holds and parcels only latitude, longitude, province and city, while the Baidu SDK's BDLocation
 * also carries location type, accuracy radius and more.
 */
class BDLocation() : Parcelable {
    var latitude = 0.0
    var longitude = 0.0
    var province: String? = null
    var city: String? = null

    private constructor(source: Parcel) : this() {
        latitude = source.readDouble()
        longitude = source.readDouble()
        province = source.readString()
        city = source.readString()
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeDouble(latitude)
        dest.writeDouble(longitude)
        dest.writeString(province)
        dest.writeString(city)
    }

    override fun describeContents() = 0

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<BDLocation> {
            override fun createFromParcel(source: Parcel) = BDLocation(source)
            override fun newArray(size: Int) = arrayOfNulls<BDLocation>(size)
        }
    }
}
