/*
 * Reply for a trip's cost calculation, whose Cost payload can be passed between Android components
 * as a Parcelable.
 */
package com.galritix.fishing.structure.bean.resp

import android.os.Parcel
import android.os.Parcelable

// 行程费用计算
data class CostCalcResp(
    var success: Boolean,
    var msg: String,
    var data: Cost?
) {

    /**
     * @param totalpeice 总费用 @param qitprice 其他费用 @param chengkezhichufeiyong 乘客支出 @param chezhushouyifeiyong 车主收益
     */
    data class Cost(
        var totalpeice: String?,
        var qitprice: String?,
        var chengkezhichufeiyong: String?,
        var chezhushouyifeiyong: String?
    ) : Parcelable {

        /**
         * Reads the four strings in the same order writeToParcel writes them; changing either
         * order swaps fields on the receiving side.
         */
        constructor(parcel: Parcel) : this(parcel.readString(), parcel.readString(), parcel.readString(), parcel.readString())

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(totalpeice)
            parcel.writeString(qitprice)
            parcel.writeString(chengkezhichufeiyong)
            parcel.writeString(chezhushouyifeiyong)
        }

        override fun describeContents(): Int = 0

        companion object CREATOR : Parcelable.Creator<Cost> {
            override fun createFromParcel(parcel: Parcel): Cost = Cost(parcel)

            /**
             * arrayOfNulls gives the typed, null-filled array that Parcelable.Creator.newArray
             * must return.
             */
            override fun newArray(size: Int): Array<Cost?> = arrayOfNulls(size)
        }
    }
}
