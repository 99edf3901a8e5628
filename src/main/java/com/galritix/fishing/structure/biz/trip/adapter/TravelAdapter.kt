/*
 * Binds a list of travel posts to rows of a RecyclerView. Each row shows the poster's avatar, text
 * fields, a join button and a nested three-column grid of up to three photos. The host sets up to
 * four click listeners through the setters; rows read them when clicked, so a listener set after
 * binding still takes effect. A listener left unset makes its clicks do nothing.
 */
package com.galritix.fishing.structure.biz.trip.adapter

import android.content.Context
import android.support.v7.widget.DefaultItemAnimator
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.galritix.fishing.R
import com.galritix.fishing.base.ui.OnItemClickListener
import com.galritix.fishing.structure.bean.resp.TravelsResp
import com.galritix.fishing.structure.common.ItemImageAdapter
import com.galritix.fishing.util.GLIDE_CONFIG_CIRCLE
import com.galritix.fishing.util.checkString

/**
 * The adapter reads mList directly and keeps no copy, so item count and bound data follow whatever
 * list the caller passed in.
 */
class TravelAdapter(private val mContext: Context, private val mList: List<TravelsResp.Travel>) : RecyclerView.Adapter<TravelAdapter.ViewHolder>() {

    /**
     * Only the general item listener is reached from two places: a tap on the row and a tap on any
     * photo in the nested grid.
     */
    private var mOnItemClickListener: OnItemClickListener<TravelsResp.Travel>? = null
    private var mOnItemCoverClickListener: OnItemClickListener<TravelsResp.Travel>? = null
    private var mOnItemJoinClickListener: OnItemClickListener<TravelsResp.Travel>? = null
    private var mOnItemInfoClickListener: OnItemClickListener<TravelsResp.Travel>? = null

