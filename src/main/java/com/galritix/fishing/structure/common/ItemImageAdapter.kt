/*
 * Binds a list of Dummy items to image rows in a RecyclerView. Each item's url is loaded through
 * Glide, using the GLIDE_CONFIG_ROUND options, into the row's cover view. A click on a row passes
 * the clicked view, its position and its item to the OnItemClickListener that was last set.
 * DefaultDummy implements Dummy and GalleryActivity.Child, writes itself to a Parcel, and exposes
 * url as its image.
 */
package com.galritix.fishing.structure.common

import android.content.Context
import android.os.Parcel
import android.os.Parcelable
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import com.bumptech.glide.Glide
import com.galritix.fishing.R
import com.galritix.fishing.base.ui.OnItemClickListener
import com.galritix.fishing.util.GLIDE_CONFIG_ROUND

class ItemImageAdapter(
    private val mContext: Context,
    private val mList: List<Dummy>
) : RecyclerView.Adapter<ItemImageAdapter.ViewHolder>() {

    private var onItemClickListener: OnItemClickListener<Dummy>? = null

    override fun onBindViewHolder(holder: ViewHolder?, position: Int) {
        holder?.let {
            // Uses the holder's adapter position rather than the position argument. A negative or
            // out-of-range value skips binding and leaves the row as it was.
            val pos = it.adapterPosition
            if (pos < 0 || pos >= mList.size) {
                return
            }

            val item = mList[pos]
            Glide.with(mContext).load(item.url).apply(GLIDE_CONFIG_ROUND).into(it.cover)
            // The listener field is read at click time, so a listener set after binding still gets
            // clicks, and clicks are ignored while it is null.
            it.itemView.setOnClickListener { view ->
                onItemClickListener?.onClick(view, pos, item)
            }
        }
    }

    override fun onCreateViewHolder(
        parent: ViewGroup?,
        viewType: Int
    ): ViewHolder {
        return ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_item_image, parent, false))
    }

    override fun getItemCount(): Int {
        return mList.size
    }

    /**
     * Replaces any earlier listener, because only one is kept.
     */
    fun setOnItemClickListener(listener: OnItemClickListener<Dummy>) {
        onItemClickListener = listener
    }

    interface Dummy {

        val url: String

        val actionId: String
    }

    data class DefaultDummy(
        override val url: String,
        override val actionId: String
    ) : Dummy, GalleryActivity.Child {

        /**
         * Reads the two strings in the order writeToParcel writes them, url then actionId.
         * Changing one order without the other would swap the fields.
         */
        constructor(parcel: Parcel) : this(parcel.readString(), parcel.readString())

        override val image: String
            get() = url

        override val title: String?
            get() = ""

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(url)
            parcel.writeString(actionId)
        }

        override fun describeContents(): Int {
            return 0
        }

        /**
         * Android finds a Parcelable's creator through a static field named CREATOR, which this
         * named companion object provides.
         */
        companion object CREATOR : Parcelable.Creator<DefaultDummy> {
            override fun createFromParcel(parcel: Parcel): DefaultDummy {
                return DefaultDummy(parcel)
            }

            override fun newArray(size: Int): Array<DefaultDummy?> {
                return arrayOfNulls(size)
            }
        }
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        var cover: ImageView? = null

        init {
            // The lookup is done once per holder, so binding does not search the view tree each
            // time.
            cover = itemView.findViewById(R.id.cover)
        }
    }
}
