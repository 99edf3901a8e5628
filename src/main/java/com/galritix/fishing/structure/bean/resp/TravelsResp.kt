/*
 * Models a server reply carrying a success flag, a message and an optional list of travel entries.
 * Only the nested Travel entry is Parcelable. Its writeToParcel writes the fields in one fixed
 * sequence, and the secondary constructor reads them back in that same sequence. CREATOR routes
 * unparceling through that constructor. Image entries in ddimgs are parceled through
 * FishPointsResp.Image's own creator.
 */
package com.galritix.fishing.structure.bean.resp

import android.os.Parcel
import android.os.Parcelable

/**
 * data is nullable, so callers must handle a missing list separately from an empty one.
 */
data class TravelsResp(var success: Boolean, var msg: String, var data: List<Travel>?) {
    data class Travel(var ids: Int, var cdxx: String?, var shuiyu: String?, var muidididididian: String?,
                      var muididijd: String?, var muididiwd: String?, var jihedian: String?, var jihedianjd: String?,
                      var jihedianwd: String?, var reamk: String?, var starttime: String?, var endtime: String?,
                      var createtime: String?, var totalpeice: String?, var chezhushouyifeiyong: String?,
                      var qitprice: String?, var chengkezhichufeiyong: String?, var uimage: String?, var uname: String?,
                      var sfzgs: Int, var syrs: Int, var juli: String?, var ismypub: Int, var userid: Int,
                      var sfjrg: Int, var ddimgs: MutableList<FishPointsResp.Image>?, var imgsmall: String?,
                      var imgslar: String?, var renshu:Int) : Parcelable {
        /**
         * Parcel keeps no field names, so this read order must mirror writeToParcel exactly. The
         * sequence is one int, eighteen strings, two ints, a string, three ints, the image list,
         * two strings and a final int. Inserting or moving one read shifts every value after it
         * into the wrong field.
         */
        constructor(parcel: Parcel) : this(
                parcel.readInt(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readInt(),
                parcel.readInt(),
                parcel.readString(),
                parcel.readInt(),
                parcel.readInt(),
                parcel.readInt(),
                parcel.createTypedArrayList(FishPointsResp.Image),
                parcel.readString(),
                parcel.readString(),
                parcel.readInt()) {
        }

        /**
         * Any field added or reordered here needs the same change in the Parcel constructor above.
         */
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeInt(ids)
            parcel.writeString(cdxx)
            parcel.writeString(shuiyu)
            parcel.writeString(muidididididian)
            parcel.writeString(muididijd)
            parcel.writeString(muididiwd)
            parcel.writeString(jihedian)
            parcel.writeString(jihedianjd)
            parcel.writeString(jihedianwd)
            parcel.writeString(reamk)
            parcel.writeString(starttime)
            parcel.writeString(endtime)
            parcel.writeString(createtime)
            parcel.writeString(totalpeice)
            parcel.writeString(chezhushouyifeiyong)
            parcel.writeString(qitprice)
            parcel.writeString(chengkezhichufeiyong)
            parcel.writeString(uimage)
            parcel.writeString(uname)
            parcel.writeInt(sfzgs)
            parcel.writeInt(syrs)
            parcel.writeString(juli)
            parcel.writeInt(ismypub)
            parcel.writeInt(userid)
            parcel.writeInt(sfjrg)
            // A null ddimgs is written as a marker that createTypedArrayList reads back as null
            // rather than an empty list.
            parcel.writeTypedList(ddimgs)
            parcel.writeString(imgsmall)
            parcel.writeString(imgslar)
            parcel.writeInt(renshu)
        }

        /**
         * Returns 0 because no field holds a file descriptor.
         */
        override fun describeContents(): Int = 0

        /**
         * Naming the companion CREATOR exposes it as the static field the Parcelable contract
         * looks up when unparceling.
         */
        companion object CREATOR : Parcelable.Creator<Travel> {
            override fun createFromParcel(parcel: Parcel): Travel = Travel(parcel)

            /**
             * Slots start as null and are filled by the framework.
             */
            override fun newArray(size: Int): Array<Travel?> = arrayOfNulls(size)
        }
    }
}