    /**
     * The row is inflated against the parent for its layout params but not attached, because
     * RecyclerView attaches it itself.
     */
    override fun onCreateViewHolder(parent: ViewGroup?, viewType: Int): ViewHolder {
        return ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_travel, parent, false))
    }

    override fun getItemCount(): Int {
        return mList.size
    }

    override fun onBindViewHolder(holder: ViewHolder?, position: Int) {
        holder?.run {
            // The holder's adapterPosition is used instead of the position argument, and binding
            // stops early when it falls outside the list, for example at -1 when the holder has no
            // position.
            val adapterPosition = holder.adapterPosition
            if (adapterPosition < 0 || adapterPosition >= mList.size) {
                return
            }
            // Text fields pass through checkString before display. The join view is hidden when
            // ismypub or sfjrg equals 1 or syrs is zero or below; for example, syrs = 0 hides it
            // even when the other two are 0.
            val travel = mList[adapterPosition]

            //封面
            Glide.with(mContext).load(travel.uimage).apply(GLIDE_CONFIG_CIRCLE).into(this.cover)
            //用户名
            this.name?.text = checkString(travel.uname)
            //创建时间
            this.date?.text = checkString(travel.createtime)
            //想去哪里去
            this.location?.text = String.format("想去 %s", checkString(travel.muidididididian))
            //留言，说说怎么玩
            this.content?.text = checkString(travel.reamk)
            //占位，等你来
            this.join?.visibility = if (travel.ismypub == 1 || travel.sfjrg == 1 || travel.syrs <= 0) View.GONE else View.VISIBLE
            //照片，最多展示前三张
            this.preParent?.run {
                // The layout manager and animator are replaced on every bind, so a reused holder
                // never keeps a previous configuration.
                this.setHasFixedSize(true)
                this.layoutManager = GridLayoutManager(mContext, 3)
                this.itemAnimator = DefaultItemAnimator()
                // The holder's photo list is reused across binds and must be emptied first,
                // otherwise photos from an earlier row would remain.
                holder.list.clear()
                val ddimgs = travel.ddimgs
                if (ddimgs != null) {
                    if (!ddimgs.isEmpty()) {
                        holder.list.add(ddimgs[0])
                    }
                    // Each size check adds one more photo, so five images yield three entries, one
                    // image yields one, and a null list yields an empty grid.
                    if (ddimgs.size > 1) {
                        holder.list.add(ddimgs[1])
                    }
                    if (ddimgs.size > 2) {
                        holder.list.add(ddimgs[2])
                    }
                }
                // A photo tap calls the general item listener with the photo's index inside the
                // grid as position, not the row position, together with the whole travel.
                val adapter = ItemImageAdapter(mContext, holder.list)
                adapter.setOnItemClickListener(object : OnItemClickListener<ItemImageAdapter.Dummy> {
                    override fun onClick(view: View, position: Int, itemDummy: ItemImageAdapter.Dummy) {
                        mOnItemClickListener?.onClick(view, position, travel)
                    }
                })
                holder.preAdapter = adapter
                this.adapter = holder.preAdapter
                // These calls keep the nested grid from holding focus inside the row.
                this.setFocusable(false)
                this.setFocusableInTouchMode(false)
                this.clearFocus()
            }

            //集合地
            this.gatherPlace?.text = checkString(travel.jihedian)
            //距离
            this.distance?.text = checkString(travel.juli)
            //出发时间
            this.launchTime?.text = String.format("出发时间:%s", checkString(travel.starttime))
            //费用
            this.price?.text = Html.fromHtml(String.format("费用:<font color='#ff9500'>%s</font>起", checkString(travel.chengkezhichufeiyong)))

            //点击
            this.info?.setOnClickListener {
                // adapterPosition is captured at bind time, so the listener receives the position
                // the row had when it was last bound.
                mOnItemInfoClickListener?.onClick(it, adapterPosition, travel)
            }
            // A tap on the price goes to the same info listener as the info view.
            this.price?.setOnClickListener {
                mOnItemInfoClickListener?.onClick(it, adapterPosition, travel)
            }
            this.cover?.setOnClickListener {
                mOnItemCoverClickListener?.onClick(it, adapterPosition, travel)
            }
            this.join?.setOnClickListener {
                mOnItemJoinClickListener?.onClick(it, adapterPosition, travel)
            }
            this.itemView.setOnClickListener {
                mOnItemClickListener?.onClick(it, adapterPosition, travel)
            }
        }
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var preAdapter: ItemImageAdapter? = null
        /**
         * Backing list for the nested ItemImageAdapter; onBindViewHolder clears and refills it on
         * each bind.
         */
        var list: ArrayList<ItemImageAdapter.Dummy> = ArrayList()
        var cover: ImageView? = null
        var name: TextView? = null
        var date: TextView? = null
        var join: TextView? = null
        var location: TextView? = null
        var content: TextView? = null
        var preParent: RecyclerView? = null
        var gatherPlace: TextView? = null
        var distance: TextView? = null
        var launchTime: TextView? = null
        var price: TextView? = null
        var info: View? = null

        /**
         * The views are looked up once per holder. Any id missing from the layout leaves its field
         * null, and the safe calls in onBindViewHolder then skip it.
         */
        init {
            this.cover = itemView.findViewById(R.id.cover)
            this.name = itemView.findViewById(R.id.name)
            this.date = itemView.findViewById(R.id.date)
            this.join = itemView.findViewById(R.id.join)
            this.location = itemView.findViewById(R.id.location)
            this.content = itemView.findViewById(R.id.content)
            this.preParent = itemView.findViewById(R.id.pre_parent)
            this.gatherPlace = itemView.findViewById(R.id.gather_place)
            this.distance = itemView.findViewById(R.id.distance)
            this.launchTime = itemView.findViewById(R.id.launch_time)
            this.price = itemView.findViewById(R.id.price)
            this.info = itemView.findViewById(R.id.info)

        }
    }

    /**
     * Each setter replaces any earlier listener of its kind.
     */
    fun setOnItemClickListener(listener: OnItemClickListener<TravelsResp.Travel>) {
        this.mOnItemClickListener = listener
    }

    fun setOnItemCoverClickListener(listener: OnItemClickListener<TravelsResp.Travel>) {
        this.mOnItemCoverClickListener = listener
    }

    fun setOnItemJoinClickListener(listener: OnItemClickListener<TravelsResp.Travel>) {
        this.mOnItemJoinClickListener = listener
    }

    fun setOnItemInfoClickListener(listener: OnItemClickListener<TravelsResp.Travel>) {
        this.mOnItemInfoClickListener = listener
    }
}
