/*
 * Shows a grid of picked image paths followed by an "add" tile, capped at max entries, with flag
 * choosing between plain tiles and tiles that can show a location marker. getItemCount and
 * getItemViewType decide which positions are images (type 0) and which is the add tile (type 1),
 * and onCreateViewHolder picks a layout from flag and that type. onBindViewHolder loads the image
 * and routes taps to one of three listeners, which the set methods store and which stay null until
 * set.
 */
package com.galritix.fishing.structure.biz.fishPoint.adapter

import android.content.Context
import android.media.ExifInterface
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.bumptech.glide.Glide
import com.galritix.fishing.R
import com.galritix.fishing.base.ui.OnItemClickListener
import com.galritix.fishing.util.GLIDE_CONFIG_CORNER

/**
 * @param flag 0上传图片 1上传有位置信息的图片
 */
class UploadAdapter(
    private val mContext: Context,
    private val mList: ArrayList<String>,
    private val flag:Int = 0,
    private val max:Int = 9
) : RecyclerView.Adapter<UploadAdapter.ViewHolder>() {

    /**
     * Tap on the add tile; the value passed is always an empty string.
     */
    private var onItemClickListener: OnItemClickListener<String>? = null

    /**
     * Tap on an image's action view; the position and path are passed so the caller can remove
     * that entry.
     */
    private var onItemRemoveClickListener: OnItemClickListener<String>? = null

    private var onItemLocationClickListener: OnItemClickListener<String>? = null

    /**
     * The views are nullable because findViewById gives null when a layout lacks that id, so one
     * holder fits every layout.
     */
    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var cover: ImageView? = itemView.findViewById(R.id.content)
        var action: View? = itemView.findViewById(R.id.action)
        var location:View? = itemView.findViewById(R.id.location)
    }

    override fun onBindViewHolder(holder: ViewHolder?, position: Int) {
        holder?.apply {
            // Uses adapterPosition rather than the position argument, so the index reflects the
            // adapter's current state.
            val position = adapterPosition
            if(position < 0 || position > mList.size)return
            if (position < mList.size || (position == mList.size && mList.size > max-1)) {
                val url = mList[position]
                Glide.with(mContext).load(url).apply(GLIDE_CONFIG_CORNER).into(cover)
                if(flag == 1){

                    // Treats the entry as a file path and reads its EXIF data.
                    val exifInterface = ExifInterface(url)
                    // 经纬度
                    val latLong = floatArrayOf(-1f, -1f)
                    exifInterface.getLatLong(latLong)
                    // getLatLong leaves the array unchanged when no coordinates are present, so a
                    // -1 sentinel left in place hides the marker.
                    location?.visibility = if(latLong[0] == -1f || latLong[1] == -1f) View.GONE else View.VISIBLE
                    location?.setOnClickListener {
                        onItemLocationClickListener?.onClick(it,position,url)
                    }
                }
                // Image tiles get no whole-item click; only the action and location views react.
                itemView.setOnClickListener(null)
                action?.setOnClickListener {
                    onItemRemoveClickListener?.onClick(it,position,url)
                }
            } else {
                itemView.setOnClickListener {
                    onItemClickListener?.onClick(it,position,"")
                }
            }
        }
    }

    override fun getItemCount(): Int {
        // With max 9, three paths give four items (the last being the add tile), while nine or
        // more give exactly nine, so the add tile is dropped and any paths beyond the ninth are
        // not shown.
        return if (mList.size > max-1) max else mList.size + 1
    }

    override fun getItemViewType(position: Int): Int {
        return when {
            position < mList.size -> 0
            // Once the list has reached max, every slot is an image and no add tile appears.
            mList.size > max-1 -> 0
            else -> 1
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup?, viewType: Int): ViewHolder {
        val inflater =LayoutInflater.from(mContext)
        // flag 1 uses the layout with a location view; any other value uses the plain layout, and
        // each sets its own hint text on the add tile.
        when(flag){
            1 -> when (viewType) {
                1 -> {
                    val view = inflater.inflate(R.layout.item_upload_add, parent, false)
                    view.findViewById<TextView>(R.id.hint).text = "上传钓点+鱼获照片"
                    return ViewHolder(view)
                }
                else -> {
                    val view = inflater.inflate(R.layout.item_upload_with_location, parent, false)
                    return ViewHolder(view)
                }
            }
            else -> when (viewType) {
                1 -> {
                    val view = inflater.inflate(R.layout.item_upload_add, parent, false)
                    view.findViewById<TextView>(R.id.hint).text= String.format("%s\n%s","请上传集合地、","目的地或车辆信息")
                    return ViewHolder(view)
                }
                else -> {
                    val view = inflater.inflate(R.layout.item_upload, parent, false)
                    return ViewHolder(view)
                }
            }
        }

    }

    fun setOnItemClickListener(listener: OnItemClickListener<String>) {
        this.onItemClickListener = listener
    }

    fun setOnItemRemoveClickListener(listener: OnItemClickListener<String>) {
        this.onItemRemoveClickListener = listener
    }

    fun setOnItemLocationClickListener(listener: OnItemClickListener<String>) {
        this.onItemLocationClickListener = listener
    }
}
