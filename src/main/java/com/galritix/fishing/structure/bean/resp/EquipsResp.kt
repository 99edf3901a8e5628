/*
 * Holds a response made of a success flag, a message and an optional list of Equip records. Each
 * Equip can be written to a Parcel and rebuilt from one through CREATOR.
 */
package com.galritix.fishing.structure.bean.resp

import android.os.Parcel
import android.os.Parcelable

data class EquipsResp (

    var success: Boolean,
    var msg: String,
    var data: List<Equip>?
) {

    /**
     * @param zhuangbeiid defaults to [ids]
     */
    data class Equip(

        var ids: Int,
        var zbname: String?,
        var zhuangbeiid: Int = ids,
        var shuliang: Int = 0
    ): Parcelable {

        /**
         * Reads ids, zbname, zhuangbeiid and shuliang in the same order writeToParcel writes them;
         * changing one order without the other shifts the values into the wrong fields.
         */
        constructor(parcel: Parcel) : this(parcel.readInt(), parcel.readString(), parcel.readInt(), parcel.readInt())

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeInt(ids)
            parcel.writeString(zbname)
            parcel.writeInt(zhuangbeiid)
            parcel.writeInt(shuliang)
        }

        override fun describeContents(): Int {
            return 0
        }

        /**
         * Parcel uses this CREATOR to rebuild each Equip through the Parcel constructor above.
         */
        companion object CREATOR : Parcelable.Creator<Equip> {
            override fun createFromParcel(parcel: Parcel): Equip {
                return Equip(parcel)
            }

            override fun newArray(size: Int): Array<Equip?> {
                return arrayOfNulls(size)
            }
        }
    }
}
