/*
 * Binds a list of fish points to RecyclerView rows, each showing a round cover image, text fields,
 * a like count, a status and up to three preview images in a nested three-column grid. The
 * constructor flag showStatus picks between two row layouts, and picDetail decides whether tapping
 * a preview opens GalleryActivity or acts as a row tap. Callers register row, cover and delete
 * callbacks through the setters. The callbacks are read from their fields only when a tap happens,
 * so a setter called after binding still takes effect, and a callback that was never set makes
 * that tap do nothing.
 */
package com.galritix.fishing.structure.biz.fishPoint.adapter

import android.content.Context
import android.content.Intent
import android.support.v4.content.ContextCompat
import android.support.v7.widget.DefaultItemAnimator
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.bumptech.glide.Glide
import com.galritix.fishing.R
import com.galritix.fishing.base.ui.OnItemClickListener
import com.galritix.fishing.structure.bean.resp.FishPointsResp
import com.galritix.fishing.structure.common.GalleryActivity
import com.galritix.fishing.structure.common.ItemImageAdapter
import com.galritix.fishing.util.GLIDE_CONFIG_CIRCLE
import com.galritix.fishing.util.checkString

class FishPointAdapter(
        private val mContext: Context,
        private val mList: List<FishPointsResp.FishPoint>,
        private val showStatus: Boolean = false,
        private val picDetail: Boolean = true) : RecyclerView.Adapter<FishPointAdapter.ViewHolder>() {
    /**
     * Stays null until setOnItemClickListener is called. It is used both for row taps and, when
     * picDetail is false, for taps on preview images.
     */
    private var mOnItemClickListener: OnItemClickListener<FishPointsResp.FishPoint>? = null
    private var mOnItemCoverClickListener: OnItemClickListener<FishPointsResp.FishPoint>? = null
    private var mOnItemDeleteClickListener: OnItemClickListener<FishPointsResp.FishPoint>? = null

    override fun onCreateViewHolder(parent: ViewGroup?, viewType: Int): ViewHolder {
        // The simple layout may lack some views, so every ViewHolder view is nullable and each
        // bind step uses a safe call.
        return ViewHolder(LayoutInflater.from(mContext).inflate(if (showStatus) R.layout.item_fish_point else R.layout.item_fish_point_simple, parent, false))
    }

    override fun getItemCount(): Int {
        return mList.size
    }

    override fun onBindViewHolder(holder: ViewHolder?, position: Int) {
        holder?.apply {
            val adapterPosition = this.adapterPosition
            // adapterPosition can be -1 or stale while the holder is being laid out, so binding is
            // skipped instead of indexing out of range. The click lambdas below capture this bound
            // value, not the holder's current position.
            if (adapterPosition < 0 || adapterPosition >= mList.size) return
            val point = mList[adapterPosition]
            Glide.with(mContext).load(point.uimage).apply(GLIDE_CONFIG_CIRCLE).into(cover)
            name?.text = checkString(point.uname)
            date?.text = checkString(point.createtime)
            // When sfyc is 1, the pay icon and colorPrimary are used, and every other value gets
            // the free icon and colorContentDark.
            icon?.setImageResource(if (point.sfyc == 1) R.mipmap.ic_point_pay else R.mipmap.ic_point_free)
            type?.text = checkString(point.sfycstr)
            type?.setTextColor(ContextCompat.getColor(mContext, if (point.sfyc == 1) R.color.colorPrimary else R.color.colorContentDark))
            // If ddname and lxfs are both empty, only reamk is shown. Otherwise the result is, for
            // example, "A  B\nnote" for ddname A, lxfs B and reamk note.
            content?.text = if (TextUtils.isEmpty(point.ddname) && TextUtils.isEmpty(point.lxfs)) {
                checkString(point.reamk)
            } else {
                String.format("%s  %s\n%s", checkString(point.ddname), checkString(point.lxfs), checkString(point.reamk))
            }
            preParent?.apply {
                setHasFixedSize(true)
                layoutManager = GridLayoutManager(mContext, 3)
                itemAnimator = DefaultItemAnimator()
                // Holders are reused across rows, so the previous row's preview images must be
                // dropped before this row's are added.
                list.clear()
                // preview at most the first three images
                point.imgs?.let {
                    if (it.isNotEmpty()) list.add(it[0])
                    if (it.size > 1) list.add(it[1])
                    if (it.size > 2) list.add(it[2])
                }
                val itemImageAdapter = ItemImageAdapter(mContext, list)
                itemImageAdapter.setOnItemClickListener(object : OnItemClickListener<ItemImageAdapter.Dummy> {
                    override fun onClick(view: View, position: Int, pic: ItemImageAdapter.Dummy) {
                        if (picDetail) {
                            mContext.startActivity(Intent(mContext, GalleryActivity::class.java).apply {
                                // The extra carries only the three or fewer preview images
                                // collected above, not the whole imgs list.
                                putExtra("gallery", list)
                                putExtra("position", position)
                            })
                        } else {
                            mOnItemClickListener?.onClick(view, adapterPosition, point)
                        }
                    }

                })
                preAdapter = itemImageAdapter
                setAdapter(preAdapter)
                adapter.notifyDataSetChanged()
                // Keeps the nested grid from taking focus away from the outer list.
                setFocusable(false)
                setFocusableInTouchMode(false)
                clearFocus()
            }
            // An address is chosen by sfyc, and a null address falls back to a fixed placeholder
            // text while a null juli becomes "0". For example, address "Lake" with juli "3.2"
            // gives "Lake 3.2km".
            location?.text = String.format("%s %skm", (if (point.sfyc == 1) point.addressszdz else point.addrssxxdz)
                    ?: "不详", point.juli
                    ?: "0")
            // Counts under 10000 are shown as they are. Larger counts are divided by 10000 and
            // followed by a one-character suffix, so 25000 is shown as 25000 / 10000 plus the
            // suffix.
            likey?.text = if (point.dzs < 10000) point.dzs.toString() else "${point.dzs / 10000}万"
            status?.text = checkString(point.statestr)
            // A state of 1 gives colorPrimary, 2 gives colorAccent, and any other value gives
            // colorContentDark.
            status?.setTextColor(ContextCompat.getColor(mContext, when (point.state) {
                1 -> R.color.colorPrimary
                2 -> R.color.colorAccent
                else -> R.color.colorContentDark
            }))

            delete?.let {
                // The delete action is hidden only when state is 0.
                it.visibility = if (point.state == 0) View.GONE else View.VISIBLE
            }

            itemView.setOnClickListener {
                mOnItemClickListener?.onClick(it, adapterPosition, point)
            }

            cover?.setOnClickListener {
                mOnItemCoverClickListener?.onClick(it, adapterPosition, point)
            }

            delete?.setOnClickListener {
                mOnItemDeleteClickListener?.onClick(it, adapterPosition, point)
            }
        }
    }

    fun setOnItemClickListener(listener: OnItemClickListener<FishPointsResp.FishPoint>) {
        mOnItemClickListener = listener
    }

    fun setOnItemCoverClickListener(listener: OnItemClickListener<FishPointsResp.FishPoint>) {
        mOnItemCoverClickListener = listener
    }


    fun setOnItemDeleteClickListener(listener: OnItemClickListener<FishPointsResp.FishPoint>) {
        mOnItemDeleteClickListener = listener
    }

    /**
     * Looks up all row views once per inflated layout. findViewById leaves a field null when the
     * chosen layout lacks that id.
     */
    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var cover: ImageView? = null
        var name: TextView? = null
        var date: TextView? = null
        var icon: ImageView? = null
        var type: TextView? = null
        var content: TextView? = null
        var preParent: RecyclerView? = null
        var preAdapter: ItemImageAdapter? = null
        /**
         * Each holder owns its own list, which is reused as the nested adapter's data on every
         * bind.
         */
        var list: ArrayList<ItemImageAdapter.Dummy> = ArrayList()
        var location: TextView? = null
        var likey: TextView? = null
        var status: TextView? = null
        var delete: View? = null
        var statusParent: View? = null
        var divider: View? = null

        init {
            cover = itemView.findViewById(R.id.cover)
            name = itemView.findViewById(R.id.name)
            date = itemView.findViewById(R.id.date)
            icon = itemView.findViewById(R.id.icon_type)
            type = itemView.findViewById(R.id.type)
            content = itemView.findViewById(R.id.content)
            preParent = itemView.findViewById(R.id.recycler_view)
            location = itemView.findViewById(R.id.location)
            likey = itemView.findViewById(R.id.likey)

            status = itemView.findViewById(R.id.status)
            delete = itemView.findViewById(R.id.action_delete)
            statusParent = itemView.findViewById(R.id.status_parent)
            divider = itemView.findViewById(R.id.divider)
        }
    }
}
