/*
 * Holds a success flag, a message and a nullable list of tickets; each Ticket is Parcelable, so it
 * can be placed in an Intent or Bundle.
 */
package com.galritix.fishing.structure.bean.resp

import android.os.Parcel
import android.os.Parcelable

data class TicketsResp(
    var success: Boolean,
    var msg: String,
    var data: List<Ticket>?,
) {
    data class Ticket(
        var ids: Int,               //标识ID
        var title: String?,         //优惠券标题
        var price: String?,         //优惠券面额
        var stratrime: String?,     //优惠券起始时间
        var jzsj: String?,          //优惠券有效时间
        var type: Int,              //状态 -1已使用 0未使用（可使用） 1过期
        var typestr: String?,
        var yhqsl: Int,             //可使用数量
    ) : Parcelable {
        /**
         * Reads fields in exactly the order writeToParcel writes them; the parcel stores no field
         * names, so changing one order without the other mixes up values.
         */
        constructor(parcel: Parcel) : this(
            parcel.readInt(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readInt(),
            parcel.readString(),
            parcel.readInt()
        )

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeInt(ids)
            parcel.writeString(title)
            parcel.writeString(price)
            parcel.writeString(stratrime)
            parcel.writeString(jzsj)
            parcel.writeInt(type)
            parcel.writeString(typestr)
            parcel.writeInt(yhqsl)
        }

        /**
         * No file descriptors are written, so no special content flags are reported.
         */
        override fun describeContents(): Int = 0

        companion object CREATOR : Parcelable.Creator<Ticket> {
            override fun createFromParcel(parcel: Parcel): Ticket = Ticket(parcel)

            /**
             * Lets the platform build arrays when reading a list of tickets; every slot starts
             * null.
             */
            override fun newArray(size: Int): Array<Ticket?> = arrayOfNulls(size)
        }
    }
}
