/*
 * Binds TicketsResp.Ticket records into item_ticket rows showing title, date, price and a limit
 * line, and reports two kinds of click: the whole row through setOnItemClickListener and the
 * action view through setOnItemActionClickListener. The invalid constructor flag goes to every
 * ViewHolder, which applies a muted style once when it is created. As a result one adapter shows
 * either all normal or all muted rows. Both listeners are read at click time, so they can be set
 * before or after rows bind.
 */
package com.galritix.fishing.structure.biz.mine.adapter

import android.content.Context
import android.support.v4.content.ContextCompat
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.galritix.fishing.R
import com.galritix.fishing.base.ui.OnItemClickListener
import com.galritix.fishing.structure.bean.resp.TicketsResp
import com.galritix.fishing.util.checkString

// 券adapter

class TicketAdapter(private val mContext: Context,
                    private val mList: List<TicketsResp.Ticket>,
                    private val invalid: Boolean = false)
    : RecyclerView.Adapter<TicketAdapter.ViewHolder>() {
    /**
     * invalid is read only in init, and binding never resets these colors or the action
     * visibility, so a recycled holder keeps the style its adapter's flag gave it.
     */
    class ViewHolder(itemView: View, invalid: Boolean = false) : RecyclerView.ViewHolder(itemView) {
        var title: TextView? = itemView.findViewById(R.id.title)
        var date: TextView? = itemView.findViewById(R.id.date)
        var price: TextView? = itemView.findViewById(R.id.price)
        var icon: TextView? = itemView.findViewById(R.id.icon)
        var limit: TextView? = itemView.findViewById(R.id.limit)
        var action: TextView? = itemView.findViewById(R.id.action)

        init {
            if (invalid) {
                val color = ContextCompat.getColor(itemView.context, R.color.colorContent)
                title?.setTextColor(color)
                price?.setTextColor(color)
                icon?.setTextColor(color)
                icon?.setBackgroundResource(R.drawable.shape_ring_color_gray)
                action?.visibility = View.GONE
            }
        }
    }
    private var mOnItemClickListener: OnItemClickListener<TicketsResp.Ticket>? = null
    fun setOnItemClickListener(listener: OnItemClickListener<TicketsResp.Ticket>) {
        this.mOnItemClickListener = listener
    }
    private var mOnItemActionClickListener: OnItemClickListener<TicketsResp.Ticket>? = null
    fun setOnItemActionClickListener(listener: OnItemClickListener<TicketsResp.Ticket>) {
        this.mOnItemActionClickListener = listener
    }

    override fun onCreateViewHolder(parent: ViewGroup?, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(mContext).inflate(R.layout.item_ticket, parent, false)
        // Passes the adapter-wide flag to each new holder; this is the only place the muted style
        // is chosen.
        return ViewHolder(view, invalid)
    }

    override fun getItemCount(): Int {
        return mList.size
    }

    override fun onBindViewHolder(holder: ViewHolder?, position: Int) {
        holder?.let {
            // adapterPosition is -1 while the holder waits for layout, and the range check then
            // returns without binding.
            val currentPos = holder.adapterPosition
            if (currentPos < 0 || currentPos >= mList.size) {
                return
            }
            val item = mList[currentPos]
            holder.title?.text = item.title.checkString()
            holder.date?.text = item.jzsj.checkString()
            // Appends 元 to the checked price text.
            holder.price?.text = String.format("%s元", item.price.checkString())
            // Hidden on every bind, whatever styling init gave the icon.
            holder.icon?.visibility = View.GONE
            holder.limit?.text = String.format("-%s", item.typestr.checkString())
            // In invalid mode the action view is GONE, so this callback cannot fire there; only
            // the row click remains.
            holder.action?.setOnClickListener {
                mOnItemActionClickListener?.onClick(it, currentPos, item)
            }

            holder.itemView.setOnClickListener {
                mOnItemClickListener?.onClick(it, currentPos, item)
            }
        }
    }
}
