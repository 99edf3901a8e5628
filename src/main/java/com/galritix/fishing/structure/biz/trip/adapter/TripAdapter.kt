/*
 * Shows a list of trips in a RecyclerView, one item_trip row per TripsResp.Trip, with the status
 * label coloured by trip state and written one character per line. The row reads its position from
 * the holder, styles it from the trip's sfyjgq flag and state, and passes clicks to an
 * OnItemClickListener set through setOnItemClickListener. The isMine flag, fixed at construction,
 * picks which of two state-to-colour tables is used.
 */
package com.galritix.fishing.structure.biz.trip.adapter

import android.content.Context
import android.graphics.Color
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.galritix.fishing.R
import com.galritix.fishing.base.ui.OnItemClickListener
import com.galritix.fishing.structure.bean.resp.TripsResp
import com.galritix.fishing.util.checkString

class TripAdapter(private val mContext: Context, private val mList: List<TripsResp.Trip>, private val isMine: Boolean = false) :
        RecyclerView.Adapter<TripAdapter.ViewHolder>() {

    private var mOnItemClickListener: OnItemClickListener<TripsResp.Trip>? = null

    override fun onCreateViewHolder(parent: ViewGroup?, viewType: Int): TripAdapter.ViewHolder {
        return ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_trip, parent, false))
    }

    override fun getItemCount(): Int {
        return mList.size
    }

    override fun onBindViewHolder(holder: ViewHolder?, position: Int) {
        holder?.let {
            // Binds from adapterPosition rather than the position argument, and returns without
            // binding when that value lies outside mList, for example the negative value a holder
            // reports when it has no position.
            val index = it.adapterPosition
            if (index < 0 || index >= mList.size) {
                return
            }
            val trip = mList[index]

            // sfyjgq == 1 overrides state. It writes the label into statestr on the shared list
            // item itself, so the change stays on that trip for every later bind, and the text is
            // muted.
            if (trip.sfyjgq == 1) {
                trip.statestr = "已过期"
                it.status?.setTextColor(colorMute)
            } else if (isMine) {
                it.status?.let {
                    // In the mine table, state 6 is blue, state 3 is orange and any state not
                    // listed, such as 8, is muted.
                    val color = when (trip.state) {
                        1, 6, 7 -> colorBlue
                        2, 3, 4, 5 -> colorOrange
                        else -> colorMute
                    }

                    it.setTextColor(color)
                }
            } else {
                it.status?.let {
                    // In the other table, state 3 is blue where the mine table makes it orange,
                    // and state 10 is orange.
                    val color = when (trip.state) {
                        0, 1, 2, 10 -> colorOrange
                        3, 9, 11 -> colorBlue
                        else -> colorMute
                    }

                    it.setTextColor(color)
                }
            }

            // status text is shown vertically, one character per line
            val status = trip.statestr.checkString()
            val sb = StringBuilder()
            // A newline goes before every character except the first, so "ABC" becomes "A\nB\nC"
            // with no trailing newline. An empty status gives empty text.
            for (c in status) {
                if (sb.isNotEmpty()) {
                    sb.append("\n")
                }
                sb.append(c)
            }
            it.status?.text = sb.toString()

            it.time?.text = "出发时间: ${trip.starttime.checkString()}"

            it.begin?.text = trip.jihedian.checkString()

            it.end?.text = trip.muidididididian.checkString()

            // The click handler captures the index and trip of this bind and is replaced on each
            // rebind. Clicks do nothing until a listener is set.
            it.itemView.setOnClickListener {
                mOnItemClickListener?.onClick(it, index, trip)
            }
        }
    }

    fun setOnItemClickListener(onItemClickListener: OnItemClickListener<TripsResp.Trip>) {
        mOnItemClickListener = onItemClickListener
    }

    /**
     * The colours are parsed once and shared by every TripAdapter instance.
     */
    companion object {
        val colorBlue = Color.parseColor("#00a0e9")
        val colorOrange = Color.parseColor("#ff9500")
        val colorMute = Color.parseColor("#999999")
    }

    /**
     * Looks up the four row views once per holder so each bind only sets text and colour.
     */
    class ViewHolder(v: View) : RecyclerView.ViewHolder(v) {

        var status: TextView? = null

        var time: TextView? = null

        var begin: TextView? = null

        var end: TextView? = null

        init {
            status = v.findViewById(R.id.status)
            time = v.findViewById(R.id.time)
            begin = v.findViewById(R.id.begin)
            end = v.findViewById(R.id.end)
        }
    }
}
