/*
 * Binds bank card entries into rows that share one layout. Each row shows a circular logo loaded
 * with Glide and three text fields, and its card background alternates between two colours by
 * position. A listener set with setOnItemClickListener gets the tapped view, the position and the
 * card.
 */
package com.galritix.fishing.structure.biz.mine.adapter

import android.content.Context
import android.graphics.Color
import android.support.v7.widget.CardView
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.galritix.fishing.R
import com.galritix.fishing.base.ui.OnItemClickListener
import com.galritix.fishing.structure.bean.resp.CardsResp
import com.galritix.fishing.util.GLIDE_CONFIG_CIRCLE
import com.galritix.fishing.util.checkString

class CardAdapter (private val mContext: Context, private val mList: MutableList<CardsResp.Card>) : RecyclerView.Adapter<CardAdapter.ViewHolder>() {

    /**
     * Both colours are parsed once for the class, and every row shares them.
     */
    companion object {
        private val colorBlue = Color.parseColor("#1b64a3")
        private val colorRed = Color.parseColor("#c55055")
    }

    class ViewHolder : RecyclerView.ViewHolder {
        var cover: ImageView? = null
        var title: TextView? = null
        var type: TextView? = null
        var no: TextView? = null
        var bg: CardView? = null

        constructor(itemView: View) : super(itemView) {
            cover = itemView.findViewById(R.id.cover)
            title = itemView.findViewById(R.id.title)
            type = itemView.findViewById(R.id.type)
            no = itemView.findViewById(R.id.no)
            bg = itemView.findViewById(R.id.bg)
        }
    }

    private var onItemClickListener: OnItemClickListener<in CardsResp.Card>? = null

    override fun onCreateViewHolder(parent: ViewGroup?, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(mContext).inflate(R.layout.item_card, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return mList.size
    }

    override fun onBindViewHolder(holder: ViewHolder?, position: Int) {
        holder?.let {
            // Binding uses the holder's current adapter position rather than the position
            // argument. A value outside the list leaves the row untouched.
            val p = it.adapterPosition
            if (p < 0 || p >= mList.size) {
                return
            }
            val card = mList[p]
            // The card's logo is loaded into the cover view with the shared circle configuration.
            Glide.with(mContext).load(card.logo).apply(GLIDE_CONFIG_CIRCLE).into(it.cover)
            // Each field is passed through checkString before display: bankname fills title,
            // realname fills type and bankno fills no.
            it.title?.text = checkString(card.bankname)
            it.type?.text = checkString(card.realname)
            it.no?.text = checkString(card.bankno)
            // Even positions get blue and odd positions get red. For example, positions 0 and 2
            // are blue and 1 and 3 are red.
            it.bg?.setCardBackgroundColor(if (p % 2 == 0) colorBlue else colorRed)
            // The click reports the position and card captured when this row was last bound.
            it.itemView.setOnClickListener {
                if (null != onItemClickListener) {
                    onItemClickListener?.onClick(it, p, card)
                }
            }
        }
    }

    fun setOnItemClickListener(listener: OnItemClickListener<in CardsResp.Card>) {
        onItemClickListener = listener
    }
}
