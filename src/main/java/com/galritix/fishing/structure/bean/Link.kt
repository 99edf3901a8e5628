/*
 * Parcelable data class describing a link: its type, title, url, content, a share flag and
 * optional cover and share fields. Reading and writing must keep the same order: an int, three
 * strings, a byte for the flag, then four strings.
 */
package com.galritix.fishing.structure.bean

import android.os.Parcel
import android.os.Parcelable
import com.galritix.fishing.util.checkString

/**
 * Description: link
 */

data class Link(
        var type: Int,
        var title: String?,
        var url: String?,
        var content: String?,
        var canShare: Boolean,

        var cover: String? = null,
        var shareUrl: String? = null,
        var shareTitle: String? = null,
        var shareMessage: String? = null
) :Parcelable {
    /**
     * Reads fields in the order writeToParcel writes them; any nonzero byte reads back as true for
     * canShare.
     */
    constructor(parcel: Parcel) : this(
            parcel.readInt(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readByte() != 0.toByte(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString())

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(type)
        parcel.writeString(title)
        parcel.writeString(url)
        parcel.writeString(content)
        // Stores the share flag as a single byte, 1 or 0.
        parcel.writeByte(if (canShare) 1 else 0)
        // The four optional fields pass through checkString before they are written.
        parcel.writeString(checkString(cover))
        parcel.writeString(checkString(shareUrl))
        parcel.writeString(checkString(shareTitle))
        parcel.writeString(checkString(shareMessage))
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<Link> {
        override fun createFromParcel(parcel: Parcel): Link {
            return Link(parcel)
        }

        override fun newArray(size: Int): Array<Link?> {
            return arrayOfNulls(size)
        }

        /**
         * Values used for the type field.
         */
        const val TYPE_URL = 0
        const val TYPE_H5 = 1
    }
}
