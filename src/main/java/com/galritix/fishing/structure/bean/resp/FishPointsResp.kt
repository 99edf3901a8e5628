/*
 * Models a server reply listing fishing spots, and lets each spot and its images pass between
 * Android components as Parcelables. FishPointsResp holds a success flag, a message and a nullable
 * list of FishPoint. Each FishPoint flattens its own fields into a Parcel and then adds its Image
 * list, and its Parcel constructor reads them back in the same sequence. Image also feeds the
 * image adapter and gallery through its large image path. Parcel stores no field names, so writes
 * and reads must match in order and type.
 */
package com.galritix.fishing.structure.bean.resp

import android.os.Parcel
import android.os.Parcelable
import com.galritix.fishing.structure.common.GalleryActivity
import com.galritix.fishing.structure.common.ItemImageAdapter
import com.galritix.fishing.util.checkString

// 钓点列表
data class FishPointsResp(var success : Boolean,
                         var msg : String,
                         var data: List<FishPoint>?
) {

    /**
     * One spot from the data list. Five fields are Int and go through writeInt, and the rest go
     * through writeString, so changing a field's type means editing both writeToParcel and the
     * Parcel constructor.
     */
    data class FishPoint(
        var ids : Int,
        var userid : Int,
        var createtime : String?,
        var reamk : String?,
        var addressszdz : String?,
        var addrssxxdz : String?,
        var jd : String?,
        var wd : String?,
        var uimage : String?,
        var uname : String?,
        var state : Int,
        var statestr : String?,
        var sfyc : Int,
        var sfycstr : String,
        var ddname : String,
        var cdxz : String,
        var cdxzid : String,
        var syxzstr : String,
        var syxzid : String,
        var lxfs : String,
        var dzs : Int,
        var juli : String?, //距离
        var imgsmall : String?, //小图
        var imgslar : String?, //大图
        var price : String?,
        
        var imgs : List<Image>?
    ) : Parcelable {
        
        /**
         * The order is ids and userid, then the Strings and the Ints exactly as declared, and imgs
         * last. The Parcel constructor reads the same sequence, so adding or moving a field in
         * only one place shifts every later read.
         */
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            with(parcel) {
                writeInt(ids)
                writeInt(userid)
                writeString(checkString(createtime))
                writeString(checkString(reamk))
                writeString(checkString(addressszdz))
                writeString(checkString(addrssxxdz))
                writeString(checkString(jd))
                writeString(checkString(wd))
                writeString(checkString(uimage))
                writeString(checkString(uname))
                writeInt(state)
                writeString(checkString(statestr))
                writeInt(sfyc)
                writeString(checkString(sfycstr))
                writeString(checkString(ddname))
                writeString(checkString(cdxz))
                writeString(checkString(cdxzid))
                writeString(checkString(syxzstr))
                writeString(checkString(syxzid))
                writeString(checkString(lxfs))
                writeInt(dzs)
                writeString(checkString(juli))
                writeString(checkString(imgsmall))
                writeString(checkString(imgslar))
                writeString(checkString(price))
                
                // writeTypedList writes a count ahead of the items, or a marker for a null list.
                // createTypedArrayList with Image.CREATOR reads this back, and each Image writes
                // its own two strings.
                writeTypedList(imgs)
            }
        }
        
        /**
         * Returning 0 declares that the parcel carries no file descriptors.
         */
        override fun describeContents(): Int {
            return 0
        }
        
        /**
         * Android looks up the creator through a static field named CREATOR, so the companion must
         * keep that name. newArray only allocates nulls for the framework to fill.
         */
        companion object CREATOR : Parcelable.Creator<FishPoint> {
            override fun createFromParcel(parcel: Parcel): FishPoint {
                return FishPoint(parcel)
            }
            
            override fun newArray(size: Int): Array<FishPoint?> {
                return arrayOfNulls(size)
            }
        }
        
        // parcelable-constructor
        constructor(parcel: Parcel) : this(
            parcel.readInt(),
            parcel.readInt(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readInt(),
            parcel.readString(),
            parcel.readInt(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readInt(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.createTypedArrayList(Image.CREATOR)
        )
        
    }
    
    /**
     * Serves as an entry of FishPoint.imgs and as a display item for ItemImageAdapter and
     * GalleryActivity.
     */
    data class Image(var imgsmall : String?, var imgslar : String?) : Parcelable, ItemImageAdapter.Dummy, GalleryActivity.Child {
        /**
         * image and url both come from imgslar through checkString, and neither getter reads
         * imgsmall.
         */
        override val image: String
            get() = checkString(imgslar)
        override val url: String
            get() = checkString(imgslar)
        /**
         * actionId and title give empty strings, so these images carry no action or caption.
         */
        override val actionId: String
            get() = ""
        override val title: String?
            get() = ""
        
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(checkString(imgsmall))
            parcel.writeString(checkString(imgslar))
        }
        
        override fun describeContents(): Int {
            return 0
        }
        
        companion object CREATOR : Parcelable.Creator<Image> {
            override fun createFromParcel(parcel: Parcel): Image {
                return Image(parcel)
            }
            
            override fun newArray(size: Int): Array<Image?> {
                return arrayOfNulls(size)
            }
        }
        
        /**
         * Reads imgsmall and then imgslar, matching the order in writeToParcel.
         */
        constructor(parcel: Parcel) : this(
            parcel.readString(),
            parcel.readString()
        )
    }
}
