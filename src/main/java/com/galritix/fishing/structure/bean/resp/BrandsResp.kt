/*
 * Holds a brand-list response: success flag, message and an optional list of Brand records. Each
 * Brand is a BrandAdapter.Dummy item that displays its pinpai text. It is also Parcelable:
 * writeToParcel and the Parcel constructor use one shared field order.
 */
package com.galritix.fishing.structure.bean.resp

import android.os.Parcel
import android.os.Parcelable
import com.galritix.fishing.structure.biz.mine.adapter.BrandAdapter
import com.galritix.fishing.util.checkString

data class BrandsResp(
        var success: Boolean,
        var msg: String,
        var data: List<Brand>?
) {

    data class Brand(
            var ids: Int,
            var shouzimu: String?, // 首字母
            var pinpai: String?, // 品牌
            var chexi: String?, // 车系
            var chexingname: String?, // 车型名称
            var niankuan: String?, // 年款
            var fadongji: String? // 发动机
    ): BrandAdapter.Dummy, Parcelable {
        /**
         * Reads an Int, then six strings, in writeToParcel's order; changing one side alone shifts
         * every later field.
         */
        constructor(parcel: Parcel): this(
                parcel.readInt(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString()
        )

        override fun type(): Int = 0
        override fun show(): String = checkString(pinpai)

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeInt(ids)
            // Each string passes through checkString before it is written.
            parcel.writeString(checkString(shouzimu))
            parcel.writeString(checkString(pinpai))
            parcel.writeString(checkString(chexi))
            parcel.writeString(checkString(chexingname))
            parcel.writeString(checkString(niankuan))
            parcel.writeString(checkString(fadongji))
        }
        override fun describeContents() = 0
        /**
         * Named CREATOR so Android finds it as the Parcelable creator field.
         */
        companion object CREATOR: Parcelable.Creator<Brand> {
            override fun createFromParcel(source: Parcel): Brand = Brand(source)
            override fun newArray(size: Int): Array<Brand?> = arrayOfNulls(size)
        }
    }
}
