// Stand-in for the Baidu Location SDK's com.baidu.location.BDLocation: one location fix (BD-09 by default) with its
// address parts; Parcelable.
package com.baidu.location

import android.os.Parcel
import android.os.Parcelable

class BDLocation() : Parcelable {
    var latitude = 0.0
    var longitude = 0.0
    var province: String? = null
    var city: String? = null
    var district: String? = null
    var street: String? = null
    var addrStr: String? = null
    var locType = 0

    private constructor(source: Parcel) : this() {
        latitude = source.readDouble()
        longitude = source.readDouble()
        province = source.readString()
        city = source.readString()
        district = source.readString()
        street = source.readString()
        addrStr = source.readString()
        locType = source.readInt()
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeDouble(latitude)
        dest.writeDouble(longitude)
        dest.writeString(province)
        dest.writeString(city)
        dest.writeString(district)
        dest.writeString(street)
        dest.writeString(addrStr)
        dest.writeInt(locType)
    }

    override fun describeContents() = 0

    companion object {
        const val TypeGpsLocation = 61
        const val TypeNetWorkLocation = 161
        const val TypeServerError = 167

        @JvmField
        val CREATOR = object : Parcelable.Creator<BDLocation> {
            override fun createFromParcel(source: Parcel) = BDLocation(source)
            override fun newArray(size: Int) = arrayOfNulls<BDLocation>(size)
        }
    }
}
